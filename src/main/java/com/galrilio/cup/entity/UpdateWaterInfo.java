/*
 * Serializable record holding a water amount and its creation time string.
 */
package com.galrilio.cup.entity;

import java.io.Serializable;

public class UpdateWaterInfo implements Serializable {
	private static final long serialVersionUID = -3003547029034356506L;
	public int waterAmount;
	public String createTime;
}
