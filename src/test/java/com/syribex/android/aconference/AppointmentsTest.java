package com.syribex.android.aconference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.syribex.android.aconference.bll.ContactManager;
import com.syribex.android.aconference.bll.WSConference;
import com.syribex.android.aconference.userControl.DXWTRefreshListView;
import com.syribex.stub.ConferenceCentre.Conference;
import com.syribex.stub.StubContactsProvider;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/** Issue 11: 预约会议 lists the booked conferences; a booking can be reapplied at another time or cancelled. */
public class AppointmentsTest extends PhoneTest {

	/**
	 * Set by the booking helper and by the tests that launch the app directly; the helpers click
	 * on this screen.
	 */
	private Activity main;

	/** Through 寻呼会议: 张三 and 李四 booked for tomorrow at 10:30; back on the main grid. */
	private Conference bookTomorrow() {
		// The account gets a balance before the launch, so the start reads it with money on it.
		centre.setBalance(PHONE, 50, 0);
		StubContactsProvider.addContact(app, "张三", "13800000001");
		StubContactsProvider.addContact(app, "李四", "13900000002");
		main = launchRegistered();
		// The picker's pinyin search only finds contacts once the init has finished and the phone
		// book has been read. Clicking earlier finds nothing.
		waitFor("the init", () -> WSConference.getNetWorkStatus() == 3);
		waitFor("the phone book", () -> ContactManager.contactReadEnd);
		main.findViewById(R.id.btnItemNewConf).performClick();
		uiConferenceNew picker = next(main, uiConferenceNew.class);
		// "zs" and "ls" are the pinyin initials of 张三 and 李四. Each search adds its match, which
		// gives the booking two people.
		for (String who : new String[] { "zs", "ls" }) {
			((EditText) picker.findViewById(R.id.edtAddSearch)).setText(who);
			picker.findViewById(R.id.imgAddSearch).performClick();
		}
		picker.findViewById(R.id.btnVerify).performClick();
		uiConferenceNewSetting setting = next(picker, uiConferenceNewSetting.class);
		setTime(setting, tomorrowAt(10, 30));
		setting.findViewById(R.id.btnApplyConference).performClick();
		// The booking reaches the centre from another thread, so this polls the centre until it
		// holds the conference.
		waitFor("the booking", () -> !centre.conferences().isEmpty());
		// The main grid comes back to the front so that the next click lands on it.
		resume(main);
		return centre.conferences().get(0);
	}

	/**
	 * Seconds and milliseconds keep the current time's values. Called at 10:42:17, this gives
	 * tomorrow at 10:30:17, so compare with assertAbout rather than exact equality.
	 */
	private static Calendar tomorrowAt(int hour, int minute) {
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DAY_OF_MONTH, 1);
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, minute);
		return at;
	}

	/** The time row opens the time screen; its pickers set the time, its back button returns it. */
	private void setTime(Activity screen, Calendar at) {
		// The time screen is opened for a result. Robolectric does not deliver that result itself,
		// so receiveResult below hands it back.
		screen.findViewById(R.id.tabconfeDateTime).performClick();
		uiApplyConferenceInfo info = next(screen, uiApplyConferenceInfo.class);
		info.findViewById(R.id.tabChoiceDate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH and the picker both count months from 0, so the month passes across
		// unchanged.
		date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		info.findViewById(R.id.tabChoiceTime).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		info.findViewById(R.id.btnBack).performClick();
		shadowOf(screen).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		// The returned result is handled on the main looper; the screen is then resumed to show
		// it.
		idle(Duration.ZERO);
		resume(screen);
	}

	/** "预约会议" on the main grid, once the screen's own fetch from the centre shows the given rows. */
	private uiConferenceAppointSearch openAppointments(int rows) {
		// Only requests made after this count, so the GetConference sent while booking cannot
		// satisfy the wait.
		int asked = centre.soapLog().size();
		main.findViewById(R.id.btnItemAppointment).performClick();
		uiConferenceAppointSearch search = next(main, uiConferenceAppointSearch.class);
		waitFor("the fetch", () -> centre.soapLog().subList(asked, centre.soapLog().size()).toString().contains("GetConference")
				&& list(search).getAdapter().getCount() - 1 == rows // and the "more" footer
				&& shadowOf(search).getDialogById(0) == null); // the loading notice removed (Robolectric's
		return search; // removeDialog forgets the dialog without dismissing it)
	}

	/**
	 * The ListView sits two levels inside the refresh view listappoint.
	 */
	private static ListView list(Activity search) {
		return (ListView) ((ViewGroup) ((ViewGroup) search.findViewById(R.id.listappoint)).getChildAt(1)).getChildAt(0);
	}

	/** The row's name, people count and time as the list shows them. */
	private static String row(Activity search, int i) {
		ListView list = list(search);
		// A null convertView builds a fresh row from the adapter's current data, not the one last
		// drawn.
		View v = list.getAdapter().getView(i, null, list);
		// Name and count run together, e.g. "张三;李四(2人) " followed by the minute.
		return text(v, R.id.txtName) + text(v, R.id.txtPersonNumber) + " " + text(v, R.id.txtTime);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The minute the centre will call, as the list shows it. */
	private static String minute(Date start) {
		// Uses the JVM's default zone and drops the seconds, so a start of 10:30:17 reads "…
		// 10:30".
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(start);
	}

	private static void assertAbout(Calendar expected, Date actual) {
		// Passes when the difference is under 60000 ms either way, because tomorrowAt keeps the
		// current seconds.
		assertTrue(actual.toString(), Math.abs(actual.getTime() - expected.getTimeInMillis()) < 60000);
	}

	private AppointDetail openFirst(uiConferenceAppointSearch search) {
		ListView list = list(search);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AppointDetail detail = next(search, AppointDetail.class);
		idle(Duration.ofMillis(200)); // the people are shown a moment later
		return detail;
	}

	/** The people's names on the detail screen's person buttons. */
	private static List<String> names(View v, List<String> out) {
		// Walks the tree depth first, so names come out in layout order. A DeleteButtonCtrl's own
		// children are visited too.
		if (v instanceof DeleteButtonCtrl)
			out.add(((DeleteButtonCtrl) v).getText());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			names(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	/** The detail has closed: the list reads the phone's copy again. */
	private static void returned(AppointDetail detail, uiConferenceAppointSearch search) {
		assertTrue(detail.isFinishing());
		// Only the result code goes back; a null intent is passed. The idle lets the list reload
		// from the phone's copy.
		shadowOf(search).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
		idle(Duration.ZERO);
	}

	@Test
	public void aBookingForTomorrowIsListedAndCanBeReappliedAtAnotherTime() {
		Conference c = bookTomorrow();
		assertAbout(tomorrowAt(10, 30), c.start);
		uiConferenceAppointSearch search = openAppointments(1);
		assertEquals("张三;李四(2人) " + minute(c.start), row(search, 0));

		AppointDetail detail = openFirst(search);
		assertEquals(Arrays.asList("张三", "李四"), names(detail.findViewById(R.id.personLayout), new ArrayList<String>()));
		Calendar later = tomorrowAt(15, 45);
		setTime(detail, later);
		detail.findViewById(R.id.btnReApply).performClick();
		// The soap log fills from another thread, so this waits until the update request has been
		// sent.
		waitFor("the reapply", () -> centre.soapLog().toString().contains("UpdateAppointConfRegular"));
		waitFor("the notice", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && shadowOf(
				ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("您的预约已成功"));
		// The centre's conference moved to the new time, give or take a minute, and kept both
		// people.
		assertAbout(later, centre.conference(c.id).start);
		assertEquals(2, centre.conference(c.id).members.size());

		detail.findViewById(R.id.btnBack).performClick();
		returned(detail, search);
		// After returning, the row shows the new start minute, not the booked one.
		assertEquals("张三;李四(2人) " + minute(centre.conference(c.id).start), row(search, 0));
	}

	@Test
	public void cancellingRemovesTheBookingFromTheCentreAndTheList() {
		Conference c = bookTomorrow();
		uiConferenceAppointSearch search = openAppointments(1);
		AppointDetail detail = openFirst(search);
		detail.findViewById(R.id.btnCancleConference).performClick();
		waitFor("the cancel", () -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(centre.conference(c.id).cancelled);
		returned(detail, search);
		// Count minus the "more" footer is zero: the cancelled booking is gone from the list.
		assertEquals(0, list(search).getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, search.findViewById(R.id.NullGroup).getVisibility());
	}

	@Test
	public void withNoBookingTheScreenSaysSo() {
		main = launchRegistered();
		waitFor("the init", () -> WSConference.getNetWorkStatus() == 3);
		uiConferenceAppointSearch search = openAppointments(0);
		assertTrue(centre.soapLog().stream().anyMatch(m -> m.startsWith("GetConference " + PHONE) && m.endsWith("#3")));
		TextView none = search.findViewById(R.id.NullGroup);
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals("暂无预约会议", none.getText().toString());
	}

	/** Issue 50: the daemon's answer replaces the list's data only on the main thread, where the list reads it. */
	@Test
	public void theDaemonsAnswerReplacesTheRowsOnTheMainThread() throws InterruptedException {
		main = launchRegistered();
		waitFor("the init", () -> WSConference.getNetWorkStatus() == 3);
		uiConferenceAppointSearch search = openAppointments(0);
		// Taken after the first fetch; the daemon's answer must leave this instance in place until
		// the main looper runs.
		Object shown = uiConferenceAppointSearch.groupList;
		Thread daemon = new Thread(search.listener::completeRefreshAppointData);
		daemon.start();
		// The join guarantees the daemon has finished before the checks, so the first assertSame
		// cannot pass merely by running early.
		daemon.join();
		assertSame(shown, uiConferenceAppointSearch.groupList);
		idle(Duration.ZERO);
		// Only running the main looper replaces the data; this shows the answer was posted, not
		// applied on the daemon.
		assertNotSame(shown, uiConferenceAppointSearch.groupList);
	}

	/** A finger from near the list's top down to toY and up, with no wait between events. */
	private static void pull(View list, float toY) {
		// All three events go out at once. Their event times step by 100 ms, from y 10 down to
		// toY.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	/** Issue 36, find 19: a short pull while the list refreshes leaves that refresh to end and say so. */
	@Test
	public void aPullWhileTheListRefreshesLetsTheRefreshEnd() {
		main = launchRegistered();
		waitFor("the init", () -> WSConference.getNetWorkStatus() == 3);
		uiConferenceAppointSearch search = openAppointments(0);
		DXWTRefreshListView list = search.findViewById(R.id.listappoint);
		// At rest the list is scrolled by the header's height. A pull that ends here has to return
		// to this value.
		int hidden = list.getScrollY(); // the header's height: it sits above the list
		pull(list, 800); // far enough: the refresh starts
		pull(list, 10 + hidden); // half the header's height, before the centre answers
		waitFor("the refresh to end", () -> search.findViewById(R.id.pull_to_refresh_progress).getVisibility() != View.VISIBLE);
		// 600 ms leaves time for the header to scroll back after the refresh ends.
		idle(Duration.ofMillis(600));
		assertEquals(hidden, list.getScrollY());
		// The refresh that ended was the one the first pull started. With no new rows it reports
		// 0.
		assertEquals("您有0条数据更新", text(search.getWindow().getDecorView(), R.id.pull_to_refresh_notify_text));
	}
}
