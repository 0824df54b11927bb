/*
 * A contact record built on BasicDataInfo: each attribute is a BaseDataItems pairing a database
 * column name with a JSON key. init creates the eighteen items and registers them in allData, and
 * each constructor runs it before filling the items from a JSONObject by key, from a cursor row by
 * column, or from friend-info JSON through fromFriendInfo. getContentValues returns the non-empty
 * values keyed by column for DBService's writes, and getTableCreateString derives the table's
 * CREATE statement from the same column names.
 */
package com.galrilio.cup.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactEntity extends BasicDataInfo implements Serializable  {
	private static final long serialVersionUID = 1L;

	/**
	 * Table name that DBService turns into a URI and that getTableCreateString uses in its SQL.
	 */
	public static final String TABLE_CONTACT = "contact";

	/**
	 * Each CONTACT_ constant is a column name and the TAG_ constant after it is the JSON key for
	 * the same value.
	 */
	public static final String CONTACT_ID = "_id";
	public static final String TAG_CONTACT_ID = "_id";

	public static final String CONTACT_NAME = "name";
	public static final String TAG_CONTACT_NAME = "nickName";

	public static final String CONTACT_TELPHONE = "telPhone";
	public static final String TAG_CONTACT_TELPHONE = "phone";

	public static final String CONTACT_ICONURL = "iconUrl";
	public static final String TAG_CONTACT_ICONURL = "url";

	public static final String CONTACT_USERID = "userId";
	/**
	 * The JSON key "id" maps to the userId column, which DBService uses to match existing
	 * contacts.
	 */
	public static final String TAG_CONTACT_USERID = "id";

	public static final String CONTACT_SEX = "sex";
	public static final String TAG_CONTACT_SEX = "gender";

	public static final String CONTACT_REGION = "region";
	public static final String TAG_CONTACT_REGION = "area";

	public static final String CONTACT_SIGNATURE = "signature";
	public static final String TAG_CONTACT_SIGNATURE = "introduction";

	public static final String CONTACT_BIRTHDAY = "birthday";
	public static final String TAG_CONTACT_BIRTHDAY = "birth";

	public static final String CONTACT_REMARK = "remark";
	public static final String TAG_CONTACT_REMARK = "remark";

	public static final String CONTACT_CREATETIME = "createTime";
	public static final String TAG_CONTACT_CREATETIME = "createTime";

	public static final String CONTACT_UPDATETIME = "updateTime";
	public static final String TAG_CONTACT_UPDATETIME = "updateTime";

	public static final String CONTACT_DISTANCE = "distance";
	public static final String TAG_CONTACT_DISTANCE = "distance";

	public static final String CONTACT_LAST_LOGIN_TIME = "lastLoginTime";
	public static final String TAG_CONTACT_LAST_LOGIN_TIME = "lastLoginTime";

	public static final String CONTACT_NAME_PINYIN = "name_pinyin";
	public static final String TAG_CONTACT_NAME_PINYIN = "name_pinyin";

	public static final String CONTACT_FIRST_SPELL = "first_spell";
	public static final String TAG_CONTACT_FIRST_SPELL = "first_spell";

	public static final String CONTACT_DESCRIPTION = "pin_description";
	public static final String TAG_CONTACT_DESCRIPTION = "pinyin_description";

	public static final String CONTACT_NOTIFICATION = "notification";
	public static final String TAG_CONTACT_NOTIFICATION = "notification";
	
	/**
	 * Each item holds one value; the accessors below read and write its data.
	 */
	private BaseDataItems id;
	private BaseDataItems name;// 名字
	private BaseDataItems telPhone;// 电话
	private BaseDataItems iconUrl;// 头像地址
	private BaseDataItems userId;// 用户ID
	private BaseDataItems sex;// 性别
	private BaseDataItems region;// 地区
	private BaseDataItems signature;// 签名
	private BaseDataItems birthday;// 生日
	private BaseDataItems remark;// 备注
	private BaseDataItems createTime;// 创建时间
	private BaseDataItems updateTime;// 修改时间
	private BaseDataItems distance;//距离
	private BaseDataItems LastLoginTime;//最后的登陆时间
	private BaseDataItems name_pinyin;//名字的全拼
	private BaseDataItems first_spell;//名字的首字母
	private BaseDataItems description;//描述
	private BaseDataItems notification;//声音通知
	
	/**
	 * All values start as "" until set.
	 */
	public ContactEntity() {
		init();
	}
	
	/**
	 * JSON keys are matched against the TAG_ constants; keys that are absent leave their values
	 * "".
	 */
	public ContactEntity(JSONObject jobject){//从JSON数据初始化
		init();
		FromJson(jobject);
	}
	
	/**
	 * Reads the row the cursor is positioned on, so the caller must move the cursor first.
	 */
	public ContactEntity(Cursor cursor){//从本地数据库取得数据
		init();
		fromCursor(cursor);
	}
	
	/**
	 * Must run before any fill, because the lookup maps are built from allData; an item created
	 * here but not added to allData would be skipped by JSON and cursor loading, getContentValues
	 * and the table SQL.
	 */
	private void init(){
		id = new BaseDataItems(CONTACT_ID,TAG_CONTACT_ID);
		name = new BaseDataItems(CONTACT_NAME,TAG_CONTACT_NAME);
		telPhone = new BaseDataItems(CONTACT_TELPHONE,TAG_CONTACT_TELPHONE);
		iconUrl = new BaseDataItems(CONTACT_ICONURL,TAG_CONTACT_ICONURL);
		userId = new BaseDataItems(CONTACT_USERID,TAG_CONTACT_USERID);
		sex = new BaseDataItems(CONTACT_SEX,TAG_CONTACT_SEX);
		region = new BaseDataItems(CONTACT_REGION,TAG_CONTACT_REGION);
		signature = new BaseDataItems(CONTACT_SIGNATURE,TAG_CONTACT_SIGNATURE);
		birthday = new BaseDataItems(CONTACT_BIRTHDAY,TAG_CONTACT_BIRTHDAY);
		remark = new BaseDataItems(CONTACT_REMARK,TAG_CONTACT_REMARK);
		createTime = new BaseDataItems(CONTACT_CREATETIME,TAG_CONTACT_CREATETIME);
		updateTime = new BaseDataItems(CONTACT_UPDATETIME,TAG_CONTACT_UPDATETIME);
		distance = new BaseDataItems(CONTACT_DISTANCE,TAG_CONTACT_DISTANCE);
		LastLoginTime = new BaseDataItems(CONTACT_LAST_LOGIN_TIME,TAG_CONTACT_LAST_LOGIN_TIME);
		name_pinyin = new BaseDataItems(CONTACT_NAME_PINYIN,TAG_CONTACT_NAME_PINYIN);
		first_spell = new BaseDataItems(CONTACT_FIRST_SPELL,TAG_CONTACT_FIRST_SPELL);
		description = new BaseDataItems(CONTACT_DESCRIPTION,TAG_CONTACT_DESCRIPTION);
		notification= new BaseDataItems(CONTACT_NOTIFICATION,TAG_CONTACT_NOTIFICATION);
		
		
		
		allData.add(id);
		allData.add(name);
		allData.add(telPhone);
		allData.add(iconUrl);
		allData.add(userId);
		allData.add(sex);
		allData.add(region);
		allData.add(signature);
		allData.add(birthday);
		allData.add(remark);
		allData.add(createTime);
		allData.add(updateTime);
		allData.add(distance);
		allData.add(LastLoginTime);
		allData.add(name_pinyin);
		allData.add(first_spell);
		allData.add(description);
		allData.add(notification);
	
	}
	
	/**
	 * Builds "CREATE TABLE IF NOT EXISTS contact (_id INTEGER PRIMARY KEY,…,userId TEXT,…);" with
	 * every other column typed TEXT, in the key-set order of a HashMap.
	 */
	public String getTableCreateString(){
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("CREATE TABLE IF NOT EXISTS ");
		strBuf.append(TABLE_CONTACT);
		strBuf.append(" (");
		strBuf.append(CONTACT_ID);
		strBuf.append(" INTEGER");
		strBuf.append(" PRIMARY KEY");
		
		Set<String> names = getNameMap().keySet();
		for(String name:names){
			// _id is already declared as the primary key, so it is skipped here.
			if(CONTACT_ID.equals(name))
				continue;
			strBuf.append(",");
			strBuf.append(name);
			strBuf.append(" TEXT");
		}
		strBuf.append(");");
		
		return strBuf.toString();
	}
	
	/**
	 * Prefers the remark, then the name, and returns "" when both are empty.
	 */
	public String getDisplayName(){
		String displayName="";
		String remarkName=remark.toString();
		String name = this.name.toString();
		if(!TextUtils.isEmpty(remarkName)){
			displayName=remarkName;
		}else if(!TextUtils.isEmpty(name)){
			displayName=name;
		}
		return displayName;
	}
	
	/**
	 * Empty values are omitted, so an update with these values leaves those columns as stored.
	 */
	public ContentValues getContentValues(){
		return getBaseContentValues();
	}
	
	
	public String getName() {
		// Each getter returns the item's data, which is "" until set and never null unless a
		// setter stored null.
		return name.getData();
	}

	public void setName(String name) {
		this.name.setData(name);
	}

	public String getTelPhone() {
		return telPhone.getData();
	}

	public void setTelPhone(String telPhone) {
		this.telPhone.setData(telPhone);
	}

	public String getIconUrl() {
		return iconUrl.getData();
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl.setData(iconUrl);
	}

	public String getUserId() {
		return userId.getData();
	}

	public void setUserId(String userId) {
		this.userId.setData(userId);
	}

	public String getSex() {
		return sex.getData();
	}

	public void setSex(String sex) {
		this.sex.setData(sex);
	}

	public String getRegion() {
		return region.getData();
	}

	public void setRegion(String region) {
		this.region.setData(region);
	}

	public String getSignature() {
		return signature.getData();
	}

	public void setSignature(String signature) {
		this.signature.setData(signature);
	}

	public String getBirthday() {
		return birthday.getData();
	}

	public void setBirthday(String birthday) {
		this.birthday.setData(birthday);
	}

	public String getRemark() {
		return remark.getData();
	}

	public void setRemark(String remark) {
		this.remark.setData(remark);
	}

	public String getCreateTime() {
		return createTime.getData();
	}

	public void setCreateTime(String createTime) {
		this.createTime.setData(createTime);
	}

	public String getUpdateTime() {
		return updateTime.getData();
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime.setData(updateTime);
	}

	public String getDistance() {
		return distance.getData();
	}

	public void setDistance(String distance) {
		this.distance.setData(distance);
	}

	public String getLastLoginTime() {
		return LastLoginTime.getData();
	}

	public void setLastLoginTime(String lastLoginTime) {
		LastLoginTime.setData(lastLoginTime);
	}

	public String getName_pinyin() {
		return name_pinyin.getData();
	}

	public void setName_pinyin(String name_pinyin) {
		this.name_pinyin.setData(name_pinyin);
	}

	public String getFirst_spell() {
		return first_spell.getData();
	}

	public void setFirst_spell(String first_spell) {
		this.first_spell.setData(first_spell);
	}

	public String getDescription() {
		return description.getData();
	}

	public void setDescription(String description) {
		this.description.setData(description);
	}

	public String getNotification() {
		return notification.getData();
	}

	public void setNotification(String notification) {
		this.notification.setData(notification);
	}

	//根据好友信息生成ContactEntity
	public ContactEntity(JSONObject object,String stype){
		// Fills from friend-info JSON through fromFriendInfo rather than the tag matching in
		// FromJson.
		init();
		this.fromFriendInfo(object);
	}
	//根据好友信息的JSON数据初始化
	public void fromFriendInfo(JSONObject object){
		try {
			// getString throws at the first missing key, so only the fields before it are set;
			// with "gender" missing, userId, iconUrl and name are filled while sex, telPhone and
			// remark stay as before.
			setUserId(object.getString(ContactEntity.TAG_CONTACT_USERID));
			// The icon is read from "logo", not from the "url" key used by FromJson.
			setIconUrl(object.getString("logo"));
			setName(object.getString(ContactEntity.TAG_CONTACT_NAME));
			setSex(object.getString(ContactEntity.TAG_CONTACT_SEX));
			setTelPhone(object.getString(ContactEntity.TAG_CONTACT_TELPHONE));
			setRemark(object.getString(ContactEntity.TAG_CONTACT_REMARK));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
