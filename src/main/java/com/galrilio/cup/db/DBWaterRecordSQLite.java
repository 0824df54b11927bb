/*
 * Opens the waterrecord.db database at version 1 and, on first creation, makes the waterRecord
 * table with a text create_time and an integer water_amount. An upgrade adds a column named other.
 */
package com.galrilio.cup.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates, opens and maintains the database and tables.
 * 
 */
public class DBWaterRecordSQLite extends SQLiteOpenHelper {

  private static final String DATABASE_NAME = "waterrecord.db";
  
  /**
   * Raising this makes the framework call onUpgrade when an existing database is opened.
   */
  private static final int DATABASE_VERSION = 1;

  public DBWaterRecordSQLite(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
	db.execSQL("CREATE TABLE IF NOT EXISTS waterRecord" +
			"( create_time VARCHAR" +
			",water_amount INTEGER)");  
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	// 数据库 版本发生变化时调用
	db.execSQL("ALTER TABLE waterRecord ADD COLUMN other STRING");  
  }

}
