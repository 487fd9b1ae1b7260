/*
 * Checks the "更多服务" screens (account settings, call settings and the contact backup) against the
 * stub centre. more launches a registered app, opens the more screen and the chosen row, and
 * returns whichever activity that row started. type imitates focusing and typing. waitForToast and
 * sent read the latest toast and the centre's SOAP log. The tests confirm that saved profile
 * fields reach the centre's account, that bad input sends nothing, that a new redial interval
 * travels with the next conference, and that backup and restore bring deleted contacts back.
 */
package com.syribex.android.aconference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;

import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syribex.android.aconference.bll.WSConference;
import com.syribex.android.aconference.entity.EnConferenceContact;
import com.syribex.stub.StubContactsProvider;

/** Issue 16: "更多服务" — account settings, call settings and the contact backup. */
public class SettingsBackupTest extends PhoneTest {

	/** Registered; "更多服务" on the main grid, then the row given. */
	private Activity more(int row) {
		Activity main = launchRegistered();
		main.findViewById(R.id.btnItemConfig).performClick();
		Activity more = next(main, uiConferenceMore.class);
		more.findViewById(row).performClick();
		// Returned as a plain Activity, so the same helper serves every row whatever screen it
		// opens.
		return next(more);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** What a user does: taps the field (Robolectric keeps the screen's focus only when told) and types. */
	private static void type(Activity screen, int id, String text) {
		EditText field = (EditText) screen.findViewById(id);
		field.requestFocus();
		shadowOf(screen).setCurrentFocus(field);
		field.setText(text);
	}

	private void waitForToast(int id) {
		// The resource is resolved to its text first, since the toast is compared as text.
		String text = app.getString(id);
		waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private boolean sent(String method) {
		// Matching the method name plus a space keeps a longer method name that starts with it
		// from counting. For example, "UserInforSet " does not match "UserInforSetX ...".
		return centre.soapLog().stream().anyMatch(s -> s.startsWith(method + " "));
	}

	@Test
	public void savedAccountSettingsReachTheCentre() {
		Activity setting = more(R.id.tabAccountSetting);
		assertEquals(PHONE, text(setting, R.id.edtLocalPhone));
		type(setting, R.id.edtAccountName, "王小明");
		type(setting, R.id.edtAccountEmail, "xm.wang@example.com");
		type(setting, R.id.edtCreditCard, "4111111111111111");
		type(setting, R.id.edtSafetyNum, "123");
		setting.findViewById(R.id.btnSettingSave).performClick();
		waitForToast(R.string.strAccountSettingSuccess);
		// The profile is the four fields joined by commas, in field order.
		assertEquals("王小明,xm.wang@example.com,4111111111111111,123", centre.account(PHONE).profile);
	}

	@Test
	public void aMalformedMailOrCardIsRefusedAndNothingIsSent() {
		Activity setting = more(R.id.tabAccountSetting);
		type(setting, R.id.edtAccountEmail, "xm.wang@example");
		setting.findViewById(R.id.btnSettingSave).performClick();
		// Checked right after the click, with no wait: the refusal toast comes before any request.
		assertEquals(app.getString(R.string.strMailIsWrong), ShadowToast.getTextOfLatestToast());
		type(setting, R.id.edtAccountEmail, "xm.wang@example.com");
		type(setting, R.id.edtCreditCard, "1234567890123");
		setting.findViewById(R.id.btnSettingSave).performClick();
		assertEquals(app.getString(R.string.strCreditCardWrong), ShadowToast.getTextOfLatestToast());
		// Half a second of clock gives any request the time to reach the centre before the log is
		// checked.
		idle(Duration.ofMillis(500));
		assertFalse(sent("UserInforSet"));
		assertNull(centre.account(PHONE).profile);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aChangedRedialIntervalGoesWithTheNextConference() {
		centre.setBalance(PHONE, 10, 0);
		StubContactsProvider.addContact(app, "李雷", "13800000001");
		StubContactsProvider.addContact(app, "韩梅梅", "13800000002");
		Activity setting = more(R.id.tabConferenceSetting);
		assertEquals("1分钟", text(setting, R.id.txtInterval));
		assertRowsFit(setting);
		setting.findViewById(R.id.tabInterval).performClick();
		// Item 4 is the entry that shows "3分钟", as the next line checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertEquals("3分钟", text(setting, R.id.txtInterval));
		setting.findViewById(R.id.btnBack).performClick();
		assertTrue(setting.isFinishing());

		// Back on the main grid, which the settings had covered.
		Activity main = uiTabMain.sharedInstance;
		pause(main);
		// The pause and resume replay the grid coming back into view after the settings close.
		resume(main);
		main.findViewById(R.id.btnItemNewConf).performClick();
		Activity picker = next(main, uiConferenceNew.class);
		ListView list = (ListView) picker.findViewById(R.id.lvContact);
		waitFor("the phone book", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (List.of("李雷", "韩梅梅").contains(((EnConferenceContact) list.getAdapter().getItem(i)).getName()))
				shadowOf(list).performItemClick(i);
		picker.findViewById(R.id.btnVerify).performClick();
		Activity now = next(picker, uiConferenceNewSetting.class);
		now.findViewById(R.id.btnConfeNow).performClick();
		waitFor("the conference", () -> centre.conferences().size() == 1);
		// Three minutes reaches the centre as 180 seconds, with a recall count of "0".
		assertEquals("180", centre.conferences().get(0).reCallTime);
		assertEquals("0", centre.conferences().get(0).reCallCount);
		assertEquals(2, centre.conferences().get(0).members.size());
	}

	/** Confirms the dialog the backup screen asks with. */
	private static void confirm() {
		// Presses the positive button, then idles so the work the press posts runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(Duration.ZERO);
	}

	private List<String> phoneBook() {
		List<String> names = new ArrayList<String>();
		// Sorted by display name, so the list compared at the end is in name order.
		try (Cursor c = app.getContentResolver().query(Contacts.CONTENT_URI,
				new String[] { Contacts.DISPLAY_NAME }, null, null, Contacts.DISPLAY_NAME)) {
			while (c.moveToNext())
				names.add(c.getString(0));
		}
		return names;
	}

	@Test
	public void backedUpContactsAreRestoredAfterTheyAreDeleted() {
		// The phone book of an earlier start: the centre's entry and two friends.
		StubContactsProvider.addContact(app, "会议中心", "02566660001", "02566660002");
		StubContactsProvider.addContact(app, "李雷", "13800000001");
		StubContactsProvider.addContact(app, "韩梅梅", "13800000002", "13800000003");
		Activity backup = more(R.id.tabConferenceBackup);
		// The count is of contacts, not numbers: three contacts holding five numbers show "3".
		waitFor("the counts", () -> text(backup, R.id.localCards).equals("3"));
		assertEquals(PHONE, text(backup, R.id.phoneNumber));
		backup.findViewById(R.id.txtPrivacy).performClick();
		assertEquals("隐私安全", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		backup.findViewById(R.id.tabBackup).performClick();
		confirm();
		waitForToast(R.string.strAddreBackSuccess);
		assertEquals(3, centre.account(PHONE).backup.size());
		assertTrue(centre.account(PHONE).backup.toString().contains("韩梅梅"));
		waitFor("the centre's count", () -> text(backup, R.id.servicerCards).equals("3"));

		// Deletes every raw contact, so only the restore can bring the names back.
		app.getContentResolver().delete(RawContacts.CONTENT_URI, null, null);
		backup.findViewById(R.id.tabRecover).performClick();
		confirm();
		waitForToast(R.string.strRestoreSuccess);
		assertEquals("3", text(backup, R.id.localCards));
		assertEquals(List.of("会议中心", "李雷", "韩梅梅"), phoneBook());
		assertTrue(sent("SynPimId"));
	}

	@Test
	public void restoreAsksTheCentreOffTheMainThread() {
		Activity backup = more(R.id.tabConferenceBackup);
		waitFor("the network", () -> WSConference.getNetWorkStatus() == 3);
		// The list is taken before the click, so the empty check at the end covers every request
		// the restore makes.
		List<String> onMainThread = webRequestsOnTheMainThread();
		backup.findViewById(R.id.tabRecover).performClick();
		confirm();
		// No backup was made in this test, so the centre's answer is the no-backup toast.
		waitFor("the answer", () -> "云端无备份信息，请先备份...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of(), onMainThread);
	}
}
