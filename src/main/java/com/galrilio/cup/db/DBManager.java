/*
 * Wraps one writable database from DBWaterRecordSQLite, opened in the constructor and held until
 * closeDB, to insert, list and clear rows of the waterRecord table. query reads through
 * queryTheCursor and maps create_time and water_amount into UpdateWaterInfo objects.
 */
package com.galrilio.cup.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.galrilio.cup.entity.UpdateWaterInfo;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

	private DBWaterRecordSQLite helper;
	private SQLiteDatabase db;

	public DBManager(Context context) {
		helper = new DBWaterRecordSQLite(context);
		// 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0,mFactory);
		// 所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里
		db = helper.getWritableDatabase();
	}

	/**
	 * 查询，返回一个游标
	 */
	public Cursor queryTheCursor() {
		return db.rawQuery("SELECT * FROM "
				+ "waterRecord", null);
	}

	public void deleteAll(){
		db.execSQL("delete from " + "waterRecord");//删除表数据
	}

	/**
	 * 添加数据
	 */
	public void addUpdateWaterInfo(UpdateWaterInfo waterInfo) {
		db.beginTransaction(); // 开始事务
		try {
			// Positional VALUES(?,?) assumes waterRecord has exactly two columns, filled with
			// createTime then waterAmount.
			db.execSQL(
					"INSERT INTO " + "waterRecord" + " VALUES(?,?)",
					new Object[] {waterInfo.createTime,
							waterInfo.waterAmount});
			// 数据插入操作
			db.setTransactionSuccessful(); // 设置事务标志为成功，当结束事务时就会提交事务
		} catch (SQLException e) {
			// The error is only printed; without setTransactionSuccessful, endTransaction rolls
			// the insert back and the exception does not reach the caller.
			e.printStackTrace();
		} finally {
			db.endTransaction(); // 结束事务， 提交或者回滚事务
		}

	}

	/**
	 * 查询数据，并转化成对应的对象返回
	 */
	public List<UpdateWaterInfo> query() {
		List<UpdateWaterInfo> waterRecordList = new ArrayList<UpdateWaterInfo>();
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			UpdateWaterInfo waterInfo = new UpdateWaterInfo();
			waterInfo.createTime = c.getString(c
					.getColumnIndex("create_time"));
			waterInfo.waterAmount = c.getInt(c
					.getColumnIndex("water_amount"));
			waterRecordList.add(waterInfo);
		}
		// Closed here since the cursor is local; an empty table gives an empty list.
		c.close();
		return waterRecordList;
	}

	public void closeDB() {
		// No method reopens db, so the instance can't be used after this.
		db.close();
	}
}
