/*
 * One named value in a record: data is the value, name the database column, tag the JSON key.
 * BasicDataInfo finds items by name or tag and fills them through setData.
 */
package com.galrilio.cup.entity;

import java.io.Serializable;

public class BaseDataItems implements Serializable {

	private static final long serialVersionUID = -3003547029034356506L;

	public String data;

	public String name;

	public String tag;

	/**
	 * Starts all three fields as empty strings so the getters return "" rather than null.
	 */
	BaseDataItems() {
		data = "";
		name = "";
		tag = "";
	}

	public BaseDataItems(String theData, String theName, String theTag) {
		data = theData;
		name = theName;
		tag = theTag;
	}
	public BaseDataItems(String theName, String theTag) {
		data = "";
		name = theName;
		tag = theTag;
	}
	
	public void cloneFrom(BaseDataItems anotherObj) {
		// toString returns data, so this copies the other item's value.
		data    = anotherObj.toString();
		name    = anotherObj.getName();
		tag     = anotherObj.getTag();
	}
	
	public String getName() {
		return name;
	}
	
	public String getTag() {
		return tag;
	}
	
	public String getData() {
		return data;
	}
	
	public void setData(String theData) {
		data = theData;
	}
	
	@Override
	public String toString() {
		return data;
	}
	
	/**
	 * True only when value, column name and JSON tag all match.
	 */
	public boolean equals(BaseDataItems anotherData) {
		if (data.equals(anotherData.data)
			&& name.equals(anotherData.name)
			&& tag.equals(anotherData.tag)) {
			return true;
		} else {
			return false;
		}
	}

}
