/*
 * Runs the meeting room and its summary screen against the stub conference centre. Conferences are
 * started through the picker. The centre's call is simulated by setting the shadow telephony state
 * and broadcasting PHONE_STATE_CHANGED. Member rows are read by building fresh views from the
 * room's adapter, while member statuses, ended conferences and the SOAP and socket logs are
 * checked on the centre. The room talks to the centre from other threads, so each step waits for
 * its visible result. Finished screens are destroyed by hand through their Instrumentation, and
 * the main field keeps the launched main screen that answer finds the room from.
 */
package com.syribex.android.aconference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.bll.ContactManager;
import com.syribex.android.aconference.bll.MeetingRoom;
import com.syribex.android.aconference.bll.WSConference;
import com.syribex.android.aconference.entity.ConferenceConstant;
import com.syribex.stub.ConferenceCentre.Conference;
import com.syribex.stub.StubContactsProvider;

import dxwt.android.net.SocketHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Issue 9: the centre's call opens the meeting room; hang-up opens the summary, which saves new numbers.
 * Issue 20: the room mutes one, all and none through the centre, and hears a member hang up unasked.
 * Issue 26: the summary counts each member once, however many answers list the room.
 * Issue 35: with the app left, a declined centre call on a low balance and a later call out.
 * Issue 34: a command given while the centre's connection is down goes out when the room reconnects.
 */
public class MeetingRoomTest extends PhoneTest {

	/**
	 * A number not in the stub phone book, typed into the picker so the summary later offers to
	 * save it.
	 */
	private static final String NEW_NUMBER = "13700000005";
	/**
	 * Set by startConference, the low-balance test and roomWithTheNumberFieldTapped. answer looks
	 * for the room among the screens main starts.
	 */
	private Activity main;

	/** 张三 from the phone book and a typed number new to it, started now; the centre holds it. */
	private Conference startConference() {
		// A balance of 50 lets the conference start. The low-balance test skips this call.
		centre.setBalance(PHONE, 50, 0);
		StubContactsProvider.addContact(app, "张三", "13800000001");
		main = launchRegistered();
		// The network status and the SMS service number from the init must both be in before the
		// picker is used.
		waitFor("the init", () -> WSConference.getNetWorkStatus() == 3 && ConfigOperation.getSmsServiceNum().length() > 0);
		waitFor("the phone book", () -> ContactManager.contactReadEnd);
		main.findViewById(R.id.btnItemNewConf).performClick();
		uiConferenceNew picker = next(main, uiConferenceNew.class);
		// "zs" finds 张三 by pinyin initials, and the new number is taken as typed. The search
		// button adds each one.
		for (String search : new String[] { "zs", NEW_NUMBER }) {
			((EditText) picker.findViewById(R.id.edtAddSearch)).setText(search);
			picker.findViewById(R.id.imgAddSearch).performClick();
		}
		picker.findViewById(R.id.btnVerify).performClick();
		uiConferenceNewSetting setting = next(picker, uiConferenceNewSetting.class);
		setting.findViewById(R.id.btnConfeNow).performClick();
		// The setting screen's result code 3 marks the commit, after which the centre holds the
		// one conference.
		waitFor("the commit", () -> shadowOf(setting).getResultCode() == 3);
		return centre.conferences().get(0);
	}

	/** The phone's part of the centre's call: the call state, then the PHONE_STATE broadcast. */
	private void call(int state) {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The centre calls from the second of its comma-separated numbers: with "a,b" the phone
		// sees b ringing.
		shadowOf(tm).setCallState(state, centre.centreNumbers.split(",")[1]);
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, centre.centreNumbers.split(",")[1]);
		app.sendBroadcast(intent);
		// Idling lets the broadcast's effects run before the next call state is set.
		idle(Duration.ZERO);
	}

	/** Rings until the room knows the conference being held (if any), then answers. */
	private uiConferenceMeetingRoom answer(boolean held) {
		call(TelephonyManager.CALL_STATE_RINGING);
		// Waiting for ConferenceConstant.meeting makes the room open on the conference being held.
		// Passing false answers before any conference is known.
		if (held)
			waitFor("the conference's id", () -> ConferenceConstant.meeting != null);
		call(TelephonyManager.CALL_STATE_OFFHOOK);
		// Going off hook opens the room from the main screen.
		return next(main, uiConferenceMeetingRoom.class);
	}

	/** What the phone does to a finished screen. */
	private static void destroy(Activity screen) {
		((Instrumentation) ReflectionHelpers.getField(screen, "mInstrumentation")).callActivityOnDestroy(screen);
	}

	private static View row(uiConferenceMeetingRoom room, int position) {
		ListView list = room.findViewById(R.id.personList);
		// Building a view with no recycled row reflects the adapter's current data each time a row
		// is read.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theRoomListsMutesAndEndsThenTheSummarySavesTheNewNumber() {
		Conference held = startConference();
		uiConferenceMeetingRoom room = answer(true);
		ListView list = room.findViewById(R.id.personList);
		// Row 1, the typed number, counts as joined once its status reads 会议中.
		waitFor("the members' status", () -> list.getAdapter().getCount() == 2 && text(row(room, 1), R.id.txtStatus).equals("会议中"));
		assertEquals("张三", text(row(room, 0), R.id.txtName));
		assertEquals(NEW_NUMBER, text(row(room, 1), R.id.txtPhone));

		// Muting 张三 makes the centre store status 3 for his number.
		row(room, 0).findViewById(R.id.btnControlSpeak).performClick();
		waitFor("the mute", () -> "已禁言".equals(text(row(room, 0), R.id.txtStatus)));
		assertEquals(3, held.members.get("13800000001").status);
		Button all = room.findViewById(R.id.btnAllNotSpeak);
		idle(Duration.ZERO);
		// One member muted still leaves the button offering to mute everyone.
		assertEquals("one muted is not all", "全部禁言", all.getText().toString());
		all.performClick();
		waitFor("all muted", () -> "全部发言".equals(all.getText().toString()) && "已禁言".equals(text(row(room, 1), R.id.txtStatus)));
		// Mute all gives every member status 3 and flips the button. Pressing it again gives every
		// member status 1.
		assertTrue(held.members.values().stream().allMatch(m -> m.status == 3));
		all.performClick();
		waitFor("all speaking", () -> "全部禁言".equals(all.getText().toString()) && "会议中".equals(text(row(room, 0), R.id.txtStatus)));
		assertTrue(held.members.values().stream().allMatch(m -> m.status == 1));
		for (String status : new String[] { "已禁言", "会议中" }) { // two more answers that list the room
			row(room, 0).findViewById(R.id.btnControlSpeak).performClick();
			waitFor(status, () -> status.equals(text(row(room, 0), R.id.txtStatus)));
		}

		centre.memberChanged(held, NEW_NUMBER, 4); // the new number hangs up; the app asks nothing
		// The room learns of the hang-up from the centre alone.
		waitFor("the hang-up", () -> "已离开".equals(text(row(room, 1), R.id.txtStatus)));

		room.findViewById(R.id.btnFinishConfe).performClick();
		// Ending sets the centre's end record and finishes the room, which is then destroyed as
		// the system would do.
		waitFor("the end", () -> room.isFinishing());
		assertNotNull(held.ended);
		destroy(room);

		// The phone going idle after the call opens the summary from main.
		call(TelephonyManager.CALL_STATE_IDLE);
		uiWriteparticipantToContact2 summary = next(main, uiWriteparticipantToContact2.class);
		// The cost text carries the end notice and the member count: the host plus two members,
		// each counted once.
		String costs = ((TextView) summary.findViewById(R.id.costInformation)).getText().toString();
		assertTrue(costs.contains("本次会议已结束"));
		assertTrue("two joined, with the host: " + costs, costs.contains("会议人数:  3  人")); // issue 26: each answer lists the room
		// The first save row holds the number new to the phone book.
		AndContentName newNumber = summary.findViewById(R.id.andContentName1);
		assertEquals(View.VISIBLE, newNumber.getVisibility());
		assertEquals(NEW_NUMBER, newNumber.getPoneText());
		// Adding the number reveals a name field. The typed name is attached, and OK writes the
		// contact.
		newNumber.findViewById(R.id.btnAddPhone).performClick();
		((EditText) newNumber.findViewById(R.id.editName)).setText("王五");
		newNumber.findViewById(R.id.btnAddName).performClick();
		summary.findViewById(R.id.participantTelOk).performClick();
		// Saving rereads the phone book, so waiting for that read ensures the write is done before
		// the query.
		waitFor("the phone book", () -> ContactManager.contactReadEnd);
		try (Cursor c = app.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME },
				Phone.NUMBER + "=?", new String[] { NEW_NUMBER }, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("王五", c.getString(0));
		}
	}

	private long balanceChecks() {
		// Each balance check shows in the centre's SOAP log as a request starting with FeeRemain.
		return centre.soapLog().stream().filter(s -> s.startsWith("FeeRemain")).count();
	}

	@Test
	public void afterTheAppIsLeftADeclinedCentreCallAndACallOutOpenNothing() throws Exception {
		main = launchRegistered(); // no money: the balance is low
		// Waits for a first balance check and for the centre numbers, so that the later ring is
		// recognised as the centre's call.
		waitFor("the balance", () -> balanceChecks() > 0 && ConferenceConstant.meetingCenterNum[0].equals(centre.centreNumbers.split(",")[0]));
		// Back asks before leaving. Accepting and then destroying main leaves the app running with
		// no screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		destroy(main);
		DeamonThread deamon = DeamonThread.getDeamonThread();
		// The count before the call, so only the check the declined call triggers is awaited.
		long checks = balanceChecks();
		call(TelephonyManager.CALL_STATE_RINGING);
		call(TelephonyManager.CALL_STATE_IDLE); // declined: the app checks the balance, with no screen to warn on
		waitFor("the balance check", () -> balanceChecks() > checks);
		// join waits at most a second. The thread must still be running afterwards.
		deamon.join(1000);
		assertTrue("the app's thread lives on", deamon.isAlive());

		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Off hook with no ring and no incoming number is the user calling out. No meeting starts
		// and no screen opens.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK); // the user calls out
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		idle(Duration.ZERO);
		assertFalse(DeamonThread.isMeeting());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aMuteGivenWhileTheCentreIsAwayIsSentWhenTheRoomReconnects() throws Exception {
		Conference held = startConference();
		uiConferenceMeetingRoom room = answer(true);
		waitFor("the members' status", () -> ((ListView) room.findViewById(R.id.personList)).getAdapter().getCount() == 2
				&& "会议中".equals(text(row(room, 0), R.id.txtStatus)));
		// The room's socket is read by reflection so the test can watch it drop.
		SocketHelper socket = ReflectionHelpers.getField(MeetingRoom.sharedInstance, "socketHelper");
		centre.stop(); // the connection drops
		// Tapping only after the room sees the drop ensures the mute is given while the connection
		// is down.
		waitFor("the room to see it", () -> !socket.isConnected());
		row(room, 0).findViewById(R.id.btnControlSpeak).performClick();
		centre.start();
		// After the centre restarts, the held mute reaches it and the row shows it.
		waitFor("the mute", () -> "已禁言".equals(text(row(room, 0), R.id.txtStatus)));
		assertEquals(3, held.members.get("13800000001").status);
		destroy(room);
	}

	/** A room answered before the conference is known, with the field for a typed number tapped. */
	private uiConferenceMeetingRoom roomWithTheNumberFieldTapped() {
		main = launchRegistered();
		// The centre numbers must be known for the ring to count as the centre's call.
		waitFor("the centre numbers", () -> ConferenceConstant.meetingCenterNum[0].equals(centre.centreNumbers.split(",")[0]));
		// false means the room opens before any conference is known.
		uiConferenceMeetingRoom room = answer(false);
		shadowOf(room).setCurrentFocus(room.findViewById(R.id.edtAddSearch)); // the user taps the field to type
		return room;
	}

	@Test
	public void anEmptyOrMalformedTypedNumberIsNotCalled() {
		uiConferenceMeetingRoom room = roomWithTheNumberFieldTapped();
		EditText number = room.findViewById(R.id.edtAddSearch);
		number.setText("");
		room.findViewById(R.id.imgBtnCall).performClick();
		assertEquals("请输入电话号码...", ShadowToast.getTextOfLatestToast());
		// Seven digits, rejected as the wrong format.
		number.setText("1380013");
		room.findViewById(R.id.imgBtnCall).performClick();
		assertEquals("您输入的号码格式不正确,请重新输入...", ShadowToast.getTextOfLatestToast());
		// Neither attempt adds a row.
		assertEquals(0, ((ListView) room.findViewById(R.id.personList)).getAdapter().getCount());
		idle(Duration.ofMillis(500));
		// After half a second, no socket message containing "O":3 has reached the centre.
		assertTrue(centre.socketLog().stream().noneMatch(s -> s.contains("\"O\":3")));
		destroy(room);
	}

	@Test
	public void aTypedNumberIsDeletedBeforeTheConferenceIsKnownAndBackAsksFirst() {
		uiConferenceMeetingRoom room = roomWithTheNumberFieldTapped();
		EditText number = room.findViewById(R.id.edtAddSearch);
		number.setText(NEW_NUMBER);
		room.findViewById(R.id.imgBtnCall).performClick();
		ListView list = room.findViewById(R.id.personList);
		// The typed number is listed at once, even though the conference is not yet known.
		assertEquals(1, list.getAdapter().getCount());
		row(room, 0).findViewById(R.id.imgBtnDel).performClick();
		// Deleting asks first; accepting the dialog removes the row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(Duration.ZERO);
		assertEquals(0, list.getAdapter().getCount());

		// A full back press, key down then key up.
		room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(Duration.ZERO);
		assertFalse("Back only asks", room.isFinishing());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Back shows this question. Accepting it finishes the room.
		assertEquals("确定要退出会议室？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(Duration.ZERO);
		assertTrue(room.isFinishing());
		destroy(room);
	}
}
