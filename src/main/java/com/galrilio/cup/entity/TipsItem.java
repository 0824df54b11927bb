/*
 * Holds the detail text of one tip in a public field.
 */
package com.galrilio.cup.entity;

public class TipsItem{
	public String detail;
}
