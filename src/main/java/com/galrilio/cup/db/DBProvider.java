/*
 * Exposes the SQLite database opened by DBAdapter.DatabaseHelper through content URIs under
 * DBConstants.AUTHORITY. insert, query, update and delete each map the URI through URI_MATCHER to
 * one of five tables (messages, contact and the three exam tables), run the matching
 * SQLiteDatabase call on the shared db, and notify or register ContentResolver observers so
 * cursors see later changes. onCreate opens db before the other methods use it, and
 * call("dbclose") swaps in a fresh helper and handle.
 */
package com.galrilio.cup.db;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

public class DBProvider extends ContentProvider {
	/** The db. */
	private SQLiteDatabase db = null;
	private static final String UNKNOWN_URI_LOG = "Unknown URI ";
	private static final int INDEX_MESSAGES = 1;
	private static final int INDEX_NOTIFY_FRIEND = 2;
	private static final int INDEX_CONTACT = 3;
	private static final int INDEX_GROUPCHAT = 4;
	private static final int INDEX_GROUPMEMBER = 5;
	private static final int INDEX_THREADS = 6;
	private static final int INDEX_QUERY_THREADS = 7;
	private static final int INDES_QUERY_CONTACT_KEY=10;
	private static final int INDEX_MESSAGES_ID = 11;
	private static final int INDEX_QUERY_MESSAGES = 12;
	private static final int INDEX_QUERY_MESSAGES_FROM_NOW= 13;
	private static final int INDEX_QUERY_MESSAGES_FROM_DATE= 14;
	private static final int INDEX_EXAMTED_DYNAMIC_LIST = 15;
	private static final int INDEX_EXAMTED_DAY_LIST = 16;
	private static final int INDEX_EXAMTED_MONTH_DAYS = 17;
	private static final int INDEX_EXAMTED_REPORT = 18;
	/** The Constant URI_MATCHER. */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	/** The db helper. */
	private DBAdapter.DatabaseHelper mOpenHelper;
	static {
		URI_MATCHER.addURI(DBConstants.AUTHORITY, "messages", INDEX_MESSAGES);
		// # matches one numeric segment, the form insert returns, such as messages/42.
		URI_MATCHER.addURI(DBConstants.AUTHORITY, "messages" + "/#", INDEX_MESSAGES_ID);
		URI_MATCHER.addURI(DBConstants.AUTHORITY, "contact", INDEX_CONTACT);
		URI_MATCHER.addURI(DBConstants.AUTHORITY, DBConstants.TABLE_EXAMTED_DAY_LIST, INDEX_EXAMTED_DAY_LIST);
		URI_MATCHER.addURI(DBConstants.AUTHORITY, DBConstants.TABLE_EXAMTED_MONTH_DAYS, INDEX_EXAMTED_MONTH_DAYS);
		URI_MATCHER.addURI(DBConstants.AUTHORITY, DBConstants.TABLE_EXAMTED_REPORTS, INDEX_EXAMTED_REPORT);
		URI_MATCHER.addURI(DBConstants.AUTHORITY, DBConstants.SQL_URI_MATCH_QUERY_THREADS, INDEX_QUERY_THREADS);
		URI_MATCHER.addURI(DBConstants.AUTHORITY, DBConstants.SQL_URI_MATCH_QUERY_MESSAGES, INDEX_QUERY_MESSAGES);
		URI_MATCHER.addURI(DBConstants.AUTHORITY, DBConstants.SQL_URI_MATCH_QUERY_MESSAGES_FROM_NOW, INDEX_QUERY_MESSAGES_FROM_NOW);
		URI_MATCHER.addURI(DBConstants.AUTHORITY, DBConstants.SQL_URI_MATCH_QUERY_MESSAGES_FROM_DATE, INDEX_QUERY_MESSAGES_FROM_DATE);

		URI_MATCHER.addURI(DBConstants.AUTHORITY, DBConstants.SQL_URI_MATCH_QUERY_CONTACT_KEY, INDES_QUERY_CONTACT_KEY);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.content.ContentProvider#delete(android.net.Uri,
	 *      java.lang.String, java.lang.String[])
	 */
	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		String table;
		// Only the five table URIs are accepted here; query-style paths such as querythreads throw
		// like unknown ones.
		switch (URI_MATCHER.match(uri)) {
		case INDEX_MESSAGES:
			table = "messages";
			break;
		case INDEX_CONTACT:
			table = "contact";
			break;
		case INDEX_EXAMTED_DAY_LIST:
			table = DBConstants.TABLE_EXAMTED_DAY_LIST;
			break;
		case INDEX_EXAMTED_MONTH_DAYS:
			table = DBConstants.TABLE_EXAMTED_MONTH_DAYS;
			break;
		case INDEX_EXAMTED_REPORT:
			table = DBConstants.TABLE_EXAMTED_REPORTS;
			break;
		default:
			// If the incoming URI was not recognized, threw an exception
			throw new IllegalArgumentException(UNKNOWN_URI_LOG + uri);
		}
		if (table == null) {
			throw new IllegalArgumentException(UNKNOWN_URI_LOG + uri);
		}
		// The change is announced on the URI as given, reaching cursors registered on it or on a
		// parent URI.
		int count = db.delete(table, where, selectionArgs);
		// Notifies observers registered against this provider that the data
		// changed
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@SuppressLint("NewApi")
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// Closes the handle and helper and reopens through a new helper; in every case the result
		// is super.call's, which returns null unless overridden.
		if ("dbclose".equals(method)) {
			db.close();
			mOpenHelper.close();
			mOpenHelper = new DBAdapter.DatabaseHelper(getContext());
			db = mOpenHelper.getReadableDatabase();
		}
		return super.call(method, arg, extras);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.content.ContentProvider#insert(android.net.Uri,
	 *      android.content.ContentValues)
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		String table;
		Uri baseInsertedUri = uri;
		switch (URI_MATCHER.match(uri)) {
		case INDEX_MESSAGES:
			table = "messages";
			break;
		case INDEX_CONTACT:
			table = "contact";
			break;
		case INDEX_EXAMTED_DAY_LIST:
			table = DBConstants.TABLE_EXAMTED_DAY_LIST;
			break;
		case INDEX_EXAMTED_MONTH_DAYS:
			table = DBConstants.TABLE_EXAMTED_MONTH_DAYS;
			break;
		case INDEX_EXAMTED_REPORT:
			table = DBConstants.TABLE_EXAMTED_REPORTS;
			break;
		default:
			throw new IllegalArgumentException(UNKNOWN_URI_LOG + uri);
		}
		if (table == null) {
			throw new IllegalArgumentException(UNKNOWN_URI_LOG + uri);
		}
		ContentValues values;
		if (initialValues != null) {
			// Copying leaves the caller's ContentValues untouched; null becomes an empty set.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		long rowId = db.insert(table, null, values);
		// db.insert returns -1 on failure, which lands on the SQLException below. On success the
		// row id is appended: a messages insert with id 42 returns and notifies .../messages/42,
		// which also reaches cursors registered on .../messages because they watch descendants.
		if (baseInsertedUri != null && rowId >= 0) {
			Uri retUri = ContentUris.withAppendedId(baseInsertedUri, rowId);
			getContext().getContentResolver().notifyChange(retUri, null);
			return retUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.content.ContentProvider#onCreate()
	 */
	@Override
	public boolean onCreate() {
		mOpenHelper = new DBAdapter.DatabaseHelper(getContext());
		// Opening here runs DatabaseHelper's onCreate or onUpgrade at provider start;
		// getReadableDatabase normally gives a writable handle, which insert, update and delete
		// write through.
		db = mOpenHelper.getReadableDatabase();
		return true;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.content.ContentProvider#query(android.net.Uri,
	 *      java.lang.String[], java.lang.String, java.lang.String[],
	 *      java.lang.String)
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] finalSelectionArgs = selectionArgs;
		// Grouping and having stay null for every URI, and selection args pass through unchanged.
		String finalGrouping = null;
		String finalHaving = null;
		String finalSortOrder = sortOrder;
		String table;
		Uri regUri = uri;
		switch (URI_MATCHER.match(uri)) {
		case INDEX_MESSAGES:
			table = "messages";
			// Only messages gets a default order, newest first, and only when the caller gives
			// none.
			if(sortOrder == null){
				finalSortOrder = "date DESC";
			}
			break;
		case INDEX_CONTACT:
			table = "contact";
			break;
		case INDEX_EXAMTED_DAY_LIST:
			table = DBConstants.TABLE_EXAMTED_DAY_LIST;
			break;
		case INDEX_EXAMTED_MONTH_DAYS:
			table = DBConstants.TABLE_EXAMTED_MONTH_DAYS;
			break;
		case INDEX_EXAMTED_REPORT:
			table = DBConstants.TABLE_EXAMTED_REPORTS;
			break;
		default:
			throw new IllegalArgumentException(UNKNOWN_URI_LOG + uri);
		}
		Cursor c = db.query(table, projection, selection, finalSelectionArgs, finalGrouping, finalHaving, finalSortOrder);
		// Registered with descendants, so notifications for this URI or any row URI under it, such
		// as the id URI insert returns, mark the cursor changed.
		c.setNotificationUri(getContext().getContentResolver(), regUri);
		return c;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.content.ContentProvider#update(android.net.Uri,
	 *      android.content.ContentValues, java.lang.String,
	 *      java.lang.String[])
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		String table;
		switch (URI_MATCHER.match(uri)) {
		case INDEX_MESSAGES:
			table = "messages";
			break;
		case INDEX_CONTACT:
			table = "contact";
			break;
		case INDEX_EXAMTED_DAY_LIST:
			table = DBConstants.TABLE_EXAMTED_DAY_LIST;
			break;
		case INDEX_EXAMTED_MONTH_DAYS:
			table = DBConstants.TABLE_EXAMTED_MONTH_DAYS;
			break;
		case INDEX_EXAMTED_REPORT:
			table = DBConstants.TABLE_EXAMTED_REPORTS;
			break;
		default:
			throw new IllegalArgumentException(UNKNOWN_URI_LOG + uri);
		}
		if (table == null) {
			throw new IllegalArgumentException(UNKNOWN_URI_LOG + uri);
		}
		// Returns how many rows changed and notifies the URI as given, as delete does.
		int count = db.update(table, values, where, whereArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
