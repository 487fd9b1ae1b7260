/*
 * Keeps a shared cache of the phone's contacts and moves contacts between the phone and the
 * conference centre. refreshContactList reads phone rows on a background thread into
 * tempContactList, publishing as it goes. It rebuilds the lettered showContactList under lock,
 * then posts any callbacks queued by getContactList to the UI thread. Names get pinyin keys for
 * grouping and search. Backup, restore and sync each run as a ContactThread that saves a
 * checkpoint in ConfigOperation after every step, so a later run continues where a failed one
 * stopped. Each reports progress through a handler.
 */
package com.syribex.android.aconference.bll;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;
import android.widget.ProgressBar;

import com.syribex.android.aconference.LetterListView;
import com.syribex.android.aconference.R;
import com.syribex.android.aconference.entity.ConferenceConstant;
import com.syribex.android.aconference.entity.EnConferenceContact;
import com.syribex.android.aconference.entity.EnContactBackUp;
import com.syribex.android.aconference.entity.acApplication;

import dxwt.android.net.WebService;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 手机通讯录管理：读取联系人到缓存、按字母分组、拼音/T9/号码搜索、写入联系人，以及通讯录的备份、恢复与同步。
 * <p>
 * The backup jobs move contacts to and from the conference centre as records: a record is the
 * fields of EnContactBackUp in the order of its full constructor (id first: the phone's contact
 * id), then one "type:number" field per phone, joined by ','; a list of contacts is its records
 * joined by ';'. In a field, '%', ',', ';', '#' and ':' are written %25, %2C, %3B, %23 and %3A.
 * <ul>
 * <li>BackupPIM(own number, records, 1 for the first part of a backup, else 0).</li>
 * <li>GetPimCount(own number): {"1", how many records the centre holds}.</li>
 * <li>RestorePIM(own number, how many records the phone has restored): {"1", the next records, one a
 * field}; any other answer but a network failure means there are no more.</li>
 * <li>SynPimId(own number, "old id:new id,..."): the ids restored contacts now have on the phone.</li>
 * <li>SynPim_01(own number, "id,id,..." of the phone's contacts): {"1", the ids the centre lacks
 * (left out when none), the records of the centre's contacts that the phone lacks, one a
 * field}.</li>
 * <li>SynPIM_02(own number, records the centre lacks); SynPIM_03(own number, the other contacts of
 * the phone, which replace the centre's records of the same id).</li>
 * </ul>
 * </p>
 */
public class ContactManager {

	/** 联系人缓存，每个号码一项，所有列表共用 */
	public static final ArrayList<EnConferenceContact> tempContactList = new ArrayList<EnConferenceContact>();

	/** 通讯录是否已读取完毕 */
	public static volatile boolean contactReadEnd = false;

	/** 联系人有变动，选择界面需要重新取列表 */
	public static volatile boolean contactHasChange = false;

	/** rowCount already holds the phone book's row count; cleared to make the next read recount */
	public static volatile boolean hasSetRowCount = false;

	/**
	 * Values of getStatus when a job stops early: BadWeb on a failed call or any exception, NoData
	 * when there is nothing to back up.
	 */
	public static final int Contact_Operate_BadWeb = 1;
	public static final int Contact_Operate_NoData = 2;

	/**
	 * Each field holds the latest thread of its job; starting that job again replaces it.
	 */
	public static ContactThread backupContactThread = null;
	public static ContactThread restoreContactThread = null;
	public static ContactThread synContactThread = null;

	/**
	 * Status of a job that is running or finished normally; badWeb and noData replace it.
	 */
	private static final int Contact_Operate_Run = 0;

	/** 读取时每读这么多行就刷新一次缓存 */
	private static final int READ_PAGE = 100;

	/** 备份时每次上传的联系人数 */
	private static final int PIM_PAGE = 20;

	/** 多音字组合的上限 */
	private static final int MAX_PINYIN_COMBINATION = 16;

	/**
	 * Only used to size the list before a read. hasSetRowCount keeps it from being recounted until
	 * a write clears the flag.
	 */
	private static int rowCount = 0;

	/**
	 * Fallback for getContext when acApplication has no instance: the application context of the
	 * last caller.
	 */
	private static Context appContext = null;

	/**
	 * Guards both contact lists, waitReadEnd and the setting of contactReadEnd at the end of a
	 * read.
	 */
	private static final Object lock = new Object();

	/**
	 * Two refreshes run one after the other: a later reading thread waits until the earlier read
	 * is done.
	 */
	private static final Object readLock = new Object();

	/** 带字母分组行的显示列表 */
	private static final ArrayList<EnConferenceContact> showContactList = new ArrayList<EnConferenceContact>();

	/** 读取完成后要在UI线程执行的任务 */
	private static final ArrayList<Runnable> waitReadEnd = new ArrayList<Runnable>();

	/**
	 * Built on first use by pinyinOf and reused after that.
	 */
	private static HanyuPinyinOutputFormat pinyinFormat = null;

	private static Context getContext() {
		// The running application comes first: a context kept from an earlier start may be dead.
		if (acApplication.getInstance() != null)
			return acApplication.getInstance();
		return appContext;
	}

	private static void keepContext(Context context) {
		if (context != null)
			appContext = context.getApplicationContext();
	}

	private static void postToUi(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/* ---------------------------- 读取与缓存 ---------------------------- */

	/**
	 * 在后台线程重新读取通讯录，重建联系人缓存
	 */
	public static void refreshContactList(Context context) {
		keepContext(context);
		// The reading thread holds the application context, not the caller's screen.
		final Context appCtx = context.getApplicationContext();
		// Cleared before the thread starts, so a getContactList call right after this queues its
		// callback for the new read.
		contactReadEnd = false;

		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (readLock) {
					// Cleared again because an earlier read that finished while this thread waited
					// on readLock has set it to true.
					contactReadEnd = false;
					readContacts(appCtx);
				}
			}
		}, "ContactRead").start();
	}

	private static void readContacts(Context context) {
		ArrayList<EnConferenceContact> list = new ArrayList<EnConferenceContact>();
		Cursor cursor = null;
		try {
			// Every phone row with its contact id, name, number, type and photo id, ordered by
			// contact id.
			cursor = context.getContentResolver().query(
					Phone.CONTENT_URI,
					new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME,
							Phone.NUMBER, Phone.TYPE, Phone.PHOTO_ID }, null,
					null, Phone.CONTACT_ID);
			if (cursor != null) {
				if (!hasSetRowCount) {
					rowCount = cursor.getCount();
					hasSetRowCount = true;
				}
				// rowCount is only a size hint. A stale count after contacts change costs a
				// regrowth, nothing more.
				list.ensureCapacity(rowCount);

				Set<String> seen = new HashSet<String>();
				while (cursor.moveToNext()) {
					String id = cursor.getString(0);
					// Empty numbers are skipped. The seen key is id plus normalised number, so
					// "123-45" and "12345" on one contact count as one number.
					String phone = normalizePhone(cursor.getString(2));
					// The same number saved twice for one contact is shown once.
					if (phone.length() == 0 || !seen.add(id + "/" + phone))
						continue;
					String name = cursor.getString(1);
					// A blank name is replaced by the number, so every contact gets a name to sort
					// and group by.
					if (name == null || name.trim().length() == 0)
						name = phone;

					list.add(newContact(id, name.trim(), phone, cursor.getInt(3),
							cursor.getLong(4)));

					// A large phone book shows its first rows while the rest is read.
					if (list.size() % READ_PAGE == 0)
						publish(list);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		// This last publish covers the rows after the last multiple of 100. It also runs after a
		// failed query, so the cache holds whatever was read, or nothing.
		publish(list);

		ArrayList<Runnable> runs;
		// The flag is set and the queue drained under one lock. A getContactList call therefore
		// either queues its callback before this point or sees the read finished and queues
		// nothing, so no callback is lost or run twice.
		synchronized (lock) {
			contactReadEnd = true;
			runs = new ArrayList<Runnable>(waitReadEnd);
			waitReadEnd.clear();
		}
		// Callbacks are posted after the lock is released.
		for (Runnable run : runs)
			postToUi(run);
	}

	private static EnConferenceContact newContact(String id, String name,
			String phone, int type, long photoId) {
		EnConferenceContact contact = new EnConferenceContact(id, name, phone,
				type, photoId);
		// The number is added to the pinyin keys so a search by digits finds the contact.
		List<String> sList = toSearchPinyin2(name);
		sList.add(phone);
		contact.setSearchStringList(sList);
		contact.FirstChar = GetFirstPinyin(name);
		return contact;
	}

	/** 用读到的联系人替换缓存（不追加） */
	private static void publish(List<EnConferenceContact> list) {
		synchronized (lock) {
			// The cache is replaced, not appended to. With 250 rows it holds 100, then 200, then
			// 250 after the final publish.
			tempContactList.clear();
			tempContactList.addAll(list);
			buildShowList();
		}
	}

	/**
	 * 由缓存重建带分组行的显示列表，并刷新字母索引
	 */
	public static void setInit() {
		synchronized (lock) {
			buildShowList();
		}
	}

	/* must hold lock */
	private static void buildShowList() {
		// A copy is sorted so tempContactList keeps its read order.
		ArrayList<EnConferenceContact> sorted = new ArrayList<EnConferenceContact>(
				tempContactList);
		sortContactList(sorted);

		showContactList.clear();
		final ArrayList<String> letters = new ArrayList<String>();
		char current = 0;
		for (EnConferenceContact contact : sorted) {
			// A header row starts each run of the same FirstChar. The isEmpty test makes the first
			// contact start a group whatever its letter. Example: sorted A, A, B gives header A,
			// A, A, header B, B.
			if (contact.FirstChar != current || showContactList.isEmpty()) {
				current = contact.FirstChar;
				showContactList.add(newHeader(current));
				letters.add(String.valueOf(current));
			}
			showContactList.add(contact);
		}

		// The index bar is drawn on the UI thread, so its letters are changed there.
		postToUi(new Runnable() {

			@Override
			public void run() {
				LetterListView.letterList.clear();
				LetterListView.letterList.addAll(letters);
			}
		});
	}

	/** 分组行：id 为 null，名字为字母；排序键排在本组所有联系人之前 */
	private static EnConferenceContact newHeader(char letter) {
		// A null id is how the rest of the class tells header rows from contacts.
		EnConferenceContact header = new EnConferenceContact();
		header.setName(String.valueOf(letter));
		header.FirstChar = letter;
		List<String> sList = new ArrayList<String>();
		// The search key is the lower-case letter, or empty for '#'.
		sList.add(letter == '#' ? "" : String.valueOf(letter).toLowerCase());
		header.setSearchStringList(sList);
		return header;
	}

	/**
	 * 返回按字母分组的联系人列表（每组前有一个 id 为 null 的分组行）。
	 * 
	 * @param runnable
	 *            通讯录尚未读完时，读完后在UI线程执行；可为 null
	 */
	public static ArrayList<EnConferenceContact> getContactList(Runnable runnable) {
		synchronized (lock) {
			// A callback is queued only while a read is unfinished. Once the read is done the
			// caller already has the full list, so the callback is not kept.
			if (runnable != null && !contactReadEnd)
				waitReadEnd.add(runnable);
			// A copy, so the caller can filter or change it without the lock.
			return new ArrayList<EnConferenceContact>(showContactList);
		}
	}

	/**
	 * 将新建的联系人加入缓存
	 */
	public static void addToTempContact(List<EnConferenceContact> list) {
		synchronized (lock) {
			// New contacts are appended without a duplicate check. The next read replaces the
			// whole cache anyway.
			tempContactList.addAll(list);
			buildShowList();
		}
	}

	public static void setAllContactSelect(boolean select) {
		synchronized (lock) {
			for (EnConferenceContact contact : tempContactList)
				contact.setSelect(select);
		}
	}

	/**
	 * 显示列表中该字母分组行的位置，没有该分组时为 0
	 */
	public static int getSectionIndexByChar(char c) {
		// Header names are upper-case letters or '#', so 'b' finds header 'B'. 0 is also the index
		// of the first header, so a missing letter scrolls to the top.
		String letter = String.valueOf(c).toUpperCase();
		synchronized (lock) {
			for (int i = 0; i < showContactList.size(); i++) {
				EnConferenceContact contact = showContactList.get(i);
				if (contact.getId() == null && contact.getName().equals(letter))
					return i;
			}
		}
		return 0;
	}

	/**
	 * 本机通讯录联系人数
	 */
	public static int getLocalContactNum() {
		Context context = getContext();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Contacts.CONTENT_URI,
					new String[] { Contacts._ID }, null, null, null);
			// Counts contacts, not numbers: one contact with two numbers counts once here but has
			// two rows in the cache.
			return cursor == null ? 0 : cursor.getCount();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/* ---------------------------- 拼音与搜索 ---------------------------- */

	private static String[] pinyinOf(char c) {
		// Lower case, no tone marks, and 'v' for ü.
		if (pinyinFormat == null) {
			HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
			format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
			format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			format.setVCharType(HanyuPinyinVCharType.WITH_V);
			pinyinFormat = format;
		}
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, pinyinFormat);
			if (readings == null || readings.length == 0)
				return null;
			// pinyin4j repeats a reading that differs only in tone.
			ArrayList<String> distinct = new ArrayList<String>();
			for (String reading : readings) {
				if (!distinct.contains(reading))
					distinct.add(reading);
			}
			return distinct.toArray(new String[distinct.size()]);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}

	/**
	 * 姓名的分组字母：英文字母或汉字拼音的首字母（大写），其他为 '#'
	 */
	public static char GetFirstPinyin(String name) {
		if (name == null || name.trim().length() == 0)
			return '#';
		char c = name.trim().charAt(0);
		// A Latin first letter is its own group.
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
			return Character.toUpperCase(c);
		String[] readings = pinyinOf(c);
		// The first reading sets a polyphonic character's group letter. Characters with no
		// reading, such as digits, go to '#'.
		if (readings != null)
			return Character.toUpperCase(readings[0].charAt(0));
		return '#';
	}

	/**
	 * 姓名的搜索关键字（小写）：全拼（第0项为排序键，多音字取第一个读音）、 其余读音的全拼、首字母串、姓名本身
	 */
	public static List<String> toSearchPinyin2(String name) {
		// Every character with readings multiplies the spellings, one per reading. Example: "Bob
		// Smith" has no pinyin, so it gives fulls "bobsmith", initials "bs" and the name "bob
		// smith". A two-character name read "li" and "ming" gives "liming" and "lm".
		String lower = name == null ? "" : name.trim().toLowerCase();
		List<String> fulls = new ArrayList<String>();
		List<String> initials = new ArrayList<String>();
		fulls.add("");
		initials.add("");

		boolean wordStart = true;
		for (char c : lower.toCharArray()) {
			String[] readings = pinyinOf(c);
			if (readings != null) {
				String[] firsts = new String[readings.length];
				for (int i = 0; i < readings.length; i++)
					firsts[i] = readings[i].substring(0, 1);
				// Each list is capped at 16 entries, so names with many polyphonic characters keep
				// only their first combinations.
				fulls = combine(fulls, readings);
				initials = combine(initials, firsts);
				wordStart = true;
			} else if (Character.isWhitespace(c)) {
				wordStart = true;
			} else {
				String[] same = new String[] { String.valueOf(c) };
				fulls = combine(fulls, same);
				// Each word of a Latin name gives one initial: "Bob Smith" gives "bs".
				if (wordStart)
					initials = combine(initials, same);
				// A letter or digit continues a word, and other marks start a new one. "jean-luc"
				// gives the initials "jl" while '-' stays in the full spelling.
				wordStart = !Character.isLetterOrDigit(c);
			}
		}

		// The spelling built from each character's first reading stays at index 0 as the sort key.
		// Duplicates are dropped, and the trimmed lower-case name comes last so typed text also
		// matches.
		List<String> keys = new ArrayList<String>();
		for (String s : fulls)
			if (!keys.contains(s))
				keys.add(s);
		for (String s : initials)
			if (!keys.contains(s))
				keys.add(s);
		if (!keys.contains(lower))
			keys.add(lower);
		return keys;
	}

	/**
	 * Joins every head to every tail in order, skips repeats and stops adding at 16. Example:
	 * heads [a, b] and tails [x, y] give ax, ay, bx, by, with the first head and first tail still
	 * first.
	 */
	private static List<String> combine(List<String> heads, String[] tails) {
		List<String> result = new ArrayList<String>();
		for (String head : heads) {
			for (String tail : tails) {
				if (result.size() < MAX_PINYIN_COMBINATION && !result.contains(head + tail))
					result.add(head + tail);
			}
		}
		return result;
	}

	/**
	 * 在列表中查找符合任一关键字的联系人，结果保留每组的分组行。
	 * 字母关键字匹配拼音、首字母或姓名的开头；含数字或汉字的关键字可匹配号码或姓名的任意部分。
	 */
	public static ArrayList<EnConferenceContact> searchContactList2(
			List<EnConferenceContact> list, List<String> keys) {
		ArrayList<EnConferenceContact> result = new ArrayList<EnConferenceContact>();
		EnConferenceContact header = null;
		for (EnConferenceContact contact : list) {
			// The latest header is held back and added only before its first matching contact. A
			// group with no match loses its header.
			if (contact.getId() == null) {
				header = contact;
				continue;
			}
			if (isMatch(contact, keys)) {
				if (header != null) {
					result.add(header);
					header = null;
				}
				result.add(contact);
			}
		}
		return result;
	}

	private static boolean isMatch(EnConferenceContact contact, List<String> keys) {
		List<String> sList = contact.getSearchStringList();
		if (sList == null)
			return false;
		for (String key : keys) {
			// A key of only a–z must match the start of a search key; any other key, such as
			// digits, may match anywhere. "3800" finds a number that contains it, but "ang" does
			// not find "zhang".
			boolean letters = key.matches("[a-z]+");
			for (String s : sList) {
				if (s == null)
					continue;
				if (s.startsWith(key) || (!letters && s.contains(key)))
					return true;
			}
		}
		return false;
	}

	public static void sortContactList(List<EnConferenceContact> list) {
		Collections.sort(list, new ContactCompare());
	}

	/* ---------------------------- 号码与写入 ---------------------------- */

	/** 去掉号码中的空格、横线和括号，以及 +86/0086 前缀 */
	private static String normalizePhone(String phone) {
		if (phone == null)
			return "";
		// Example: "+86 (10) 1234-5678" loses spaces, hyphens and brackets to "+861012345678",
		// then the prefix, giving "1012345678".
		String number = phone.replaceAll("[\\s\\-()]", "");
		if (number.startsWith("+86"))
			number = number.substring(3);
		else if (number.startsWith("0086"))
			number = number.substring(4);
		return number;
	}

	/**
	 * 号码是否在手机通讯录中；在时把通讯录中的姓名填入 contact
	 */
	public static boolean CheckPhoneContactors(Context context,
			EnConferenceContact contact) {
		// Both sides are normalised, so a prefixed number matches the bare one. Every phone row is
		// read until the first match.
		String phone = normalizePhone(contact.getPhone());
		if (phone.length() == 0)
			return false;

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null,
					null, null);
			while (cursor != null && cursor.moveToNext()) {
				if (phone.equals(normalizePhone(cursor.getString(1)))) {
					String name = cursor.getString(0);
					if (name != null && name.trim().length() > 0)
						contact.setName(name.trim());
					return true;
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return false;
	}

	/**
	 * 新建一个带姓名和号码的联系人
	 * 
	 * @return 联系人id（Contacts._ID）
	 */
	public static long insertContact(Context context, String name, String phone) {
		ContentResolver resolver = context.getContentResolver();
		// The raw contact is written first, then its mobile number. The id returned is the
		// aggregate contact's, not the raw one.
		long rawId = insertRawContact(resolver, name);
		insertData(resolver, rawId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, phone,
				Phone.TYPE, Phone.TYPE_MOBILE);
		// Makes the next read recount rows.
		hasSetRowCount = false;
		return contactIdOf(resolver, rawId);
	}

	private static long insertRawContact(ContentResolver resolver, String displayName) {
		ContentValues values = new ContentValues();
		// Null account type and name make a local contact that belongs to no sync account.
		values.putNull(RawContacts.ACCOUNT_TYPE);
		values.putNull(RawContacts.ACCOUNT_NAME);
		long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));
		if (displayName != null && displayName.length() > 0)
			insertData(resolver, rawId, StructuredName.CONTENT_ITEM_TYPE,
					StructuredName.DISPLAY_NAME, displayName, null, 0);
		return rawId;
	}

	/** 写一行数据；typeColumn 为 null 时不写类型 */
	private static void insertData(ContentResolver resolver, long rawId,
			String mimeType, String column, String value, String typeColumn, int type) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawId);
		values.put(Data.MIMETYPE, mimeType);
		values.put(column, value);
		if (typeColumn != null)
			values.put(typeColumn, type);
		resolver.insert(Data.CONTENT_URI, values);
	}

	private static long contactIdOf(ContentResolver resolver, long rawId) {
		Cursor cursor = resolver.query(
				ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawId),
				new String[] { RawContacts.CONTACT_ID }, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst())
				return cursor.getLong(0);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// Falls back to the raw id when the contact id cannot be read; the two can differ.
		return rawId;
	}

	/** 通讯录中所有号码（规整后） */
	private static Set<String> allPhones(ContentResolver resolver) {
		Set<String> phones = new HashSet<String>();
		Cursor cursor = resolver.query(Phone.CONTENT_URI,
				new String[] { Phone.NUMBER }, null, null, null);
		while (cursor != null && cursor.moveToNext())
			phones.add(normalizePhone(cursor.getString(0)));
		if (cursor != null)
			cursor.close();
		return phones;
	}

	/**
	 * 读取SIM卡信息
	 * 
	 * @return {SIM卡序列号（无可用SIM卡时为""）, 本机号码（可能为 null）}
	 */
	public static String[] readSimCard() {
		String code = null;
		String line = null;
		try {
			TelephonyManager tm = (TelephonyManager) getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			code = tm.getSimSerialNumber();
			line = tm.getLine1Number();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		// A missing permission is caught and leaves both values null, so the serial becomes "".
		return new String[] { code == null ? "" : code, line };
	}

	/**
	 * 把会议中心号码以“会议中心”的名字写入通讯录，会议来电时显示名字。由 DeamonThread 在保存中心号码后同步调用 run()。
	 */
	public static class WriteThread extends Thread {

		@Override
		public void run() {
			Context context = getContext();
			String[] numbers = ConferenceConstant.meetingCenterNum;
			// Without a context or centre numbers nothing is written.
			if (context == null || numbers == null)
				return;

			try {
				String name = context.getString(R.string.strMeetingCenter);
				ContentResolver resolver = context.getContentResolver();
				Set<String> known = allPhones(resolver);
				long rawId = -1;

				for (String number : numbers) {
					String phone = normalizePhone(number);
					// Numbers already anywhere in the phone book are skipped. Each written number
					// joins known, so a number listed twice is written once.
					if (phone.length() == 0 || known.contains(phone))
						continue;
					// The contact is looked up or created only when the first new number appears,
					// and all new numbers go to it. A contact whose display name equals the centre
					// name is reused.
					if (rawId < 0)
						rawId = rawContactIdByName(resolver, name);
					if (rawId < 0)
						rawId = insertRawContact(resolver, name);
					insertData(resolver, rawId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER,
							phone, Phone.TYPE, Phone.TYPE_WORK);
					known.add(phone);
					// Makes the next read recount rows.
					hasSetRowCount = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private long rawContactIdByName(ContentResolver resolver, String name) {
			Cursor cursor = resolver.query(Data.CONTENT_URI,
					new String[] { Data.RAW_CONTACT_ID }, Data.MIMETYPE + "=? AND "
							+ StructuredName.DISPLAY_NAME + "=?", new String[] {
							StructuredName.CONTENT_ITEM_TYPE, name }, null);
			try {
				if (cursor != null && cursor.moveToFirst())
					return cursor.getLong(0);
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return -1;
		}
	}

	/* ---------------------------- 备份、恢复、同步 ---------------------------- */

	/**
	 * 备份、恢复、同步任务的线程：记录总数与已完成数，每完成一步在 refreshHandler 上执行 refresh
	 */
	public static abstract class ContactThread extends Thread {

		protected final Context context;
		private Handler refreshHandler;
		private Runnable refresh;
		private final ProgressBar progress;
		/**
		 * Written on the job thread and read from the UI, hence volatile.
		 */
		private volatile int size = 0;
		private volatile int hasDownSize = 0;
		private volatile int status = Contact_Operate_Run;

		ContactThread(Context context, Handler handler, Runnable refresh,
				ProgressBar progress) {
			this.context = context.getApplicationContext();
			this.refreshHandler = handler;
			this.refresh = refresh;
			this.progress = progress;
		}

		public int getSize() {
			return size;
		}

		public int getHasDownSize() {
			return hasDownSize;
		}

		public int getStatus() {
			return status;
		}

		/**
		 * Synchronized with notifyRefresh, so a post reads handler and callback under the same
		 * lock as these setters.
		 */
		public synchronized void setRefresh(Runnable refresh) {
			this.refresh = refresh;
		}

		public synchronized void setRefreshHandler(Handler handler) {
			this.refreshHandler = handler;
		}

		/** 设置总数，并把进度条的最大值设为它 */
		protected void setSize(final int size) {
			this.size = size;
			final Handler handler = refreshHandler;
			// The maximum is set on the handler's thread. A size of 0 leaves the bar unchanged.
			if (handler != null && progress != null && size > 0) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						progress.setMax(size);
					}
				});
			}
		}

		protected void addDone(int count) {
			hasDownSize += count;
		}

		protected void setDone(int count) {
			hasDownSize = count;
		}

		protected synchronized void notifyRefresh() {
			if (refreshHandler != null && refresh != null)
				refreshHandler.post(refresh);
		}

		/** 网络失败：任务结束，断点保留，下次联网后由 DeamonThread 继续 */
		protected void badWeb() {
			status = Contact_Operate_BadWeb;
			notifyRefresh();
		}

		protected void noData() {
			status = Contact_Operate_NoData;
			notifyRefresh();
		}

		@Override
		public void run() {
			try {
				work();
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception in work, network or not, ends the job as BadWeb.
				badWeb();
			}
		}

		protected abstract void work();
	}

	private static boolean isOk(String[] ret) {
		// A reply counts as success only when its first field is "1".
		return ret != null && ret.length > 0 && "1".equals(ret[0]);
	}

	/**
	 * 备份本机通讯录到会议中心。断点（已上传数）存在 ConfigOperation.ContactBackUp。
	 */
	public static void backupContact(Context context, Handler handler,
			Runnable runnable, ProgressBar progress) {
		keepContext(context);
		backupContactThread = new ContactThread(context, handler, runnable, progress) {

			@Override
			protected void work() {
				ArrayList<EnContactBackUp> contacts = readBackUps(context);
				if (contacts.size() == 0) {
					// With no contacts the checkpoint is cleared before stopping.
					ConfigOperation.setContactBackUp("");
					noData();
					return;
				}
				setSize(contacts.size());

				// The resume point is capped so a phone book that shrank since the checkpoint does
				// not start past its end.
				int start = Math.min(parseCount(ConfigOperation.getContactBackUp()),
						contacts.size());
				setDone(start);
				ConfigOperation.setContactBackUp(String.valueOf(start));

				String userPhone = ConfigOperation.getOwnTel();
				// Pages of 20. With 45 contacts and no checkpoint, the calls cover 0–20 with flag
				// 1 (a new backup), then 20–40 and 40–45; the checkpoint becomes "20", "40", then
				// "".
				for (int i = start; i < contacts.size(); i += PIM_PAGE) {
					int end = Math.min(i + PIM_PAGE, contacts.size());
					String[] ret = WSConference.BackupPIM(userPhone,
							toRecords(contacts.subList(i, end)), i == 0 ? 1 : 0);
					if (!isOk(ret)) {
						badWeb();
						return;
					}
					setDone(end);
					// Saved after each acknowledged page, so a failure makes the next run resend
					// only the page that failed.
					ConfigOperation.setContactBackUp(end < contacts.size() ? String
							.valueOf(end) : "");
					notifyRefresh();
				}
			}
		};
		backupContactThread.start();
	}

	/**
	 * 从会议中心恢复通讯录，已在本机的联系人不再写入；之后把新旧联系人id的对应发给会议中心（SynPimId）。 断点：ContactRestore
	 * 存已恢复的记录数，HasSynId 存待发送的id对应。
	 */
	public static void restoreContact(Context context, Handler handler,
			Runnable runnable, ProgressBar progress) {
		keepContext(context);
		restoreContactThread = new ContactThread(context, handler, runnable, progress) {

			@Override
			protected void work() {
				String userPhone = ConfigOperation.getOwnTel();
				String[] count = WSConference.GetPimCount(userPhone);
				// The total must come as "1" plus a count field; anything else stops the job as
				// BadWeb.
				if (!isOk(count) || count.length < 2) {
					badWeb();
					return;
				}
				setSize(parseCount(count[1]));

				// Resumes from the saved number of restored records and carries on the id map of a
				// run that was cut short.
				int restored = parseCount(ConfigOperation.getContactRestore());
				setDone(restored);
				ConfigOperation.setContactRestore(String.valueOf(restored));
				StringBuilder idMap = new StringBuilder(ConfigOperation.getHasSynId());

				// Each call asks for the records after restored. The loop ends when the done count
				// reaches the total, or when a reply is not "1" with at least one record.
				while (getHasDownSize() < getSize()) {
					String[] ret = WSConference.RestorePIM(userPhone, restored);
					// A network failure stops the job and keeps both checkpoints. Any other reply
					// without records means the centre has no more.
					if (isBadWeb(ret)) {
						badWeb();
						return;
					}
					if (!isOk(ret) || ret.length < 2)
						break;

					for (int i = 1; i < ret.length; i++) {
						EnContactBackUp contact = fromRecord(ret[i]);
						// Each record is written unless a contact with the same name and first
						// number exists. Only ids that changed go into the map.
						appendIdMap(idMap, contact.getId(), writeBackUp(context, contact));
					}
					// Example: restored 40 and a reply of 21 fields (20 records) give 60.
					restored += ret.length - 1;
					// Both checkpoints are saved after each batch, so a later run asks for the
					// next record and keeps the ids gathered so far.
					ConfigOperation.setHasSynId(idMap.toString());
					ConfigOperation.setContactRestore(String.valueOf(restored));
					setDone(restored);
					// The last step is reported once the new ids have reached the centre.
					if (getHasDownSize() < getSize())
						notifyRefresh();
				}
				// The count checkpoint is cleared once the loop ends. The id map stays saved until
				// SynPimId succeeds.
				ConfigOperation.setContactRestore("");

				if (idMap.length() > 0
						&& !isOk(WSConference.SynPimId(userPhone, idMap.toString()))) {
					badWeb();
					return;
				}
				ConfigOperation.setHasSynId("");
				// Restored contacts reach the cache through a fresh read.
				contactsChanged(context);
				notifyRefresh();
			}
		};
		restoreContactThread.start();
	}

	/**
	 * 与会议中心同步：会议中心缺少的本机联系人上传（SynPIM_02），其余本机联系人更新会议中心的记录（SynPIM_03），
	 * 本机缺少的写入本机（SynPimId 报告新id）。断点：SynToService 表示本机联系人尚未发出，SynToLocal 存待写入本机的记录。
	 */
	public static void synContact(Context context, Handler handler,
			Runnable runnable, ProgressBar progress) {
		keepContext(context);
		synContactThread = new ContactThread(context, handler, runnable, progress) {

			@Override
			protected void work() {
				String userPhone = ConfigOperation.getOwnTel();
				String toLocal = ConfigOperation.getSybToLocal();

				// Phase one runs when the upload is marked pending or no records are saved for the
				// phone. Otherwise an earlier run got past the upload, and only the saved records
				// are written.
				if (!ConfigOperation.getSynToService().equals("") || toLocal.equals("")) {
					// Marked pending before anything is sent, so a run stopped in phase one
					// repeats it in full.
					ConfigOperation.setSynToService("1");
					ArrayList<EnContactBackUp> contacts = readBackUps(context);
					StringBuilder ids = new StringBuilder();
					for (EnContactBackUp contact : contacts)
						ids.append(ids.length() > 0 ? "," : "").append(contact.getId());

					String[] ret = WSConference.SynPim_01(userPhone, ids.toString());
					if (!isOk(ret)) {
						badWeb();
						return;
					}
					// An empty answer field is left out, so the id list is there only when the
					// centre lacks some: it is the only field made of ids alone.
					int first = 1;
					Set<String> lack = new HashSet<String>();
					// Example: reply {"1", "3,7", recA, recB} gives lack {3, 7} and toLocal
					// "recA;recB"; with no id field, records start at index 1.
					if (ret.length > 1 && ret[1].matches("\\d+(,\\d+)*")) {
						Collections.addAll(lack, ret[1].split(","));
						first = 2;
					}
					StringBuilder records = new StringBuilder();
					for (int i = first; i < ret.length; i++)
						records.append(records.length() > 0 ? ";" : "").append(ret[i]);
					toLocal = records.toString();
					// Saved before the uploads. If they fail, SynToService stays "1" and the next
					// run repeats phase one.
					ConfigOperation.setSynToLocal(toLocal);
					// The total is the phone's contacts plus the records to write to the phone.
					setSize(contacts.size() + countRecords(toLocal));

					ArrayList<EnContactBackUp> lacking = new ArrayList<EnContactBackUp>();
					ArrayList<EnContactBackUp> others = new ArrayList<EnContactBackUp>();
					// Contacts the centre lacks go up as new records; the rest replace the
					// centre's records of the same id.
					for (EnContactBackUp contact : contacts)
						(lack.contains(contact.getId()) ? lacking : others).add(contact);
					// Each call is made only for a non-empty list. SynPIM_03 is not sent when
					// SynPIM_02 fails.
					if ((lacking.size() > 0 && !isOk(WSConference.SynPIM_02(userPhone,
							toRecords(lacking))))
							|| (others.size() > 0 && !isOk(WSConference.SynPIM_03(
									userPhone, toRecords(others))))) {
						badWeb();
						return;
					}
					// Cleared only after both uploads succeed.
					ConfigOperation.setSynToService("");
					setDone(contacts.size());
					notifyRefresh();
				} else {
					// Resumed run: only the saved records count toward the total.
					setSize(countRecords(toLocal));
				}

				// Phase two writes the centre's records to the phone, then reports the ids they
				// got there.
				if (!toLocal.equals("")) {
					StringBuilder idMap = new StringBuilder();
					for (String record : toLocal.split(";")) {
						EnContactBackUp contact = fromRecord(record);
						appendIdMap(idMap, contact.getId(), writeBackUp(context, contact));
					}
					// The cache is refreshed before SynPimId, so new contacts show even if
					// reporting their ids fails. SynToLocal then stays set, and the next run
					// writes the records again, where writeBackUp returns contacts already written
					// with the same name and first number.
					contactsChanged(context);
					if (idMap.length() > 0
							&& !isOk(WSConference.SynPimId(userPhone, idMap.toString()))) {
						badWeb();
						return;
					}
					ConfigOperation.setSynToLocal("");
					addDone(countRecords(toLocal));
					notifyRefresh();
				}
			}
		};
		synContactThread.start();
	}

	private static int countRecords(String records) {
		// "" gives 0 and "a;b" gives 2.
		return records.equals("") ? 0 : records.split(";").length;
	}

	/** 断点中的数目；空或无效时为 0 */
	private static int parseCount(String count) {
		try {
			// Negative values become 0, and text such as "12x" or "" becomes 0.
			return Math.max(0, Integer.parseInt(count));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean isBadWeb(String[] ret) {
		// Null or empty replies count as network failures too.
		return ret == null || ret.length == 0 || WebService.Out_Web_Bad.equals(ret[0])
				|| WebService.In_Web_Bad.equals(ret[0]);
	}

	private static void appendIdMap(StringBuilder idMap, String oldId, long newId) {
		// Unchanged or missing ids are left out. Example: old "5" with new 5 adds nothing; old "9"
		// with new 120 adds "9:120", after a comma if the map is not empty.
		if (oldId == null || oldId.equals(String.valueOf(newId)))
			return;
		if (idMap.length() > 0)
			idMap.append(',');
		idMap.append(oldId).append(':').append(newId);
	}

	/** 通讯录被写入后，重新计数并刷新缓存 */
	private static void contactsChanged(Context context) {
		// The cleared flag makes the read recount rows. contactHasChange tells selection screens
		// to fetch the list again.
		hasSetRowCount = false;
		contactHasChange = true;
		refreshContactList(context);
	}

	/**
	 * 读取本机联系人的全部资料，按联系人id排序
	 */
	private static ArrayList<EnContactBackUp> readBackUps(Context context) {
		// The query is ordered by contact id and LinkedHashMap keeps insertion order, so the
		// result comes out in contact-id order. Each data row is folded into its contact by mime
		// type.
		Map<String, EnContactBackUp> contacts = new LinkedHashMap<String, EnContactBackUp>();
		Map<String, String> displayNames = new LinkedHashMap<String, String>();
		Cursor cursor = context.getContentResolver().query(
				Data.CONTENT_URI,
				new String[] { Data.CONTACT_ID, Data.MIMETYPE, Data.DATA1,
						Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5, Data.DATA6 },
				null, null, Data.CONTACT_ID);
		try {
			while (cursor != null && cursor.moveToNext()) {
				String id = cursor.getString(0);
				EnContactBackUp contact = contacts.get(id);
				if (contact == null) {
					contact = new EnContactBackUp();
					contact.setId(id);
					contacts.put(id, contact);
				}
				String mime = cursor.getString(1);
				String data1 = cursor.getString(2);
				// Indexes 3–7 are DATA2–DATA6, which for a structured name hold given, family,
				// prefix, middle and suffix.
				if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
					displayNames.put(id, data1);
					contact.setGivenName(cursor.getString(3));
					contact.setFamilyName(cursor.getString(4));
					contact.setPrefix(cursor.getString(5));
					contact.setCenterName(cursor.getString(6));
					contact.setSuffix(cursor.getString(7));
				} else if (Nickname.CONTENT_ITEM_TYPE.equals(mime)) {
					contact.setNickName(data1);
				} else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
					addBackUpPhone(contact, data1, cursor.getInt(3));
				} else if (Im.CONTENT_ITEM_TYPE.equals(mime)) {
					// Index 6 is DATA5, the IM protocol; only accounts with PROTOCOL_QQ are kept.
					if (cursor.getInt(6) == Im.PROTOCOL_QQ)
						contact.setQQNum(data1);
				} else if (Event.CONTENT_ITEM_TYPE.equals(mime)) {
					if (cursor.getInt(3) == Event.TYPE_BIRTHDAY)
						contact.setBirthday(data1);
				} else if (Organization.CONTENT_ITEM_TYPE.equals(mime)) {
					contact.setCompany(data1);
					// Index 5 is DATA4, the organization's title.
					contact.setPisition(cursor.getString(5));
				} else if (Note.CONTENT_ITEM_TYPE.equals(mime)) {
					contact.setNote(data1);
				} else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
					int type = cursor.getInt(3);
					// Each setter overwrites, so with two home addresses the later row wins.
					if (type == Email.TYPE_HOME)
						contact.setHomeMailBox(data1);
					else if (type == Email.TYPE_WORK)
						contact.setOfficeMailBox(data1);
					else
						contact.setElecMailBox(data1);
				} else if (Website.CONTENT_ITEM_TYPE.equals(mime)) {
					contact.setPersonWeb(data1);
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		// A name saved only as a display name travels as the given name.
		for (EnContactBackUp contact : contacts.values()) {
			if (contact.getGivenName() == null && contact.getFamilyName() == null)
				contact.setGivenName(displayNames.get(contact.getId()));
		}
		return new ArrayList<EnContactBackUp>(contacts.values());
	}

	private static void addBackUpPhone(EnContactBackUp contact, String number, int type) {
		// The four call types map to their own backup types, and the three fax types go to fax
		// fields. Any other type travels as Use_Phone.
		switch (type) {
		case Phone.TYPE_MOBILE:
			contact.addPhone(number, EnContactBackUp.Phone);
			break;
		case Phone.TYPE_HOME:
			contact.addPhone(number, EnContactBackUp.Home_Tel);
			break;
		case Phone.TYPE_WORK:
			contact.addPhone(number, EnContactBackUp.Office_Tel);
			break;
		case Phone.TYPE_WORK_MOBILE:
			contact.addPhone(number, EnContactBackUp.Use_Office_Phone);
			break;
		case Phone.TYPE_FAX_HOME:
			contact.setHomeFax(number);
			break;
		case Phone.TYPE_FAX_WORK:
			contact.setOfficeFax(number);
			break;
		case Phone.TYPE_OTHER_FAX:
			contact.setFax(number);
			break;
		default:
			contact.addPhone(number, EnContactBackUp.Use_Phone);
			break;
		}
	}

	private static int phoneTypeOf(int backUpType) {
		// Use_Home_Phone also returns as a home number. Any unlisted type, such as Use_Phone,
		// returns as TYPE_MAIN.
		switch (backUpType) {
		case EnContactBackUp.Phone:
			return Phone.TYPE_MOBILE;
		case EnContactBackUp.Home_Tel:
		case EnContactBackUp.Use_Home_Phone:
			return Phone.TYPE_HOME;
		case EnContactBackUp.Office_Tel:
			return Phone.TYPE_WORK;
		case EnContactBackUp.Use_Office_Phone:
			return Phone.TYPE_WORK_MOBILE;
		default:
			return Phone.TYPE_MAIN;
		}
	}

	/** 由姓名各部分拼出显示名：含汉字时姓在前且不加空格 */
	private static String displayNameOf(EnContactBackUp contact) {
		String[] parts;
		// A null part becomes the text "null" here. That has no Han character, so it does not
		// change the test.
		String all = "" + contact.getFamilyName() + contact.getGivenName();
		// Example: family "Smith" and given "Bob" give "Bob Smith". With Han characters the family
		// name comes first and the parts are joined with no space.
		boolean chinese = all.matches(".*[\\u4e00-\\u9fa5].*");
		if (chinese)
			parts = new String[] { contact.getPrefix(), contact.getFamilyName(),
					contact.getCenterName(), contact.getGivenName(), contact.getSuffix() };
		else
			parts = new String[] { contact.getPrefix(), contact.getGivenName(),
					contact.getCenterName(), contact.getFamilyName(), contact.getSuffix() };
		StringBuilder name = new StringBuilder();
		for (String part : parts) {
			if (part == null || part.length() == 0)
				continue;
			if (name.length() > 0 && !chinese)
				name.append(' ');
			name.append(part);
		}
		// A contact with no name parts takes its nickname.
		if (name.length() == 0 && contact.getNickName() != null)
			name.append(contact.getNickName());
		return name.toString();
	}

	/**
	 * 把一个备份的联系人写入本机；同名且有同一号码的联系人已在本机时不再写入
	 * 
	 * @return 本机联系人id
	 */
	private static long writeBackUp(Context context, EnContactBackUp contact) {
		ContentResolver resolver = context.getContentResolver();
		String name = displayNameOf(contact);

		// A match means nothing is written, and the existing id goes into the id map.
		long existing = findContact(resolver, name, contact);
		if (existing >= 0)
			return existing;

		ContentValues values = new ContentValues();
		values.putNull(RawContacts.ACCOUNT_TYPE);
		values.putNull(RawContacts.ACCOUNT_NAME);
		long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));

		values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawId);
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		// Null parts are stored as null columns.
		values.put(StructuredName.GIVEN_NAME, contact.getGivenName());
		values.put(StructuredName.FAMILY_NAME, contact.getFamilyName());
		values.put(StructuredName.PREFIX, contact.getPrefix());
		values.put(StructuredName.MIDDLE_NAME, contact.getCenterName());
		values.put(StructuredName.SUFFIX, contact.getSuffix());
		resolver.insert(Data.CONTENT_URI, values);

		for (EnContactBackUp.EnPhone phone : contact.getPhoneList())
			insertData(resolver, rawId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER,
					phone.phoneNo, Phone.TYPE, phoneTypeOf(phone.type));
		insertIf(resolver, rawId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, contact.getFax(),
				Phone.TYPE, Phone.TYPE_OTHER_FAX);
		insertIf(resolver, rawId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER,
				contact.getHomeFax(), Phone.TYPE, Phone.TYPE_FAX_HOME);
		insertIf(resolver, rawId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER,
				contact.getOfficeFax(), Phone.TYPE, Phone.TYPE_FAX_WORK);
		insertIf(resolver, rawId, Nickname.CONTENT_ITEM_TYPE, Nickname.NAME,
				contact.getNickName(), null, 0);
		insertIf(resolver, rawId, Event.CONTENT_ITEM_TYPE, Event.START_DATE,
				contact.getBirthday(), Event.TYPE, Event.TYPE_BIRTHDAY);
		insertIf(resolver, rawId, Note.CONTENT_ITEM_TYPE, Note.NOTE, contact.getNote(),
				null, 0);
		insertIf(resolver, rawId, Email.CONTENT_ITEM_TYPE, Email.ADDRESS,
				contact.getElecMailBox(), Email.TYPE, Email.TYPE_OTHER);
		insertIf(resolver, rawId, Email.CONTENT_ITEM_TYPE, Email.ADDRESS,
				contact.getHomeMailBox(), Email.TYPE, Email.TYPE_HOME);
		insertIf(resolver, rawId, Email.CONTENT_ITEM_TYPE, Email.ADDRESS,
				contact.getOfficeMailBox(), Email.TYPE, Email.TYPE_WORK);
		insertIf(resolver, rawId, Website.CONTENT_ITEM_TYPE, Website.URL,
				contact.getPersonWeb(), null, 0);

		if (contact.getQQNum() != null) {
			values = new ContentValues();
			values.put(Data.RAW_CONTACT_ID, rawId);
			values.put(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
			values.put(Im.DATA, contact.getQQNum());
			values.put(Im.PROTOCOL, Im.PROTOCOL_QQ);
			resolver.insert(Data.CONTENT_URI, values);
		}
		if (contact.getCompany() != null || contact.getPisition() != null) {
			values = new ContentValues();
			values.put(Data.RAW_CONTACT_ID, rawId);
			values.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
			values.put(Organization.COMPANY, contact.getCompany());
			values.put(Organization.TITLE, contact.getPisition());
			resolver.insert(Data.CONTENT_URI, values);
		}

		// Returns the aggregate contact id, or the raw id when that cannot be read.
		return contactIdOf(resolver, rawId);
	}

	private static void insertIf(ContentResolver resolver, long rawId, String mimeType,
			String column, String value, String typeColumn, int type) {
		if (value != null && value.length() > 0)
			insertData(resolver, rawId, mimeType, column, value, typeColumn, type);
	}

	/** 本机同名、且有该联系人第一个号码的联系人id，没有时为 -1 */
	private static long findContact(ContentResolver resolver, String name,
			EnContactBackUp contact) {
		// A contact without numbers matches the first contact of the same display name.
		String phone = contact.getPhoneList().isEmpty() ? null : normalizePhone(contact
				.getPhoneList().get(0).phoneNo);
		// Only contacts that have a number row can match.
		Cursor cursor = resolver.query(Phone.CONTENT_URI, new String[] {
				Phone.CONTACT_ID, Phone.NUMBER }, Phone.DISPLAY_NAME + "=?",
				new String[] { name }, null);
		try {
			while (cursor != null && cursor.moveToNext()) {
				if (phone == null || phone.equals(normalizePhone(cursor.getString(1))))
					return cursor.getLong(0);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return -1;
	}

	private static String esc(String value) {
		if (value == null)
			return "";
		// '%' is escaped first so the '%' of later escapes is not escaped again; unesc restores
		// '%' last. Example: "a,b%" becomes "a%2Cb%25".
		return value.replace("%", "%25").replace(",", "%2C").replace(";", "%3B")
				.replace("#", "%23").replace(":", "%3A");
	}

	private static String unesc(String field) {
		// An empty field becomes null, so an empty value comes back as null.
		if (field == null || field.length() == 0)
			return null;
		return field.replace("%3A", ":").replace("%23", "#").replace("%3B", ";")
				.replace("%2C", ",").replace("%25", "%");
	}

	/** 联系人列表转为记录串 */
	private static String toRecords(List<EnContactBackUp> contacts) {
		StringBuilder records = new StringBuilder();
		for (EnContactBackUp c : contacts) {
			// These 19 fields follow the full constructor's order. Each phone follows as
			// "type:number", so a contact with one mobile has 20 comma-separated fields.
			String[] fields = new String[] { c.getId(), c.getNickName(), c.getPrefix(),
					c.getFamilyName(), c.getGivenName(), c.getCenterName(), c.getSuffix(),
					c.getFax(), c.getHomeFax(), c.getOfficeFax(), c.getQQNum(), c.getBirthday(),
					c.getPisition(), c.getCompany(), c.getNote(), c.getElecMailBox(),
					c.getHomeMailBox(), c.getOfficeMailBox(), c.getPersonWeb() };
			if (records.length() > 0)
				records.append(';');
			for (int i = 0; i < fields.length; i++)
				records.append(i > 0 ? "," : "").append(esc(fields[i]));
			for (EnContactBackUp.EnPhone phone : c.getPhoneList())
				records.append(',').append(phone.type).append(':').append(esc(phone.phoneNo));
		}
		return records.toString();
	}

	private static EnContactBackUp fromRecord(String record) {
		// The limit -1 keeps trailing empty fields so positions hold. Fields missing at the end
		// become null.
		String[] f = record.split(",", -1);
		String[] v = new String[19];
		for (int i = 0; i < v.length; i++)
			v[i] = i < f.length ? unesc(f[i]) : null;
		EnContactBackUp c = new EnContactBackUp(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7],
				v[8], v[9], v[10], v[11], v[12], v[13], v[14], v[15], v[16], v[17], v[18]);
		// Fields after the 19th are phones. "1:123" gives type 1 and number "123". A field without
		// a colon, or with the colon first, is skipped, and a bad type becomes 0.
		for (int i = v.length; i < f.length; i++) {
			int colon = f[i].indexOf(':');
			if (colon > 0)
				c.addPhone(unesc(f[i].substring(colon + 1)), parseCount(f[i].substring(0, colon)));
		}
		return c;
	}
}
