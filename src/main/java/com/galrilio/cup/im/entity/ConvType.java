/*
 * Names the two conversation kinds, stored as the ints 0 and 1, for example in DabooMessage's
 * convType column. It also gathers the string keys used to read conversation and group attributes,
 * such as permissions, creator and name.
 */
package com.galrilio.cup.im.entity;

public enum ConvType {
	Single(0), Group(1);
	int value;

	ConvType(int value) {
		this.value = value;
	};

	public static ConvType fromInt(int i) {
		// Indexes values() directly, so only 0 or 1 are accepted; any other int throws
		// ArrayIndexOutOfBoundsException.
		return ConvType.values()[i];
	}

	public int getValue() {
		return value;
	}
	
		public static final String BID_KEY = "bId";
		public static final String BNAME_KEY = "bName";
		public static final String LOGO_KEY = "logo";
		public static final String TYPE_KEY = "type";
		public static final String FORBIDDEN_KEY = "forbidden";
		public static final String ASSISTANT_KEY = "assistant";
		public static final String BLACK_KEY = "black";



	/**
	 * 权限列表 主要是用 jurisdiction键值对的字符串来判断对应权限
	 * */
	public static final String PERMISSION = "jurisdiction";
	/**
	 * 礼物回避
	 * */
	public static final String PERMISSION_GIFT_AVOID = "1";
	public static final String CREATER_KEY = "creater";

	/**
	 * 群聊相关字段获取
	 * */
	public static final String NAME_KEY = "name";
	public static final String MAC_KEY = "mac";

	public static final String ATTR_TYPE_KEY = "attr.type";
}
