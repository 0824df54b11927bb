package com.galrilio.cup.entity;

/**
 * A reminder the user set: when (HH:mm) and what.
 */
public class RRemindTaskModel extends BaseBean {
	public String id;
	public String executionTime;
	public String content;
}
