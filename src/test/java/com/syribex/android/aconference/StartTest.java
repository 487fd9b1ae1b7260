/*
 * Covers the app's start: the unregistered and registered layouts of the main grid, the shortcut
 * offer made only once, the blocking dialog shown without a SIM, and the numbers the init stores
 * from the centre's answer for the SIM. launch and launchRegistered from PhoneTest bring up the
 * grid. Centre fields set before launch shape the answer the init reads.
 */
package com.syribex.android.aconference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.entity.ConferenceConstant;
import com.syribex.stub.StubLauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;

public class StartTest extends PhoneTest {

	@Test
	public void startOpensTheMainGridForAnUnregisteredPhone() {
		Activity main = launch();
		assertEquals(uiTabMain.class, main.getClass());
		for (int id : new int[] { R.id.btnItemNewConf, R.id.btnItemConfRecord, R.id.btnItemAppointment,
				R.id.btnItemConfig, R.id.btnItemShare, R.id.btnItemSuggest, R.id.btnItemAbout, R.id.btnItemVerify })
			assertTrue(main.findViewById(id).isShown());
		View charge = main.findViewById(R.id.btnItemCharge);
		// The charge button may be absent from the unregistered layout, or present but hidden.
		assertTrue(charge == null || !charge.isShown());
	}

	@Test
	public void theFirstStartOffersTheShortcutOnceAndOkGivesTheLauncherOne() {
		launch();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您是否创建快捷方式", shadowOf(offer).getMessage());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(Duration.ZERO);
		// One row with the app's title must be in the stub launcher's favorites table.
		try (Cursor favorites = app.getContentResolver().query(StubLauncher.FAVORITES, null, "title=?",
				new String[] { "电话会议" }, null)) {
			assertEquals(1, favorites.getCount());
		}
		launch();
		// The count covers dialogs shown over both launches, so a result of 1 means the second
		// start did not offer the shortcut again.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& "您是否创建快捷方式".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count());
	}

	@Test
	public void theRegisteredGridShowsItsNineButtonsWithinTheScreen() {
		Activity main = launchRegistered();
		int width = main.getResources().getDisplayMetrics().widthPixels;
		int[] at = new int[2];
		for (int id : new int[] { R.id.btnItemNewConf, R.id.btnItemConfRecord, R.id.btnItemAppointment,
				R.id.btnItemConfig, R.id.btnItemCharge, R.id.btnItemShare, R.id.btnItemSuggest,
				R.id.btnItemMessageBox, R.id.btnItemAbout }) {
			View button = main.findViewById(id);
			button.getLocationOnScreen(at);
			// Each button must be shown and lie wholly within the screen's width.
			assertTrue(button.isShown() && at[0] >= 0 && at[0] + button.getWidth() <= width);
		}
	}

	@Test
	public void withoutSimABlockingDialogStopsTheStart() {
		giveSim(null, null);
		Activity load = Robolectric.buildActivity(uiConferenceLoad.class).setup().get();
		// Two seconds of clock let the load screen's delayed checks run before the dialog is read.
		idle(Duration.ofSeconds(2));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		// No next activity was started, so the start stops at the dialog.
		assertNull(shadowOf(load).getNextStartedActivity());
	}

	@Test
	public void initStoresTheNumbersTheCentreAnswersForTheSim() {
		centre.register(SIM, PHONE);
		// Stored as given, then split at the comma into the meetingCenterNum array checked below.
		centre.centreNumbers = "02511110001,02511110002";
		centre.smsNumber = "106511110000";
		centre.serviceNumber = "4001111000";
		launch();
		waitFor("the init", () -> "106511110000".equals(ConfigOperation.getSmsServiceNum()));
		assertEquals("02511110001,02511110002", ConfigOperation.getMeetingRoomNum());
		assertEquals("4001111000", ConfigOperation.getUserServiceNum());
		assertArrayEquals(new String[] { "02511110001", "02511110002" }, ConferenceConstant.meetingCenterNum);
		assertTrue(centre.soapLog().toString().contains("GetInforBySIM"));
	}

	/** Issue 35: an answer with no service number (it ends "#-#") is taken whole; the default stays. */
	@Test
	public void initTakesAnAnswerWithoutServiceNumber() {
		// An empty service number makes the centre's answer end with its separator, and the
		// default resource value stays.
		centre.serviceNumber = "";
		centre.smsNumber = "106511110000";
		launch();
		waitFor("the init", () -> "106511110000".equals(ConfigOperation.getSmsServiceNum()));
		assertEquals(app.getString(R.string.strDefaultUserServicePhone), ConfigOperation.getUserServiceNum());
	}
}
