/*
 * Reads and writes the app's contacts, chat messages and per-month exam days through the content
 * resolver of the context taken at construction. Contacts are turned into ContactEntity objects
 * from cursor rows and written back from ContactEntity.getContentValues, with the user id as the
 * match key. Message methods change single columns of rows found by global message id or database
 * id. Exam days for one month are stored as a single comma-joined string that is split into a set
 * on read and re-joined on write.
 */
package com.galrilio.cup.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.galrilio.cup.GlobalContext;
import com.galrilio.cup.entity.ContactEntity;
import com.galrilio.cup.entity.Session;
import com.galrilio.cup.im.entity.DabooMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DBService {
	/**
	 * Separator used both to join the examdays column and to split it again, so changing it would
	 * break reading rows already stored.
	 */
	private static String EXAM_MONTH_DAYS_SPLIT=",";
	private final Context context;

	public DBService() {
		// Taken once here; every query, insert and update in this class goes through its content
		// resolver.
		context =GlobalContext.getInstance();

	}

	//***************************************************************************联系人过程************************************
	
	/**
	 * 获取所有的联系人
	 */
	public ArrayList<ContactEntity> getContacts() {
		ArrayList<ContactEntity> mContacts = new ArrayList<ContactEntity>();
		// The map is keyed on the row key and used to drop repeated rows, while the list keeps the
		// cursor's order for the rows it keeps.
		HashMap<Integer, ContactEntity> mIdContactMap = new HashMap<Integer, ContactEntity>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					DBConstants.getTableUrl(ContactEntity.TABLE_CONTACT), null,
					null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ContactEntity aContact;
					// The first column of each row is the de-duplication key; a later row with the
					// same value is skipped.
					int id = cursor.getInt(0);// 从0开始，获取每个id
					aContact = mIdContactMap.get(id);
					if (aContact == null) {
						aContact = new ContactEntity(cursor);
						mContacts.add(aContact);
						mIdContactMap.put(id, aContact);
					}
				}
			}
		} catch (Exception e) {
			// Any exception ends the read early, and the rows gathered so far are still returned.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			
			//把自己的账号去掉
			if(mContacts!=null&&mContacts.size()>0){
				// The signed-in user's own entry is removed by comparing userId with the session's
				// user id; nothing is removed when that id is empty.
				Session session = Session.getInstance(context);
				String myUserId = session.getUserId();
				for(int i=0;i<mContacts.size();i++){
					if(!TextUtils.isEmpty(myUserId)&&mContacts.get(i).getUserId().equals(myUserId)){
						mContacts.remove(i);
					}
				}
			}
		}
		return mContacts;
	}

	/**
	 * 插入或者更新一个联系人
	 */
	public void insertOrUpdateContact(ContactEntity entity) {
		// Holds only the fields with non-empty data, so an update leaves the columns that are
		// empty on the entity as they were.
		ContentValues content = entity.getContentValues();
		// The choice between update and insert is made on the userId column, not _id; a stored
		// contact with userId "42" is updated in place rather than added again.
		ContactEntity oldEntity = quryContactById(entity.getUserId());
		if (oldEntity != null) {
			context.getContentResolver().update(
					DBConstants.getTableUrl(ContactEntity.TABLE_CONTACT),
					content, ContactEntity.CONTACT_USERID + "=?",
					new String[] { entity.getUserId() });
		} else {
			context.getContentResolver().insert(
					DBConstants.getTableUrl(ContactEntity.TABLE_CONTACT),
					content);
		}
		// Observers of the contact URI are notified after either branch.
		context.getContentResolver().notifyChange(
				DBConstants.getTableUrl(ContactEntity.TABLE_CONTACT), null);
	}

	public ContactEntity quryContactById(String id) {
		ContactEntity aContactEntity = null;
		// Only the first matching row is used; the result is null when no row has this userId.
		Cursor cursor = context.getContentResolver().query(
				DBConstants.getTableUrl(ContactEntity.TABLE_CONTACT), null,
				ContactEntity.CONTACT_USERID + "=?", new String[] { id }, null);
		if (cursor != null && cursor.moveToFirst()) {
			aContactEntity = new ContactEntity(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return aContactEntity;
	}

	

	
	
	//***********************************************************消息相关***************************************************************
	
	
	public long inserMessage(DabooMessage dabooMessage) {
		
		// Stays -1 when the provider returns no URI; otherwise it is the numeric last path segment
		// of the new row's URI.
		long msgId = -1;
		Uri newMsg = context.getContentResolver().insert(DBConstants.getTableUrl("messages"), dabooMessage.getContentValues());
		if(newMsg!=null){
			msgId = ContentUris.parseId(newMsg);
		}
		return msgId;
	}


	
	
	public void deleteMessageByMsgType(String userid) {
		// Matches rows from the given sender whose mime_type is the fixed hint value, and deletes
		// all of them.
		String where ="sender=? and mime_type='singlechathint'";
		context.getContentResolver().delete(DabooMessage.MESSAGE_URI, where,
				new String[] { String.valueOf(userid) });
	}

	

	public void updateMessageSendStatusByGlobalId(String globalMsgId,
			int newStatus) {
		// The status goes into the "type" column as its decimal string.
		updateMessageStatusByGlobalId(globalMsgId,"type",String.valueOf(newStatus));
	}
	
	private void updateMessageStatusByGlobalId(String globalMsgId,String filedname,String value){
		ContentValues values = new ContentValues();
		values.put(filedname, value);
		// Every row carrying this global id is updated, not just one.
		context.getContentResolver().update(DabooMessage.MESSAGE_URI, values,
				"globalMsgId=?", new String[] { String.valueOf(globalMsgId) });
	}

	public void updateMessageSendStatusByGlobalId(String globalMsgId,
			int newStatus, long newDate) {
		ContentValues values = new ContentValues();
		// Status and date are written as numbers in one update, so both change together.
		values.put("type", newStatus);
		values.put("date", newDate);
		context.getContentResolver().update(DabooMessage.MESSAGE_URI, values,
				"globalMsgId=?", new String[] { String.valueOf(globalMsgId) });
	}

	public void updateMessageGlobalIdByDbId(int dbId, String globalMsgId) {
		// The int id is widened to long for the shared helper.
		updateMessageStatusByDbId(dbId,"globalMsgId",globalMsgId);
	}

	private void updateMessageStatusByDbId(long dbId,String filedname,String value){
		ContentValues values = new ContentValues();
		values.put(filedname,value);
		// The row is picked by _id, with the id placed directly in the selection string.
		context.getContentResolver().update(DabooMessage.MESSAGE_URI, values,
				"_id=" + dbId, null);
	}

	
	//*********************************************************考试的日期*************************************************
	
	
	
	public Set<String> getExamMonthDays(
			String month) {
		Set<String> days = new HashSet<String>();
		Cursor cursor = null;
		try {
			// Filters on the month value passed in, with exammoth as the sort column.
			cursor = context.getContentResolver().query(
					DBConstants.URI_QUERY_EXAMTED_MONTH_DAYS, null,
					"exammoth=?",
					new String[] { month }, "exammoth");
			if (cursor == null) {
				return days;
			}
			// Only the first matching row is read; "3,15,28" becomes the set {"3","15","28"}, and
			// an empty column gives an empty set.
			if (cursor.moveToFirst()) {
				String dayStr = cursor.getString(cursor
						.getColumnIndex("examdays"));
				if (!TextUtils.isEmpty(dayStr)) {
					days.addAll(Arrays.asList(dayStr.split(EXAM_MONTH_DAYS_SPLIT)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return days;
	}
	
	public void updateExamMonthDays(String month,Set<String> dayset){
		// Joins the days with the separator and drops the trailing one: {"3","15"} gives "3,15"
		// (order follows the set's iteration), an empty set gives "".
		StringBuilder days = new StringBuilder();
		for(String day:dayset){
			days.append(day);
			days.append(EXAM_MONTH_DAYS_SPLIT);
		}
		if(days.length()>0){
			days.deleteCharAt(days.length()-1);
		}
		ContentValues contentVaules = new ContentValues();
		contentVaules.put("examdays", days.toString());
		contentVaules.put("exammoth", month);
		int res = context.getContentResolver()
				.update(DBConstants.URI_QUERY_EXAMTED_MONTH_DAYS,
						contentVaules, "exammoth=?",
						new String[] { month });
		// An insert follows only when the update changed no row and reading the month back finds
		// no stored days.
		if(res<=0){
			if(getExamMonthDays(month).isEmpty())
				context.getContentResolver().insert(DBConstants.URI_QUERY_EXAMTED_MONTH_DAYS, contentVaules);
		}
	}
	
}
