/*
 * Holds the schema for the messages table and an SQLiteOpenHelper subclass that, on first open,
 * creates messages, the contact table supplied by ContactEntity and the three exam tables, and on
 * upgrade from version 1 adds only the exam tables. DBProvider builds this helper and does its
 * reads and writes through the database it opens.
 */
package com.galrilio.cup.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galrilio.cup.entity.ContactEntity;

public class DBAdapter {
    private static final String THIS_FILE = "DABOO_HEALTH_DB";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade the next time an older file is opened;
     * onUpgrade only handles the step from below 2.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * Columns left out of an insert take their defaults: voice_play_status 0, avos_msg_date -1,
     * small_pic_status 1.
     */
    private static final String TABLE_MESSAGES_CREATE = 
    		"CREATE TABLE IF NOT EXISTS messages ("  
    		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
    		+ "sender TEXT," 
    		+ "receiver TEXT,"
    		+ "globalMsgId TEXT," 
    		+ "convId TEXT," 
    		+ "convType TEXT,"
    		+ "contact_name TEXT," 
    		+ "contact_icon TEXT," 
    		+ "contact_identity TEXT," 
    		+ "group_hint_type TEXT," 
    		+ "group_member_id TEXT," 
    		+ "body TEXT,"
    		+ "mime_type TEXT," 
    		+ "type INTEGER,"
    		+ "date INTEGER," 
    		+ "read BOOLEAN," 
    		+ "voice_status INTEGER," 
    		+ "voice_play_status INTEGER default 0,"
    		+ "group_name TEXT," 
    		+ "group_icon TEXT,"
    		+ "avos_msg_id TEXT,"
    		+ "avos_msg_date INTEGER default -1,"
    		+ "small_pic_status INTEGER default 1);";


    public static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, "com.daboo.galrilio", null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(TABLE_MESSAGES_CREATE);
            ContactEntity contactEntity = new ContactEntity();
            db.execSQL(contactEntity.getTableCreateString());
            db.execSQL(DBConstants.CREATE_EXAMTED_DAY_LIST);
            
            db.execSQL(DBConstants.CREATE_EXAMTED_MONTH_DAYS);
            db.execSQL(DBConstants.CREATE_EXAMTED_REPORTS);
            
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(THIS_FILE, "Upgrading database from version " + oldVersion + " to " + newVersion);
            // A version 1 file already has messages and contact, so only the exam tables are
            // added; IF NOT EXISTS keeps a rerun harmless.
            if (oldVersion < 2) {
                db.execSQL(DBConstants.CREATE_EXAMTED_DAY_LIST);
                db.execSQL(DBConstants.CREATE_EXAMTED_MONTH_DAYS);
                db.execSQL(DBConstants.CREATE_EXAMTED_REPORTS);
            }
        }
    }
}
