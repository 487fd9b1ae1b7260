/*
 * Drives the conference records and the bills list end to end against the stub conference centre
 * kept by the PhoneTest base. Each test calls open first, to fund the account, seed three contacts
 * and reach the registered main grid. start then walks the new-conference picker and its settings
 * screen, and startNow presses the start button and returns the conference the centre recorded.
 * The tests then compare three things that must agree: the visible list rows, the groups saved in
 * the local database and the centre's conferences.
 */
package com.syribex.android.aconference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.bll.ContactManager;
import com.syribex.android.aconference.bll.WSConference;
import com.syribex.android.aconference.db.ConferenceDao;
import com.syribex.android.aconference.entity.EnConferenceGroup;
import com.syribex.android.aconference.userControl.DXWTRefreshListView;
import com.syribex.stub.ConferenceCentre.Conference;
import com.syribex.stub.StubContactsProvider;

import android.app.Activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/** Issue 10: the conference records (view, convene again, batch delete) and the bills list. */
public class RecordsBillsTest extends PhoneTest {

	private Activity main;

	/** Registered, with money and a phone book: the main grid. */
	private void open() {
		// The contacts seeded below are the only ones the searches in start can pick from.
		centre.setBalance(PHONE, 50, 0);
		StubContactsProvider.addContact(app, "张三", "13800000001");
		StubContactsProvider.addContact(app, "李四", "13900000002");
		StubContactsProvider.addContact(app, "王五", "13700000003");
		main = launchRegistered();
		// The condition waits for the network status to reach 3 and for the init to store an SMS
		// service number. It then waits for the phone book to be read, so the picker's searches
		// have contacts to find.
		waitFor("the init", () -> WSConference.getNetWorkStatus() == 3 && ConfigOperation.getSmsServiceNum().length() > 0);
		waitFor("the phone book", () -> ContactManager.contactReadEnd);
	}

	/** "寻呼会议": picks whom each search finds, starts now, and comes back to the main grid. */
	private Conference start(String... searches) {
		main.findViewById(R.id.btnItemNewConf).performClick();
		// The picker covers the main grid, so the grid is paused here and resumed at the end, as
		// the real lifecycle would do.
		pause(main);
		uiConferenceNew picker = next(main, uiConferenceNew.class);
		for (String search : searches) {
			((EditText) picker.findViewById(R.id.edtAddSearch)).setText(search);
			picker.findViewById(R.id.imgAddSearch).performClick();
			// Lets the work the search click posts run before the next search text replaces this
			// one.
			idle(Duration.ZERO);
		}
		picker.findViewById(R.id.btnVerify).performClick();
		uiConferenceNewSetting setting = next(picker, uiConferenceNewSetting.class);
		Conference held = startNow(setting);
		// Back on the settings screen returns to the main grid, which the resume below brings into
		// view again.
		setting.findViewById(R.id.btnBack).performClick();
		resume(main);
		return held;
	}

	/** "立即召开" on the settings screen; waits until the conference is set up and saved. */
	private Conference startNow(uiConferenceNewSetting setting) {
		// The new conference is expected at index before. With one earlier conference, the size
		// goes from 1 to 2 and get(1) is the new one.
		int before = centre.conferences().size();
		idle(Duration.ofMillis(200));
		setting.findViewById(R.id.btnConfeNow).performClick();
		// The settings screen sets a result other than RESULT_CANCELED when the start is
		// committed. Waiting on that, rather than on a fixed delay, keeps the size check below
		// from racing the save.
		waitFor("the commit", () -> shadowOf(setting).getResultCode() != Activity.RESULT_CANCELED);
		assertEquals(before + 1, centre.conferences().size());
		return centre.conferences().get(before);
	}

	private uiConferenceMain3 records() {
		main.findViewById(R.id.btnItemConfRecord).performClick();
		return next(main, uiConferenceMain3.class);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A finger from (x, y) to (x, toY) and up. */
	private static void drag(View view, float x, float y, float toY) {
		// DOWN, an optional MOVE and UP share one down time, 100 ms apart. When toY equals y no
		// MOVE is sent, so the gesture is a plain tap.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		if (toY != y)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, toY, 0));
		idle(Duration.ZERO);
	}

	private static void tap(View row) {
		// Taps the middle of the row by dragging to the same point, which sends no MOVE.
		drag(row, row.getWidth() / 2f, row.getHeight() / 2f, row.getHeight() / 2f);
	}

	/**
	 * Reads only the children the list has laid out, not the adapter, so the result is the rows a
	 * user can see.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(text(list.getChildAt(i), R.id.textName));
		return names;
	}

	private List<String> savedGroups() {
		// Reads the saved groups straight from the local database, then closes the DAO with
		// onDestory before returning.
		ConferenceDao db = new ConferenceDao(app);
		List<String> names = new ArrayList<String>();
		for (EnConferenceGroup group : db.findAllGroup())
			names.add(group.getG_name());
		db.onDestory();
		return names;
	}

	@Test
	public void aStartedConferenceIsListedShowsItsPeopleAndConvenesAgain() {
		open();
		Conference first = start("zs", "ls");
		uiConferenceMain3 records = records();
		ListView list = records.findViewById(R.id.lvConferenceHistory);
		// The group's name is its members joined by ";" in the order they were picked.
		assertEquals(List.of("张三;李四"), names(list));
		assertEquals(View.GONE, records.findViewById(R.id.NullGroup).getVisibility());

		tap(list.getChildAt(0));
		uiConferenceDetail2 detail = next(records, uiConferenceDetail2.class);
		ViewGroup people = detail.findViewById(R.id.layout);
		assertEquals(2, people.getChildCount());
		assertEquals("李四", text(people.getChildAt(1), R.id.textName));
		// A width above zero shows the name was laid out, not only set on the view.
		assertTrue(people.getChildAt(1).findViewById(R.id.textName).getWidth() > 0);
		assertEquals("13900000002", text(people.getChildAt(1), R.id.textNum));

		detail.findViewById(R.id.btnNew).performClick();
		uiConferenceNewSetting setting = next(detail, uiConferenceNewSetting.class);
		assertEquals("张三;李四", ((EditText) setting.findViewById(R.id.edtConfeName)).getText().toString());
		Conference again = startNow(setting);
		// Member keys are compared as lists, so the second conference must keep the first one's
		// order.
		assertEquals(new ArrayList<String>(first.members.keySet()), new ArrayList<String>(again.members.keySet()));
		assertEquals("张三;李四", again.name);
		// Two conferences were held, but only one group is saved.
		assertEquals(List.of("张三;李四"), savedGroups()); // the same group, held twice
	}

	@Test
	public void batchDeleteRemovesTheChosenGroups() {
		open();
		start("zs", "ls");
		start("ww", "ls");
		uiConferenceMain3 records = records();
		ListView list = records.findViewById(R.id.lvConferenceHistory);
		assertEquals(2, list.getChildCount());
		// Entering batch mode shows the delete bar. Its button stays disabled until a row is
		// chosen.
		shadowOf(records).clickMenuItem(R.id.deletebatch);
		idle(Duration.ZERO);
		View delete = records.findViewById(R.id.deletebatch);
		assertEquals(View.VISIBLE, records.findViewById(R.id.deletlayout).getVisibility());
		assertFalse(delete.isEnabled());

		// The chosen name is read before the tap, because the row is gone after the delete.
		String chosen = text(list.getChildAt(1), R.id.textName);
		tap(list.getChildAt(1));
		assertTrue(delete.isEnabled());
		delete.performClick();
		idle(Duration.ZERO);
		List<String> left = names(list);
		assertEquals(1, left.size());
		assertFalse(left.contains(chosen));
		// The remaining row and the database must hold the same single group.
		assertEquals(left, savedGroups());
		assertEquals(View.GONE, records.findViewById(R.id.deletlayout).getVisibility());
	}

	@Test
	public void theBillsListShowsTheConferenceAndPullingFetchesANewerOne() {
		open();
		Conference first = start("zs", "ls");
		first.start = new Date(first.start.getTime() - 60000); // held a minute before the second one
		centre.endConference(first.id, 150); // 3 billed minutes for 2 people at 0.20
		Conference second = start("ww", "ls");
		main.findViewById(R.id.btnItemCharge).performClick();
		AccountManager account = next(main, AccountManager.class);
		account.findViewById(R.id.btncheckInfo).performClick();
		uiConferenceCallHistory bills = next(account, uiConferenceCallHistory.class);
		DXWTRefreshListView pull = bills.findViewById(R.id.usalist);
		// The pull-to-refresh view keeps its inner list in a private field, read here by
		// reflection.
		ListView list = ReflectionHelpers.getField(pull, "listView");

		// Dragging down from y 10 to 800 is the pull that triggers a fetch.
		drag(pull, 50, 10, 800);
		waitFor("the bills", () -> list.getAdapter().getCount() == 2); // one bill and "more"
		View bill = list.getAdapter().getView(0, null, list);
		assertEquals("张三;李四", text(bill, R.id.txtName));
		// 150 seconds is billed as 3 minutes. At 0.20 for each of 2 people, that gives 3 × 2 ×
		// 0.20 = 1.20, shown below.
		assertEquals("会议计费时长：3分钟", text(bill, R.id.txtTime));
		assertEquals("通话费用：1.20元", text(bill, R.id.txtCost));
		assertEquals(View.GONE, bills.findViewById(R.id.NullGroup).getVisibility());

		centre.endConference(second.id, 30);
		drag(pull, 50, 10, 800);
		// Three rows now: the newer bill, the older one and "more". Row 0 is the newest.
		waitFor("the newer bill", () -> list.getAdapter().getCount() == 3);
		bill = list.getAdapter().getView(0, null, list);
		assertEquals("王五;李四", text(bill, R.id.txtName));
		// 30 seconds bills as 1 minute, so 1 × 2 people × 0.20 = 0.40.
		assertEquals("通话费用：0.40元", text(bill, R.id.txtCost));
	}

	@Test
	public void withNoGroupTheRecordsSayNothingIsSavedAndBatchDeleteStaysOff() {
		open();
		uiConferenceMain3 records = records();
		assertEquals(View.VISIBLE, records.findViewById(R.id.NullGroup).getVisibility());
		// Without any group the adapter is empty, and the empty notice is shown instead.
		assertEquals(0, ((ListView) records.findViewById(R.id.lvConferenceHistory)).getAdapter().getCount());
		shadowOf(records).clickMenuItem(R.id.deletebatch);
		idle(Duration.ZERO);
		assertEquals(View.VISIBLE, records.findViewById(R.id.deletlayout).getVisibility());
		assertFalse(records.findViewById(R.id.deletebatch).isEnabled());
	}
}
