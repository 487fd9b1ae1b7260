/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * does not have. It keeps raw contacts and their data rows in an in-memory SQLite database and
 * answers the URIs ContactManager uses: contacts, raw_contacts, data and data/phones (each also
 * with /id). A raw contact is its own contact (contact_id = its _id); display_name is the
 * structured name's data1, or the first number when the contact has no name; photo_id is always
 * null. Register it with install() and fill it with addContact() or through the ContentResolver.
 */
package com.syribex.stub;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.robolectric.Robolectric;

public class StubContactsProvider extends ContentProvider {

	private static final int CONTACTS = 1;
	private static final int CONTACT_ID = 2;
	private static final int RAW_CONTACTS = 3;
	private static final int RAW_CONTACT_ID = 4;
	private static final int DATA = 5;
	private static final int DATA_ID = 6;
	private static final int PHONES = 7;
	private static final int PHONE_ID = 8;

	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		String a = ContactsContract.AUTHORITY;
		matcher.addURI(a, "contacts", CONTACTS);
		matcher.addURI(a, "contacts/#", CONTACT_ID);
		matcher.addURI(a, "raw_contacts", RAW_CONTACTS);
		matcher.addURI(a, "raw_contacts/#", RAW_CONTACT_ID);
		matcher.addURI(a, "data", DATA);
		matcher.addURI(a, "data/phones", PHONES);
		matcher.addURI(a, "data/phones/#", PHONE_ID);
		matcher.addURI(a, "data/#", DATA_ID);
	}

	private static final String NAME_OF = "(SELECT n.data1 FROM data n WHERE n.raw_contact_id = %s AND n.mimetype = '"
			+ StructuredName.CONTENT_ITEM_TYPE + "' ORDER BY n._id LIMIT 1)";

	private static final String PHONE_OF = "(SELECT p.data1 FROM data p WHERE p.raw_contact_id = %s AND p.mimetype = '"
			+ Phone.CONTENT_ITEM_TYPE + "' ORDER BY p._id LIMIT 1)";

	private SQLiteDatabase db;

	/** 注册到 Robolectric（每个测试一次），返回提供者以便填充 */
	public static StubContactsProvider install() {
		return Robolectric.setupContentProvider(StubContactsProvider.class,
				ContactsContract.AUTHORITY);
	}

	/**
	 * 加入一个联系人：姓名与若干手机号码
	 * 
	 * @return 联系人id
	 */
	public static long addContact(Context context, String name, String... phones) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.putNull(RawContacts.ACCOUNT_NAME);
		long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));

		values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawId);
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(Data.CONTENT_URI, values);

		for (String phone : phones) {
			values = new ContentValues();
			values.put(Data.RAW_CONTACT_ID, rawId);
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, phone);
			values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			resolver.insert(Data.CONTENT_URI, values);
		}
		return rawId;
	}

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {

			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
						+ " account_name TEXT, account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
				// Data columns have no type, so numbers stay numbers and text stays text.
				StringBuilder columns = new StringBuilder();
				for (int i = 1; i <= 15; i++)
					columns.append(", data").append(i);
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " raw_contact_id INTEGER NOT NULL, mimetype TEXT, is_primary INTEGER NOT NULL DEFAULT 0"
						+ columns + ")");
				db.execSQL("CREATE VIEW view_data AS SELECT data.*, r.contact_id AS contact_id,"
						+ " COALESCE(" + String.format(NAME_OF, "data.raw_contact_id") + ", "
						+ String.format(PHONE_OF, "data.raw_contact_id") + ") AS display_name,"
						+ " NULL AS photo_id FROM data JOIN raw_contacts r ON r._id = data.raw_contact_id");
				db.execSQL("CREATE VIEW view_contacts AS SELECT r.contact_id AS _id,"
						+ " COALESCE(" + String.format(NAME_OF, "r._id") + ", "
						+ String.format(PHONE_OF, "r._id") + ") AS display_name,"
						+ " NULL AS photo_id, EXISTS(SELECT 1 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '"
						+ Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number FROM raw_contacts r");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	/** 在 selection 上再加一个条件 */
	private static String and(String selection, String more) {
		return selection == null || selection.length() == 0 ? more : "(" + selection + ") AND " + more;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String table;
		switch (matcher.match(uri)) {
		case CONTACTS:
			table = "view_contacts";
			break;
		case CONTACT_ID:
			table = "view_contacts";
			selection = and(selection, "_id = " + ContentUris.parseId(uri));
			break;
		case RAW_CONTACTS:
			table = "raw_contacts";
			break;
		case RAW_CONTACT_ID:
			table = "raw_contacts";
			selection = and(selection, "_id = " + ContentUris.parseId(uri));
			break;
		case DATA:
			table = "view_data";
			break;
		case DATA_ID:
			table = "view_data";
			selection = and(selection, "_id = " + ContentUris.parseId(uri));
			break;
		case PHONES:
			table = "view_data";
			selection = and(selection, "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
			break;
		case PHONE_ID:
			table = "view_data";
			selection = and(selection, "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "' AND _id = "
					+ ContentUris.parseId(uri));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (matcher.match(uri)) {
		case RAW_CONTACTS: {
			long id = db.insert("raw_contacts", null, values);
			ContentValues contactId = new ContentValues();
			contactId.put("contact_id", id);
			db.update("raw_contacts", contactId, "_id = " + id, null);
			return ContentUris.withAppendedId(RawContacts.CONTENT_URI, id);
		}
		case DATA:
			// Data rows are stored exactly as given in this stub. Android's contacts provider also
			// fills derived columns, such as a phone's normalized number, and the given and family
			// names split from a structured name's display name.
			return ContentUris.withAppendedId(Data.CONTENT_URI, db.insert("data", null, values));
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		switch (matcher.match(uri)) {
		case DATA:
			return db.update("data", values, selection, selectionArgs);
		case DATA_ID:
			return db.update("data", values, and(selection, "_id = " + ContentUris.parseId(uri)),
					selectionArgs);
		// Updates to contacts or raw contacts throw here in this stub, unlike Android's contacts
		// provider, which accepts them.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		switch (matcher.match(uri)) {
		// This branch and the single-id branch below both delete rows outright in this stub.
		// Android's contacts provider, when the caller is not a sync adapter, only marks the raw
		// contacts as deleted.
		case CONTACTS:
		case RAW_CONTACTS: {
			// Whole contacts go: their raw contacts and all their data rows.
			String ids = "SELECT _id FROM "
					+ (matcher.match(uri) == CONTACTS ? "view_contacts" : "raw_contacts")
					+ (selection == null || selection.length() == 0 ? "" : " WHERE " + selection);
			db.beginTransaction();
			try {
				db.execSQL("CREATE TEMP TABLE IF NOT EXISTS gone (_id INTEGER)");
				db.execSQL("DELETE FROM gone");
				db.execSQL("INSERT INTO gone " + ids, selectionArgs == null ? new Object[0]
						: selectionArgs);
				db.execSQL("DELETE FROM data WHERE raw_contact_id IN (SELECT _id FROM gone)");
				int count = db.delete("raw_contacts", "_id IN (SELECT _id FROM gone)", null);
				db.setTransactionSuccessful();
				return count;
			} finally {
				db.endTransaction();
			}
		}
		case CONTACT_ID:
		case RAW_CONTACT_ID: {
			long id = ContentUris.parseId(uri);
			db.delete("data", "raw_contact_id = " + id, null);
			return db.delete("raw_contacts", "_id = " + id, null);
		}
		case DATA:
			return db.delete("data", selection, selectionArgs);
		case DATA_ID:
			return db.delete("data", and(selection, "_id = " + ContentUris.parseId(uri)), selectionArgs);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is returned in this stub, unlike Android's contacts provider, which gives
		// the directory or item type for each URI.
		return null;
	}
}
