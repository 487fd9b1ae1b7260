package com.syribex.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the phone's SMS store (authority "sms", as content://sms/sent), which Robolectric
 * lacks. Register it with Robolectric.setupContentProvider(StubSmsProvider.class, "sms").
 * Rows live in an in-memory table with the provider's columns (_id, address, body, date, type);
 * content://sms/sent reads and writes type 2 (sent) rows only.
 */
public class StubSmsProvider extends ContentProvider
{
	private static final int TYPE_SENT = 2;
	private SQLiteDatabase db;

	@Override
	public boolean onCreate()
	{
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT, date INTEGER, type INTEGER)");
		return true;
	}

	private boolean isSent(Uri uri)
	{
		return "sent".equals(uri.getLastPathSegment());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		String where = selection;
		if (isSent(uri))
			where = "type = " + TYPE_SENT + (selection == null ? "" : " AND (" + selection + ")");
		return db.query("sms", projection, where, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		ContentValues row = new ContentValues(values);
		if (isSent(uri))
			row.put("type", TYPE_SENT);
		if (!row.containsKey("date"))
			row.put("date", System.currentTimeMillis());
		return ContentUris.withAppendedId(uri, db.insert("sms", null, row));
	}

	/**
	 * Update and delete change no row and return 0 here, unlike the SMS provider, which applies
	 * them.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}
}
