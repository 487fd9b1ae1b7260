/*
 * Checks the phone-book layer against a stubbed contacts provider under Robolectric. Each test
 * installs the stub first. One test reads the stubbed contacts into the picker screen and drives
 * its search field. The other inserts a contact and matches typed numbers against it. The phone
 * book is read on another thread, so readPhoneBook polls the shared ContactManager.contactReadEnd
 * flag and then drains the main looper before any screen is built.
 */
package com.syribex.android.aconference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syribex.android.aconference.bll.ContactManager;
import com.syribex.android.aconference.entity.ConferenceConstant;
import com.syribex.android.aconference.entity.EnConferenceContact;
import com.syribex.android.aconference.entity.EnConferenceGroup;
import com.syribex.android.aconference.entity.acApplication;
import com.syribex.stub.StubContactsProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactManagerTest {

	/**
	 * The Robolectric application, cast to the app's own class and passed as context to every
	 * ContactManager call here.
	 */
	private acApplication app;

	@Before
	public void setUp() {
		app = (acApplication) RuntimeEnvironment.getApplication();
		// Installed before every test so that contact queries and inserts made by the code under
		// test reach the stub.
		StubContactsProvider.install();
	}

	/** Reads the phone book as the start does, and waits until it is read. */
	private void readPhoneBook() throws InterruptedException {
		ContactManager.refreshContactList(app);
		// Polls at most 200 times at 20 ms, about four seconds, before the assertion below fails
		// the test.
		for (int i = 0; i < 200 && !ContactManager.contactReadEnd; i++)
			Thread.sleep(20);
		assertTrue(ContactManager.contactReadEnd);
		// Idling the main looper runs anything the read posted there before the caller builds the
		// picker.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> names(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(((EnConferenceContact) adapter.getItem(i)).getName());
		return names;
	}

	private static List<String> search(EditText edit, ListView list, String text) {
		// Clearing first means each query is applied to an empty field, starting from the
		// unfiltered list.
		edit.setText("");
		edit.setText(text);
		// Idling the main looper before reading the adapter lets the filter's result reach the
		// list.
		shadowOf(Looper.getMainLooper()).idle();
		return names(list);
	}

	@Test
	public void pickerGroupsByLetterAndFindsByPinyinT9AndNumber() throws Exception {
		StubContactsProvider.addContact(app, "张三", "13800000001");
		StubContactsProvider.addContact(app, "李四", "139 0000 0002");
		StubContactsProvider.addContact(app, "王刚", "13700000003");
		StubContactsProvider.addContact(app, "Alice", "13600000004");
		StubContactsProvider.addContact(app, "Bob Smith", "13512345678");
		StubContactsProvider.addContact(app, "10086", "10086");
		readPhoneBook();

		// Reset before the picker starts, so no conference group from an earlier test carries
		// over.
		ConferenceConstant.newConference = new EnConferenceGroup();
		ActivityController<uiConferenceNew> picker = Robolectric.buildActivity(uiConferenceNew.class).setup();
		uiConferenceNew screen = picker.get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) screen.findViewById(R.id.lvContact);
		EditText edit = (EditText) screen.findViewById(R.id.edtAddSearch);

		// Each letter header row comes before its names. 李四 sorts under L by its pinyin initial.
		// The name starting with a digit falls under "#" at the end.
		assertEquals(Arrays.asList("A", "Alice", "B", "Bob Smith", "L", "李四", "W", "王刚", "Z", "张三", "#", "10086"),
				names(list));
		assertEquals(Arrays.asList("A", "B", "L", "W", "Z", "#"), LetterListView.letterList);
		// L is the fifth row, at index 4: A 0, Alice 1, B 2, Bob Smith 3, L 4.
		assertEquals(4, ContactManager.getSectionIndexByChar('L'));

		assertEquals(Arrays.asList("Z", "张三"), search(edit, list, "zs"));
		assertEquals(Arrays.asList("W", "王刚"), search(edit, list, "wangg"));
		assertEquals(Arrays.asList("L", "李四"), search(edit, list, "54"));
		assertEquals(Arrays.asList("B", "Bob Smith"), search(edit, list, "bs"));
		assertEquals(Arrays.asList("B", "Bob Smith"), search(edit, list, "1234"));
		assertEquals(Arrays.asList("L", "李四"), search(edit, list, "13900"));
		// An empty query brings back all twelve rows, headers included.
		assertEquals(12, search(edit, list, "").size());
		picker.destroy(); // its letter overlay goes with it, not in a later test
	}

	@Test
	public void insertedContactIsFoundByNumber() {
		// Inserts through ContactManager and returns the new contact's id, which is used next to
		// read the row back.
		long id = ContactManager.insertContact(app, "赵六", "13311112222");

		Cursor cursor = app.getContentResolver().query(ContentUris.withAppendedId(Contacts.CONTENT_URI, id),
				new String[] { Contacts.DISPLAY_NAME }, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("赵六", cursor.getString(0));
		cursor.close();

		EnConferenceContact typed = new EnConferenceContact();
		// The typed entry carries only its number, with a country-code prefix on the stored
		// 13311112222. A match returns true and replaces the name with the phone book's.
		typed.setName("+8613311112222");
		typed.setPhone("+8613311112222");
		assertTrue(ContactManager.CheckPhoneContactors(app, typed));
		assertEquals("赵六", typed.getName());

		EnConferenceContact stranger = new EnConferenceContact();
		stranger.setName("13344445555");
		stranger.setPhone("13344445555");
		// An unknown number gives false and leaves the name as typed.
		assertFalse(ContactManager.CheckPhoneContactors(app, stranger));
		assertEquals("13344445555", stranger.getName());
	}
}
