/*
 * Plain holder for the user record the server returns; every field is a string, and the session
 * keeps this object after login and after profile updates.
 */
package com.galrilio.cup.entity;

/**
 * The user as the server's userInfoModel gives it.
 */
public class User extends BaseBean {
	private String id;
	private String phone;
	private String nickName;
	private String gender;
	private String birthDay;
	/**
	 * HttpUtils.toUser parses this with Integer.parseInt and sets the water plan to 40 ml per kg,
	 * capped at 3000: a weight of "60" gives 2400 ml, and "80" gives 3200, which is capped to
	 * 3000. A non-numeric value throws there.
	 */
	private String weight;
	private String logo;
	private String deviceId;
	private String deviceName;
	/**
	 * This has a getter but no setter, so only parsing fills it; toUser reads an empty value as 0.
	 */
	private String remindState;
	private String createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getRemindState() {
		return remindState;
	}
}
