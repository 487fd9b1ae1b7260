package com.syribex.android.aconference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.bll.ContactManager;
import com.syribex.android.aconference.bll.WSConference;
import com.syribex.android.aconference.entity.EnConferenceContact;
import com.syribex.stub.ConferenceCentre.Conference;
import com.syribex.stub.StubContactsProvider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** Issue 8: a new conference from the phone book to "start now", a booking, or submission by SMS. */
public class NewConferenceTest extends PhoneTest {

	private Activity main;

	/** Registered with money, a phone book of Chinese and Latin names; "寻呼会议" on the main grid. */
	private uiConferenceNew openPicker() {
		// Chinese names are searched by pinyin initials or T9 keys, the Latin one by its initials.
		StubContactsProvider.addContact(app, "张三", "13800000001");
		StubContactsProvider.addContact(app, "李四", "13900000002");
		StubContactsProvider.addContact(app, "Bob Smith", "13512345678");
		// Gives the account the money the picker needs.
		centre.setBalance(PHONE, 50, 0);
		main = launchRegistered();
		// Both the network status and the SMS service number come from the init, which runs on the
		// app's own threads.
		waitFor("the init", () -> WSConference.getNetWorkStatus() == 3 && ConfigOperation.getSmsServiceNum().length() > 0);
		// The phone book is read on its own thread; searching before it ends finds nothing.
		waitFor("the phone book", () -> ContactManager.contactReadEnd);
		main.findViewById(R.id.btnItemNewConf).performClick();
		// Robolectric does not pause a screen when it starts another, so the phone's part is done
		// by hand.
		pause(main);
		return next(main, uiConferenceNew.class);
	}

	/** Types a search (or a number) and presses the add button beside it. */
	private static void pick(uiConferenceNew picker, String search) {
		((EditText) picker.findViewById(R.id.edtAddSearch)).setText(search);
		picker.findViewById(R.id.imgAddSearch).performClick();
		idle(Duration.ZERO);
	}

	/** Picks 张三 by pinyin and Bob Smith by initials, confirms: the settings screen. */
	private uiConferenceNewSetting pickTwo() {
		uiConferenceNew picker = openPicker();
		pick(picker, "zs");
		pick(picker, "bs");
		assertTrue(picker.findViewById(R.id.btnVerify).isEnabled());
		picker.findViewById(R.id.btnVerify).performClick();
		uiConferenceNewSetting setting = next(picker, uiConferenceNewSetting.class);
		pause(picker); // covered by the settings screen, with no view of its own focused
		idle(Duration.ofMillis(200));
		assertEquals("张三;Bob Smith", text(setting, R.id.edtConfeName));
		return setting;
	}

	/** On the time screen: the date and time pickers set an hour from now. */
	private static Calendar anHourAhead(uiApplyConferenceInfo info) {
		Calendar at = Calendar.getInstance();
		// An hour ahead can fall on the next day, so both the date and the time pickers are set.
		at.add(Calendar.HOUR_OF_DAY, 1);
		info.findViewById(R.id.tabChoiceDate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH counts from 0, as the date picker's month does.
		date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(Duration.ZERO);
		info.findViewById(R.id.tabChoiceTime).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(Duration.ZERO);
		return at;
	}

	/** Leaves the time screen with its back button; the settings screen gets the chosen time. */
	private static void back(uiApplyConferenceInfo info, uiConferenceNewSetting setting) {
		info.findViewById(R.id.btnBack).performClick();
		// Robolectric delivers no result by itself: the code and intent the time screen set are
		// handed to the settings screen's onActivityResult.
		shadowOf(setting).receiveResult(info.getIntent(), shadowOf(info).getResultCode(),
				shadowOf(info).getResultIntent());
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Waits for the dialog in front to show the message. */
	private static AlertDialog dialogSaying(String message) {
		waitFor("the dialog " + message, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// startsWith, because the message may carry more after these words.
			return d != null && d.isShowing() && shadowOf(d).getMessage().toString().startsWith(message);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The last SMS the phone sent (the radio keeps it from test to test). */
	private static TextSmsParams sms() {
		// The last sent message can be left from an earlier test, so callers check its address,
		// not only that it is there.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	private Conference booked() {
		waitFor("the booking", () -> !centre.conferences().isEmpty());
		Conference c = centre.conferences().get(0);
		// The members in picking order, 张三 then Bob Smith; this relies on the map keeping
		// insertion order.
		assertEquals(Arrays.asList("13800000001", "13512345678"), new ArrayList<String>(c.members.keySet()));
		return c;
	}

	@Test
	public void startNowHoldsTheConferenceAndTheRecordsShowTheGroup() {
		uiConferenceNewSetting setting = pickTwo();
		setting.findViewById(R.id.btnConfeNow).performClick();
		String success = setting.getString(R.string.strConfeCommitSuccess);
		waitFor("the commit", () -> shadowOf(setting).getResultCode() == 3); // the new conference is done
		assertEquals(success, ShadowToast.getTextOfLatestToast());
		Conference held = booked();
		// Start now reaches the centre with no delay.
		assertEquals(0, held.delay);
		assertEquals("张三;Bob Smith", held.name);
		assertEquals(success, text(setting, R.id.txtappoint));

		setting.findViewById(R.id.btnBack).performClick();
		resume(main);
		main.findViewById(R.id.btnItemConfRecord).performClick();
		uiConferenceMain3 records = next(main, uiConferenceMain3.class);
		ListView list = records.findViewById(R.id.lvConferenceHistory);
		assertEquals(1, list.getAdapter().getCount());
		TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.textName);
		assertEquals("张三;Bob Smith", name.getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aBookingAnHourAheadReachesTheCentreWithItsDelay() {
		uiConferenceNewSetting setting = pickTwo();
		assertRowsFit(setting);
		setting.findViewById(R.id.tabconfeDateTime).performClick();
		uiApplyConferenceInfo info = next(setting, uiApplyConferenceInfo.class);
		assertRowsFit(info);
		anHourAhead(info);
		back(info, setting);
		setting.findViewById(R.id.btnApplyConference).performClick();
		Conference c = booked();
		// The delay is in seconds; the pickers set only hour and minute, and time passes before
		// the submit, so it lies within 120 s of 3600.
		assertTrue("delay " + c.delay, Math.abs(c.delay - 3600) <= 120); // the pickers set the minute
		dialogSaying("您的预约已成功");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aWeeklyRepeatReachesTheCentreWithItsDaysAndTime() {
		uiConferenceNewSetting setting = pickTwo();
		setting.findViewById(R.id.tabConfeSmsNotify).performClick(); // the people get an SMS notice
		uiApplyConferenceInfo info = repeatOnMondayAndWednesday(setting);
		assertEquals("每周 一 三 重复", text(info, R.id.txtReConfeWeek));
		assertRowsFit(info);
		Calendar at = anHourAhead(info);
		back(info, setting);
		setting.findViewById(R.id.btnApplyConference).performClick();
		Conference c = booked();
		assertEquals(2, c.appointType);
		// Item positions 1 and 3 of the week dialog, 一 and 三, reach the centre as "1、3".
		assertEquals("1、3", c.date);
		assertEquals(String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)), c.time);

		dialogSaying("您的预约已成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(Duration.ZERO);
		// Each picked person gets a notice, so the last one sent goes to the last picked.
		assertEquals("13512345678", sms().getDestinationAddress()); // the last of the two
		assertTrue(sms().getText(), sms().getText().contains("每周的星期一 三"));
	}

	/** The time screen opened from the settings screen, its repeat shown and set to 一 and 三 of each week. */
	private uiApplyConferenceInfo repeatOnMondayAndWednesday(uiConferenceNewSetting setting) {
		setting.findViewById(R.id.tabconfeDateTime).performClick();
		uiApplyConferenceInfo info = next(setting, uiApplyConferenceInfo.class);
		info.findViewById(R.id.tabTerminalConfe).performClick();
		info.findViewById(R.id.tabReConfeWeek).performClick();
		AlertDialog week = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(week).clickOnItem(1);
		shadowOf(week).clickOnItem(3);
		week.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(Duration.ZERO);
		return info;
	}

	@Test
	public void aWeeklyRepeatTakenBackLetsTheTimeScreenOpenAgain() {
		uiConferenceNewSetting setting = pickTwo();
		uiApplyConferenceInfo info = repeatOnMondayAndWednesday(setting);
		// A second click on the same tab turns the repeat off; the time screen opened again must
		// show no repeat row and no week text.
		info.findViewById(R.id.tabTerminalConfe).performClick(); // no repeat after all
		back(info, setting);
		setting.findViewById(R.id.tabconfeDateTime).performClick();
		uiApplyConferenceInfo again = next(setting, uiApplyConferenceInfo.class);
		assertFalse(again.findViewById(R.id.tabReConfeWeek).isShown());
		assertEquals("", text(again, R.id.txtReConfeWeek));
	}

	@Test
	public void withoutNetworkTheConferenceIsSubmittedBySms() throws Exception {
		uiConferenceNewSetting setting = pickTwo();
		networkUp(false);
		waitFor("the network to go", () -> WSConference.getNetWorkStatus() != 3);
		setting.findViewById(R.id.btnConfeNow).performClick();
		dialogSaying(setting.getString(R.string.strSmsCommit)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The SMS goes to the centre's SMS number; the address check keeps a message from an
		// earlier test from passing.
		waitFor("the SMS", () -> sms() != null && centre.smsNumber.equals(sms().getDestinationAddress()));
		TextSmsParams sms = sms();
		assertEquals("13800000001，13512345678", sms.getText());
		// Robolectric reports no sending; firing the sent intent with RESULT_OK is what makes the
		// app show its success toast.
		sms.getSentIntent().send(Activity.RESULT_OK);
		idle(Duration.ZERO);
		assertEquals(setting.getString(R.string.strConfeCommitSuccess), ShadowToast.getTextOfLatestToast());
		// Nothing reached the centre over the network.
		assertTrue(centre.conferences().isEmpty());
	}

	@Test
	public void nobodyOrASixthPersonCommitsNothing() {
		uiConferenceNew picker = openPicker();
		assertFalse(picker.findViewById(R.id.btnVerify).isEnabled()); // nobody picked: no confirming
		pick(picker, "zs");
		pick(picker, "bs");
		pick(picker, "54"); // 李四 by T9
		pick(picker, "13700000005");
		pick(picker, "13700000006");
		// The sixth person: a toast says the maximum is reached.
		pick(picker, "13700000007");
		assertEquals(picker.getString(R.string.strNotifyMaxMembers), ShadowToast.getTextOfLatestToast());
		LinearLayout names = picker.findViewById(R.id.nameLayout);
		// The fifth name shown is the last one taken, so the sixth was not added.
		assertEquals("13700000006", ((TextView) names.getChildAt(4)).getText().toString());
		// Nothing was booked at the centre.
		assertFalse(centre.soapLog().toString().contains("AppointConf"));
	}

	/** Issue 36, find 22: a T9 search shortened by one key finds what the shorter keys spell. */
	@Test
	public void aShortenedT9SearchFindsWhatTheShorterKeysSpell() {
		uiConferenceNew picker = openPicker();
		EditText search = picker.findViewById(R.id.edtAddSearch);
		search.setText("54"); // 李四: l-i
		// Each setText runs the search again; going from two keys to one must widen the results,
		// not keep the old ones.
		search.setText("5"); // 李四: l, and Bob Smith: 135...
		ListView list = picker.findViewById(R.id.lvContact);
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((EnConferenceContact) list.getAdapter().getItem(i)).getName());
		// The letter heads B and L come before their contacts.
		assertEquals(Arrays.asList("B", "Bob Smith", "L", "李四"), rows);
	}

	/** Issue 36, find 5: a finger moved onto the index bar's last letter jumps there, and lifting it ends the touch. */
	@Test
	public void theIndexBarsLastLetterCanBeTouchedAndReleased() {
		uiConferenceNew picker = openPicker();
		LetterListView letters = picker.findViewById(R.id.lvLetter);
		View screen = picker.getWindow().getDecorView(); // the phone draws the screen; the bar lays out B, L, Z as it draws
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		TextView overlay = ReflectionHelpers.getField(letters, "overlay");
		// The bar's last pixel row; getHeight() itself would lie below the bar.
		float last = letters.getHeight() - 1;
		long t = SystemClock.uptimeMillis();
		// Touch down at x 15, inside the bar, at its middle, which falls on 李.
		letters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 15, letters.getHeight() / 2f, 0));
		assertEquals("李", overlay.getText().toString());
		letters.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 15, last, 0));
		assertEquals("张", overlay.getText().toString());
		letters.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 15, last, 0));
		assertFalse(letters.isTouchDown);
		// Lifting the finger leaves no letter chosen.
		assertEquals(-1, letters.choose);
	}
}
