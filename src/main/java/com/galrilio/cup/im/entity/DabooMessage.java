/*
 * Models one chat message as a row of the messages table, with the column names, direction types,
 * attachment states, MIME types and group identity codes kept as constants. A message is built
 * either from a Cursor positioned on a row or from field values when it is created in the app.
 * getContentValues turns it back into a row. The body travels as a BaseMessageContent in both
 * directions, and static helpers classify MIME types and write downloaded bytes to a file.
 */
package com.galrilio.cup.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.galrilio.cup.db.DBConstants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class DabooMessage implements Serializable {

	private static final long serialVersionUID = -2445832512697860000L;
	public static final int GROUP_MESSAGE_TYPE_MESSAGE = 1;// 普通消息
	public static final int GROUP_MESSAGE_TYPE_JOIN = 2;// 有人加入
	public static final int GROUP_MESSAGE_TYPE_EXIT = 3;// 有人退出
	public static final int GROUP_MESSAGE_TYPE_REMOVE = 6;// 有人被踢-即被群主踢除

	public static final String TABLE_NAME = "messages";
	/**
	 * Content URI for the table, built by DBConstants from TABLE_NAME.
	 */
	public static Uri MESSAGE_URI = DBConstants.getTableUrl(TABLE_NAME);

	public static final String FIELD_ID = "_id";
	public static final String FIELD_FROM = "sender";
	public static final String FIELD_TO = "receiver";
	public static final String FIELD_CONV_ID = "convId";
	public static final String FIELD_GLOBAL_MSG_ID = "globalMsgId";
	public static final String FIELD_CONTACT_IDENTITY = "contact_identity";
	public static final String FIELD_BODY = "body";
	public static final String FIELD_MIME_TYPE = "mime_type";
	public static final String FIELD_GROUP_HINT_TYPE = "group_hint_type";
	public static final String FIELD_GROUP_MEMBERID = "group_member_id";
	/** 图片/语音等状态 **/
	public static final String FIELD_SMALL_PIC_STATUS = "small_pic_status";
	public static final String FIELD_DATE = "date";
	public static final String FIELD_READ = "read";
	public static final String FIELD_TYPE = "type";

	public static final String FIELD_VOICE_STATUS = "voice_status";
	public static final String FIELD_VOICE_PLAY_STATUS = "voice_play_status";

	/** 联系人信息 **/
	public static final String FIELD_CONTACT_NAME = "contact_name";
	public static final String FIELD_CONTACT_ICON = "contact_icon";
	public static final String FIELD_GROUP_NAME = "group_name";
	public static final String FIELD_GROUP_ICON = "group_icon";
	public static final String FIELD_CONV_TYPE = "convType";

	/** AVOS **/
	public static final String FIELD_AVOS_MESSAGE_ID = "avos_msg_id";
	public static final String FIELD_AVOS_MESSAGE_DATE = "avos_msg_date";
	/**
	 * Date given to messages made by the field constructor, before any AVOS date is known.
	 */
	public static final long AVOS_DATE_DEFAUULT = -1;

	private int id;
	private String from;
	private String to;
	private String globalMsgId;
	private String convId;
	private int convType;
	private int contact_dentity;
	private String contact_name;
	private String contact_icon;
	private String group_name;
	private String group_icon;
	private BaseMessageContent bodyEntity;
	private String mimeType;
	private int groupHintType;// 除了群聊外默认 消息类型，如果是群聊就是标识 群聊消息类型（进群退群邀请）
	private String groupMemberId;// 群消息发送方id
	private long date;

	private int type;// 1 收， 2 发， 5失败,6排队中
	private boolean read = false;
	private String contact;

	public static final int MESSAGE_TYPE_INBOX = 1;
	public static final int MESSAGE_TYPE_SENT = 2;
	public static final int MESSAGE_TYPE_FAILED = 5; // for failed outgoing
														// messages
	public static final int MESSAGE_TYPE_QUEUED = 6; // for messages to send
														// later

	public static final int MESSAGE_IS_NOT_RESEND = -1;
	/**
	 * Attachment states shared by the status columns; needDownLoadSmallPic compares smallPicStatus
	 * against the download states.
	 */
	public static final int FILE_NOT_DOWNLOAD = 1;
	public static final int FILE_DOWNLOADING = 2;
	public static final int FILE_DOWNLOADED = 3;
	public static final int FILE_DOWNLOADFAILED = 4;
	public static final int FILE_UPLODADING = 5;
	public static final int FILE_UPLOADED = 6;
	public static final int FILE_UPLOAD_FAILED = 7;

	public static final String TEXTTYPE = "text/plain";
	public static final String FRIENDTYPE = "action/friend";
	public static final String COUPONTYPE = "application/coupon";
	public static final String CARDTYPE = "application/card";
	public static final String INVITE_GROUP_TYPE = "action/invitegroup";
	public static final String INVITE_COUPON_TYPE = "action/getGift";
	public static final String HAVEDYANMIC = "action/dynamic";
	/**
	 * This literal and AUDIO_3GP_TYPE are the only values isFileMessage treats as files.
	 */
	public static final String IMAGETYPE = "image/*";
	public static final String AUDIO_3GP_TYPE = "audio/3gp";
	public static final String MAPBAIDUTYPE = "map/baidu";
	public static final String MAPGOOGLETYPE = "map/google";
	public static final String GROUP_TYPE = "group/chat";
	public static final String LOGOOUTTYPE = "action/logout";
	public static final String FORBIDDEN_TYPE = "forbidden/message";

	public static final String TYPESINGLECHATHINT = "singlechathint";
	public static final String TYPEGROUPCHATHINT = "groupchathint";

	public static final String COUPON_MESSAGE_NEW ="new coupon";
	
	public static final String MESSAGE_BOX = "message_box";

	public static final String SELF = "SELF"; // 固定标志，用来判断是否自己发的

	/**
	 * 群成员身份：1创建者 2管理员 3群成员 4非群成员
	 */
	public static final int GROUP_IDENTITY_CREATE = 1;
	public static final int GROUP_IDENTITY_ASSISTANT = 2;
	public static final int GROUP_IDENTITY_IN_SHOP = 3;
	public static final int GROUP_IDENTITY_OUT_SHOP = 4;

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public String getGroup_icon() {
		return group_icon;
	}

	public void setGroup_icon(String group_icon) {
		this.group_icon = group_icon;
	}

	public String getAvosMsgId() {
		return avosMsgId;
	}

	public void setAvosMsgId(String avosMsgId) {
		this.avosMsgId = avosMsgId;
	}

	public long getAvosMsgDate() {
		return avosMsgDate;
	}

	public void setAvosMsgDate(long avosMsgDate) {
		this.avosMsgDate = avosMsgDate;
	}

	private long avosMsgDate;
	private String avosMsgId;

	public String getContact_name() {
		return contact_name;
	}

	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}

	public String getContact_icon() {
		return contact_icon;
	}

	public void setContact_icon(String contact_icon) {
		this.contact_icon = contact_icon;
	}

	public int getSmallPicStatus() {
		return smallPicStatus;
	}

	public void setSmallPicStatus(int smallPicStatus) {
		this.smallPicStatus = smallPicStatus;
	}

	private int smallPicStatus;

	public void setGroupHint(int groupHintType) {
		this.groupHintType = groupHintType;
	}

	/**
	 * 根据传入参数从数据库内查询数据并生成对应的类
	 * */
	public DabooMessage(Cursor c) {
		// The cursor must already be positioned on a row that has every column named below. A NULL
		// string column leaves its field at the Java default.
		this.id = c.getInt(c.getColumnIndex(FIELD_ID));
		String tmp_s;
		Integer tmp_i;

		tmp_s = c.getString(c.getColumnIndex(FIELD_FROM));
		if (tmp_s != null)
			from = tmp_s;

		tmp_s = c.getString(c.getColumnIndex(FIELD_CONTACT_ICON));
		if (tmp_s != null)
			contact_icon = tmp_s;

		tmp_i = c.getInt(c.getColumnIndex(FIELD_CONTACT_IDENTITY));
		if (tmp_i != null)
			contact_dentity = tmp_i;

		tmp_s = c.getString(c.getColumnIndex(FIELD_CONV_ID));
		if (tmp_s != null)
			convId = tmp_s;

		tmp_i = c.getInt(c.getColumnIndex(FIELD_CONV_TYPE));
		if (tmp_s != null)
			convType = tmp_i;

		tmp_i = c.getInt(c.getColumnIndex(FIELD_GROUP_HINT_TYPE));
		if (tmp_s != null)
			groupHintType = tmp_i;

		tmp_s = c.getString(c.getColumnIndex(FIELD_GROUP_MEMBERID));
		if (tmp_s != null)
			groupMemberId = tmp_s;

		tmp_s = c.getString(c.getColumnIndex(FIELD_TO));
		if (tmp_s != null)
			to = tmp_s;

		tmp_s = c.getString(c.getColumnIndex(FIELD_GLOBAL_MSG_ID));
		if (tmp_s != null)
			globalMsgId = tmp_s;

		tmp_s = c.getString(c.getColumnIndex(FIELD_BODY));
		// The body text is wrapped in a new BaseMessageContent; a NULL body leaves bodyEntity
		// null.
		if (tmp_s != null)
			bodyEntity = new BaseMessageContent(tmp_s);

		tmp_s = c.getString(c.getColumnIndex(FIELD_MIME_TYPE));
		if (tmp_s != null)
			mimeType = tmp_s;

		Long tmp_l = c.getLong(c.getColumnIndex(FIELD_DATE));
		if (tmp_l != null)
			date = tmp_l;

		tmp_i = c.getInt(c.getColumnIndex(FIELD_TYPE));
		if (tmp_i != null)
			type = tmp_i;

		tmp_i = c.getInt(c.getColumnIndex(FIELD_VOICE_PLAY_STATUS));
		if (tmp_i != null)
			voiceIsPlay = tmp_i;

		// A true read flag is written by getContentValues as 1, so comparing the text with "1"
		// restores it.
		Boolean tmp_b = c.getString(c.getColumnIndex(FIELD_READ)).equals("1");
		if (tmp_b != null)
			read = tmp_b;

		tmp_i = c.getInt(c.getColumnIndex(FIELD_VOICE_STATUS));
		if (tmp_i != null) {
			voiceStatus = tmp_i;

		} else {
			voiceStatus = 0;
		}

		tmp_i = c.getInt(c.getColumnIndex(FIELD_SMALL_PIC_STATUS));
		if (tmp_i != null)
			smallPicStatus = tmp_i;

		tmp_s = c.getString(c.getColumnIndex(FIELD_CONTACT_NAME));
		if (tmp_s != null)
			contact_name = tmp_s;

		tmp_s = c.getString(c.getColumnIndex(FIELD_CONTACT_NAME));
		if (tmp_s != null)
			contact_name = tmp_s;

		tmp_s = c.getString(c.getColumnIndex(FIELD_GROUP_NAME));
		if (tmp_s != null)
			group_name = tmp_s;

		tmp_s = c.getString(c.getColumnIndex(FIELD_GROUP_ICON));
		if (tmp_s != null)
			group_icon = tmp_s;

		tmp_s = c.getString(c.getColumnIndex(FIELD_AVOS_MESSAGE_ID));
		if (tmp_s != null)
			avosMsgId = tmp_s;

		// Restores the AVOS date written by getContentValues, which is -1 for messages created
		// through the field constructor.
		tmp_l = c.getLong(c.getColumnIndex(FIELD_AVOS_MESSAGE_DATE));
		if (tmp_l != null)
			avosMsgDate = tmp_l;

	}

	/**
	 * 构造器，对应消息来源于不同的聊天
	 */
	public DabooMessage(String aForm, String aTo, String globalId,
			String aconvId, int aconvType, String contactName,
			String contactIcon, int identity, BaseMessageContent abodyEntity,
			String aMimeType, long aDate, int aType, String agroupName,
			String agroupIcon) {
		// id, groupHintType, groupMemberId, read, voice and small-pic statuses are not set here;
		// they keep 0, null or false until their setters run.
		from = aForm;
		to = aTo;
		convId = aconvId;
		convType = aconvType;
		contact_name = contactName;
		contact_icon = contactIcon;
		contact_dentity = identity;
		bodyEntity = abodyEntity;
		mimeType = aMimeType;
		date = aDate;
		type = aType;
		globalMsgId = globalId;
		group_name = agroupName;
		group_icon = agroupIcon;
		// Empty id and the -1 date give the AVOS columns non-null values when getContentValues
		// writes this message.
		avosMsgId = "";
		avosMsgDate = AVOS_DATE_DEFAUULT;

	}

	/**
	 * Puts every persisted field under its column name except _id, so this method never writes the
	 * row id.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();

		cv.put(FIELD_FROM, from);
		cv.put(FIELD_TO, to);
		cv.put(FIELD_CONV_ID, convId);
		cv.put(FIELD_CONV_TYPE, convType);
		cv.put(FIELD_GLOBAL_MSG_ID, globalMsgId);
		// Requires a non-null body; a message built from a row with a NULL body throws here.
		cv.put(FIELD_BODY, bodyEntity.getBody());
		cv.put(FIELD_MIME_TYPE, mimeType);
		cv.put(FIELD_TYPE, type);
		cv.put(FIELD_DATE, date);
		// The Boolean is stored as 1 or 0, which the cursor constructor reads back as text.
		cv.put(FIELD_READ, read);

		cv.put(FIELD_VOICE_STATUS, voiceStatus);
		cv.put(FIELD_VOICE_PLAY_STATUS, voiceIsPlay);
		cv.put(FIELD_CONTACT_NAME, contact_name);

		cv.put(FIELD_CONTACT_ICON, contact_icon);
		cv.put(FIELD_CONTACT_IDENTITY, contact_dentity);
		cv.put(FIELD_GROUP_HINT_TYPE, groupHintType);

		cv.put(FIELD_GROUP_MEMBERID, groupMemberId);
		cv.put(FIELD_SMALL_PIC_STATUS, smallPicStatus);

		cv.put(FIELD_GROUP_NAME, group_name);
		cv.put(FIELD_GROUP_ICON, group_icon);

		cv.put(FIELD_AVOS_MESSAGE_ID, avosMsgId);
		cv.put(FIELD_AVOS_MESSAGE_DATE, avosMsgDate);

		return cv;
	}

	public String getFrom() {
		return from;
	}

	public String getConvId() {
		return convId;
	}

	public int getConvType() {
		return convType;
	}

	public String getContact() {
		return contact;
	}

	public BaseMessageContent getBody() {
		return this.bodyEntity;
	}

	public void setBody(BaseMessageContent body) {
		this.bodyEntity = body;
	}

	public String getTo() {
		return to;
	}

	public void setRead(boolean b) {
		read = b;

	}

	public boolean getRead() {
		return read;
	}

	/**
	 * 获取 数据库内 与自身聊天用远程id
	 * */
	public String getRemoteNumber() {

		// Example: from "self" and to "u42" returns "u42", because SELF matches ignoring case;
		// from "u42" returns "u42" directly.
		if (SELF.equalsIgnoreCase(from)) {
			return to;
		}
		return from;

	}

	private int voiceStatus;
	private int voiceIsPlay;

	/**
	 * 群成员变动提醒类型
	 * 
	 * @return
	 */
	public int getGroupHintType() {
		return groupHintType;
	}

	public void setGroupHintType(int groupHintType) {
		this.groupHintType = groupHintType;
	}

	public int getContact_dentity() {
		return contact_dentity;
	}

	public void setContact_dentity(int contact_dentity) {
		this.contact_dentity = contact_dentity;
	}

	/**
	 * 群成员id
	 * 
	 * @return
	 */
	public String getGroupMemberId() {
		return groupMemberId;
	}

	public void setGroupMemberId(String groupMemberId) {
		this.groupMemberId = groupMemberId;
	}

	public long getDate() {
		return date;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getVoiceStatus() {
		return this.voiceStatus;
	}

	public void setVoiceStatus(int i) {
		this.voiceStatus = i;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public int getVoiceIsPlay() {
		return voiceIsPlay;
	}

	public void setVoiceIsPlay(int i) {
		voiceIsPlay = i;
	}

	public String getGlobalMsgId() {
		return globalMsgId;
	}

	public void setGlobalMsgId(String globalMsgId) {
		this.globalMsgId = globalMsgId;
	}

	/**
	 * 根据类型判断是否文件
	 * */
	public static boolean isNormalMessage(String mimeType) {
		// Everything that is not an image or 3gp audio counts as normal, including text and all
		// action types.
		return !isFileMessage(mimeType);
	}

	public static boolean isFileMessage(String mimeType) {
		return (mimeType.equals(IMAGETYPE) || mimeType.equals(AUDIO_3GP_TYPE));
	}

	public String getDisplayName() {
		return this.contact_name;
	}

	/**
	 * Writes the bytes to filePath and replaces any existing file. Failures are printed and not
	 * thrown, so the caller cannot tell whether the write succeeded.
	 */
	public static void getFile(byte[] bfile, String filePath) {

		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			// getAbsoluteFile makes sure a bare file name still has a parent directory, since
			// getParentFile alone would return null for it.
			File dir = new File(filePath).getAbsoluteFile().getParentFile();
			if (!dir.exists()) {// 判断文件目录是否存在
				dir.mkdirs();
			}
			File file = new File(filePath);
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(bfile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// bos is closed first, so its buffered bytes are flushed into fos before fos is
			// closed.
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * True only for images whose smallPicStatus is neither FILE_DOWNLOADING nor FILE_DOWNLOADED,
	 * e.g. FILE_NOT_DOWNLOAD or FILE_DOWNLOADFAILED. The default 0 left by the field constructor
	 * also gives true.
	 */
	public boolean needDownLoadSmallPic() {
		if (IMAGETYPE.equals(mimeType)
				&& smallPicStatus != FILE_DOWNLOADING
				&& smallPicStatus != FILE_DOWNLOADED)
			return true;
		return false;
	}

}
