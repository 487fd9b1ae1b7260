/*
 * Drives the message box service against the conference centre that PhoneTest runs. Most tests
 * launch a registered phone, run the MessageBoxService the app started, have the centre push
 * messages, and check the notification, the list screen, the detail screen and the pop-up dialog.
 * Each service built by runStartedService is kept so the teardown can destroy it, and the teardown
 * also resets the service's static flag. The service works on its own threads, so every check goes
 * through waitFor, which idles the main looper between polls. The last test holds the centre's
 * port with a full queue so the box's connect waits, then destroys the service and checks that its
 * socket thread ends.
 */
package com.syribex.android.aconference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.bll.WSConference;

import dxwt.android.service.MessageBoxService;
import dxwt.android.service.uiMessageBoxDetail;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Issue 14, the message box: pushed messages, the pop-up dialog, clearing, the start at boot.
 * Issue 34: a box stopped while it is still connecting stops.
 */
public class MessageBoxTest extends PhoneTest {

	/**
	 * Filled by runStartedService and emptied by nothing; endService destroys every controller in
	 * it after each test.
	 */
	private final List<ServiceController<MessageBoxService>> services = new ArrayList<>();

	/** The process ends, and its service with it. */
	@After
	public void endService() {
		for (ServiceController<MessageBoxService> s : services)
			s.destroy();
		// A static field outlives the test, so it is reset here before the next test's service
		// starts.
		MessageBoxService.fromService = false;
	}

	@Test
	public void pushedMessageShowsInTickerAndListAndIsReadInDetail() {
		Activity main = mainWithBox();
		// The fourth argument is false for a plain message; the pop-up tests pass true.
		centre.pushMessage(PHONE, "周六凌晨系统维护", 1, false, 0);
		waitForNotice("周六凌晨系统维护");
		// The centre's waiting queue for the phone empties once the box has acknowledged the
		// message, so the list below reads a stored message.
		waitFor("the receipt", () -> centre.waitingMessages(PHONE).isEmpty());

		ListView list = openList(main);
		assertEquals(1, list.getCount());
		// Before the message is read, its row shows the status text; the end of this test checks
		// that the status is hidden after the detail screen.
		assertEquals("[未读]", text(row(list, 0), R.id.txtStatus));
		assertEquals("周六凌晨系统维护", text(row(list, 0), R.id.txtMessage));
		// back() also resumes the main grid, so the ticker and tip below are read from a resumed
		// screen.
		back(list, main);

		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutMessageBox).getVisibility());
		assertEquals("1", text(main.getWindow().getDecorView(), R.id.txtMessageTip));
		ViewGroup ticker = (ViewGroup) main.findViewById(R.id.flipper);
		assertEquals("周六凌晨系统维护", ((TextView) ticker.getChildAt(0)).getText().toString());
		// The ticker's first child is the pushed message; clicking it is expected to start
		// uiMessageBoxDetail.
		ticker.getChildAt(0).performClick();
		Activity detail = next(main, uiMessageBoxDetail.class);
		assertEquals("周六凌晨系统维护", text(detail.getWindow().getDecorView(), R.id.txtMessageContent));
		detail.findViewById(R.id.btnBack).performClick();
		// The main grid is resumed by hand after the detail screen closes; the check below relies
		// on that resume to hide the box once its only message is read.
		resume(main);
		assertEquals(View.GONE, main.findViewById(R.id.layoutMessageBox).getVisibility());

		list = openList(main);
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.txtStatus).getVisibility());
	}

	@Test
	public void popUpWithViewIdShowsDialogOverScreenAndOkOpensThatScreen() {
		Activity main = mainWithBox();
		// true asks for the pop-up, and 20 is the view id named in the test's name; OK is expected
		// to start uiConferenceAbout.
		centre.pushMessage(PHONE, "新版本已发布，请查看", 1, true, 20);
		AlertDialog dialog = waitForPopUp("新版本已发布，请查看", main);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the screen start posted by the click run before next() looks for it.
		idle(Duration.ZERO);
		next(main, uiConferenceAbout.class);
	}

	@Test
	public void clearEmptiesTheList() {
		Activity main = mainWithBox();
		centre.pushMessage(PHONE, "第一条消息", 1, false, 0);
		centre.pushMessage(PHONE, "第二条消息", 1, false, 0);
		waitForNotice("第二条消息");
		ListView list = openList(main);
		assertEquals(2, list.getCount());
		// Clear first shows a confirming dialog; the list is only emptied by that dialog's
		// positive button.
		list.getRootView().findViewById(R.id.btnClear).performClick();
		idle(Duration.ZERO);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(Duration.ZERO);
		assertEquals(0, list.getCount());
		// With no rows left, the screen shows its empty group instead.
		assertEquals(View.VISIBLE, list.getRootView().findViewById(R.id.NullGroup).getVisibility());
	}

	/** Issue 22: the launcher opened after the boot started the service still starts the app's part. */
	@Test
	public void bootBroadcastStartsTheServiceAndTheLauncherThenTheApp() {
		// The network status starts disabled; the launch below must bring it to 3, which this test
		// then waits for.
		WSConference.setNetWorkStatus(WSConference.NetWork_Disable);
		// The phone is registered at the centre and in the app's settings without
		// launchRegistered, so only the boot broadcast starts the service.
		centre.register(SIM, PHONE);
		ConfigOperation.setOwnTel(PHONE);
		centre.pushMessage(PHONE, "开机后收到的消息", 1, false, 0);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(Duration.ZERO);
		// The boot broadcast is expected to have queued the service start that runStartedService
		// takes and runs.
		runStartedService();
		waitForNotice("开机后收到的消息");
		// The launcher opens while the service is already running, and the later pop-up must still
		// show over this screen.
		Activity main = launchRegistered();
		waitFor("the network", () -> WSConference.getNetWorkStatus() == 3);
		centre.pushMessage(PHONE, "开机后的弹出消息", 1, true, 0);
		waitForPopUp("开机后的弹出消息", main);
	}

	@Test
	public void junkLineAndRepeatOfLastMessageAreNotStored() {
		Activity main = mainWithBox();
		// pushMessage returns the message's id, used below to build its receipt.
		int first = centre.pushMessage(PHONE, "第一条消息", 1, false, 0);
		waitForNotice("第一条消息");
		assertTrue(centre.pushAgain(PHONE));
		// Neither the resent copy nor this non-JSON line may add a row: the list must hold only
		// the two distinct messages.
		assertTrue(centre.sendToBox(PHONE, "this line is not json"));
		centre.pushMessage(PHONE, "第二条消息", 1, false, 0);
		waitForNotice("第二条消息");
		assertEquals(2, openList(main).getCount());
		// The receipt for the first message's id, compared whole against each logged line.
		String receipt = "{\"O\":10,\"N\":\"" + PHONE + "\",\"RL\":[{\"V\":\"" + first + "\"}]}";
		assertEquals(2, centre.socketLog().stream().filter(receipt::equals).count()); // the repeat is acknowledged
	}

	/** The centre is slow to take connections; the box is stopped while it still waits for one. */
	@Test
	public void aBoxStoppedWhileConnectingStops() throws Exception {
		launchRegistered();
		// Five seconds let the app start the service; its intent is taken but the service is not
		// run yet.
		idle(Duration.ofSeconds(5));
		Intent intent = shadowOf(app).getNextStartedService();
		// Stopping the centre frees its port for the socket bound below.
		centre.stop();
		try (ServerSocket busy = new ServerSocket()) {
			// Address reuse lets the bind succeed while the closed socket on that port may still
			// linger.
			busy.setReuseAddress(true);
			waitFor("the centre's port", () -> { // freed once the stand-in's accept has ended
				try {
					// Backlog 1, and this socket never accepts.
					busy.bind(new InetSocketAddress("127.0.0.1", 18081), 1);
					return true;
				} catch (java.io.IOException e) {
					return false;
				}
			});
			// Neither connection is accepted, so the box's own connect to the same port cannot
			// complete.
			try (Socket a = new Socket("127.0.0.1", 18081); Socket b = new Socket("127.0.0.1", 18081)) { // its queue is full
				// Built directly and not added to services, since this test destroys it itself.
				ServiceController<MessageBoxService> box = Robolectric.buildService(MessageBoxService.class, intent).create().startCommand(0, 1);
				// The thread is read before destroy so it can still be watched after the service
				// is gone.
				Thread socket = ReflectionHelpers.getField(box.get(), "socketHelper");
				Thread.sleep(1000); // the box waits for its connection
				box.destroy();
				// Fails after waitFor's 10 s if destroying the service leaves the thread running.
				waitFor("the box's thread to end", () -> !socket.isAlive());
			}
		}
	}

	/** Registered phone at the main grid, with the message box service it starts after 5 s running. */
	private Activity mainWithBox() {
		Activity main = launchRegistered();
		// Five seconds of main-looper time let the launched app start the service that
		// runStartedService then runs.
		idle(Duration.ofSeconds(5));
		runStartedService();
		return main;
	}

	/** The host's part: runs the service the app started, until its box registers at the centre. */
	private void runStartedService() {
		// The next service start the app queued on the shadowed application.
		Intent intent = shadowOf(app).getNextStartedService();
		assertNotNull("no service was started", intent);
		assertEquals(MessageBoxService.class.getName(), intent.getComponent().getClassName());
		// Flags 0 and start id 1; kept in services so the teardown destroys it.
		services.add(Robolectric.buildService(MessageBoxService.class, intent).create().startCommand(0, 1));
		// This line in the centre's log is taken as the box having registered; until then pushed
		// messages may not reach it.
		waitFor("the box to register", () -> centre.socketLog().contains(
				"{\"O\":11,\"N\":\"" + PHONE + "\",\"RL\":[{\"V\":\"1\"}]}"));
	}

	private void waitForNotice(String content) {
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// Matches on tickerText, the ticker text of each posted notification.
		waitFor("the notification of " + content, () -> shadowOf(nm).getAllNotifications().stream()
				.anyMatch(n -> content.equals(String.valueOf(n.tickerText))));
	}

	/** The pop-up dialog of a pushed message, showing over the given screen. */
	private static AlertDialog waitForPopUp(String content, Activity over) {
		waitFor("the pop-up", () -> ShadowAlertDialog.getLatestAlertDialog() != null && content
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The dialog's context wraps the screen it was built on; the check unwraps it to require
		// the given screen.
		assertSame(over, ((ContextWrapper) dialog.getContext()).getBaseContext());
		return dialog;
	}

	private ListView openList(Activity main) {
		main.findViewById(R.id.btnItemMessageBox).performClick();
		// The click starts uiMessageBox, which next() opens and checks by class.
		return (ListView) next(main, uiMessageBox.class).findViewById(R.id.lvMessageBox);
	}

	/** The list's back button closes it; the main grid comes to the front again. */
	private void back(ListView list, Activity main) {
		list.getRootView().findViewById(R.id.btnBack).performClick();
		resume(main);
	}

	private static View row(ListView list, int position) {
		// A null convert view makes the adapter build a fresh row on each call, so a row reflects
		// the adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}
}
