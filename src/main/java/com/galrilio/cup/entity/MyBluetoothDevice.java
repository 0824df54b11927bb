package com.galrilio.cup.entity;

/**
 * A cup in the scan list, by its name and address.
 */
public class MyBluetoothDevice {
	private String name;
	private String address;

	public MyBluetoothDevice(String name, String address) {
		this.name = name;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
