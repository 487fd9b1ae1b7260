/*
 * Stand-in for the phone's home screen (launcher), which Robolectric does not have: its favorites
 * provider (authority com.android.launcher2.settings, table favorites with _id and title), kept in
 * an in-memory SQLite database, and its receiver of com.android.launcher.action.INSTALL_SHORTCUT,
 * which adds a favorite with the shortcut's name (unless "duplicate" is false and one of that name
 * is there). Register both with install().
 */
package com.syribex.stub;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

public class StubLauncher extends ContentProvider {

	public static final String AUTHORITY = "com.android.launcher2.settings";
	public static final Uri FAVORITES = Uri.parse("content://" + AUTHORITY + "/favorites");
	public static final String INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	private SQLiteDatabase db;

	/** Registers the provider and the shortcut receiver with Robolectric (once a test). */
	public static void install(Context context) {
		Robolectric.setupContentProvider(StubLauncher.class, AUTHORITY);
		context.registerReceiver(new ShortcutReceiver(), new IntentFilter(INSTALL_SHORTCUT),
				Context.RECEIVER_EXPORTED);
	}

	/** What the launcher does with a shortcut an app asks for: a favorite on the home screen. */
	public static class ShortcutReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String title = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
			if (!intent.getBooleanExtra("duplicate", true)) {
				try (Cursor c = context.getContentResolver().query(FAVORITES, null, "title=?",
						new String[] { title }, null)) {
					if (c.getCount() > 0)
						return;
				}
			}
			ContentValues values = new ContentValues();
			values.put("title", title);
			context.getContentResolver().insert(FAVORITES, values);
		}
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("favorites", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return Uri.withAppendedPath(FAVORITES, String.valueOf(db.insert("favorites", null, values)));
	}

	/**
	 * Delete and update change nothing and return 0 in this stub, unlike the launcher's provider,
	 * which removes or changes favorites.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
