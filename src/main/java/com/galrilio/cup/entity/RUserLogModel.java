package com.galrilio.cup.entity;

/**
 * One point of a drink-record chart: the amount (ml) drunk at one x index (hour, weekday or day).
 */
public class RUserLogModel extends BaseBean {
	private String water;
	private String xindex;

	public String getWater() {
		return water;
	}

	public String getXindex() {
		return xindex;
	}
}
