/*
 * Drives a registered user's invite-friends screens against the stub conference centre from
 * PhoneTest, the way a user would: checking a recommender's number, inviting phone-book friends by
 * SMS, and opening a share page. SMS sending goes through the Radio shadow, which records every
 * text, and every part of a multipart text, in the static list Radio.sent. askToSendToTwoFriends
 * clears that list before each send. Assertions compare the texts sent, the invitations and
 * accounts the centre recorded, and the toasts and dialogs shown. Much of the work happens off the
 * main thread, so outcomes are awaited with waitFor rather than checked at once.
 */
package com.syribex.android.aconference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import com.syribex.android.aconference.bll.WSConference;
import com.syribex.stub.StubContactsProvider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.telephony.SmsManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/** Issue 13: invite friends: the recommender's number, invitation by SMS, sharing to weibo. */
@Config(shadows = InvitationTest.Radio.class)
public class InvitationTest extends PhoneTest {

	/**
	 * A number that tests register on the centre as a friend or enter as recommender; it differs
	 * from the user's own PHONE.
	 */
	private static final String FRIEND = "13900000009";

	/** The radio: Robolectric's SmsManager shadow keeps only the last text; this keeps each one. */
	@Implements(SmsManager.class)
	public static class Radio extends ShadowSmsManager {
		/**
		 * Static, so it outlives each test. Only askToSendToTwoFriends clears it, and every test
		 * that reads it goes through that helper first.
		 */
		static final List<TextSmsParams> sent = new ArrayList<TextSmsParams>();

		/** The JVM keeps one default manager, which may carry another test's shadow. */
		@Implementation
		protected static SmsManager getDefault() {
			return SmsManager.getSmsManagerForSubscriptionId(1);
		}

		@Implementation
		@Override
		protected void sendTextMessage(String to, String sc, String text, PendingIntent sentIntent,
				PendingIntent deliveryIntent) {
			// The superclass records the message first, so getLastSentTextMessageParams then
			// returns this one.
			super.sendTextMessage(to, sc, text, sentIntent, deliveryIntent);
			sent.add(getLastSentTextMessageParams());
		}

		/** Issue 37: a text too long for one SMS goes out as its parts, one SMS each. */
		@Implementation
		@Override
		protected void sendMultipartTextMessage(String to, String sc, ArrayList<String> parts,
				ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
			super.sendMultipartTextMessage(to, sc, parts, sentIntents, deliveryIntents);
			// One entry per part, paired by index with its sent and delivery intents. Both intent
			// lists must have at least as many entries as there are parts.
			for (int i = 0; i < parts.size(); i++)
				sent.add(new TextSmsParams(to, sc, parts.get(i), sentIntents.get(i), deliveryIntents.get(i)));
		}
	}

	/** Registered; "邀请好友" on the main grid, network up. */
	private uiConferenceInvitation openInvitation() {
		Activity main = launchRegistered();
		// Network status 3 must be reached before the share button on the main grid is tapped.
		waitFor("the network", () -> WSConference.getNetWorkStatus() == 3);
		main.findViewById(R.id.btnItemShare).performClick();
		// next returns the invitation screen that the main activity started.
		return next(main, uiConferenceInvitation.class);
	}

	private static void verify(Activity screen, String number) {
		EditText field = (EditText) screen.findViewById(R.id.edtRecommendPhone);
		shadowOf(screen).setCurrentFocus(field); // the user taps the field to type
		field.setText(number);
		screen.findViewById(R.id.btnVerify).performClick();
		// A zero-length idle runs what the click posted before the caller checks the toast.
		idle(Duration.ZERO);
	}

	@Test
	public void aRegisteredRecommenderIsVerified() {
		// Registers FRIEND on the centre so that naming FRIEND as recommender succeeds.
		centre.register("", FRIEND);
		uiConferenceInvitation screen = openInvitation();
		String success = app.getString(R.string.strVerifyInviteSuccess);
		// Collection of web requests made on the main thread starts before the click. The list
		// must stay empty, so the check has to run in the background.
		List<String> onMainThread = webRequestsOnTheMainThread();
		verify(screen, FRIEND);
		// The success toast appears only once the background answer arrives.
		waitFor("the answer", () -> success.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of(), onMainThread);
		// The centre stores FRIEND as the recommender on the user's account. The field is then
		// locked and the button hidden.
		assertEquals(FRIEND, centre.account(PHONE).recommender);
		assertFalse(screen.findViewById(R.id.edtRecommendPhone).isEnabled());
		assertFalse(screen.findViewById(R.id.btnVerify).isShown());
	}

	@Test
	public void anEmptyMalformedOrOwnNumberIsRefusedAndNothingSent() {
		uiConferenceInvitation screen = openInvitation();
		assertFalse(screen.findViewById(R.id.btnVerify).isShown()); // nothing typed: no button
		// Ten digits, refused as not a legal phone number.
		verify(screen, "1380013800");
		assertEquals(app.getString(R.string.strstrNotLegalPhone), ShadowToast.getTextOfLatestToast());
		// The user's own number is refused and the field is cleared, which hides the button again.
		verify(screen, PHONE);
		assertEquals(app.getString(R.string.strCanNotInputOwnTel), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) screen.findViewById(R.id.edtRecommendPhone)).getText().toString());
		assertFalse(screen.findViewById(R.id.btnVerify).isShown());
		// No SOAP call naming Invitation reached the centre for any refused number.
		assertFalse(centre.soapLog().toString().contains("Invitation"));
	}

	@Test
	public void twoFriendsInvitedBySmsGetTheTextAndARegisteredOneIsReported() throws Exception {
		// The centre's own invitation text, which the confirmation prefills.
		centre.tipInfo = "口袋通开电话会议真方便，快来试试";
		// 韩梅梅's number is registered, so the centre reports her as already a user.
		centre.register("", "13900000002");
		uiMessageInvitation sms = askToSendToTwoFriends();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Picked friends are listed as name<number>, each followed by a comma, in the order the
		// list shows them, 韩梅梅 first.
		assertEquals("韩梅梅<13900000002>,李雷<13900000001>,", text(confirm, R.id.edtInfoStr));
		assertEquals(centre.tipInfo, text(confirm, R.id.edtSendContent));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(Duration.ZERO);
		assertEquals(app.getString(R.string.strHasSend), ShadowToast.getTextOfLatestToast());

		// One text per friend goes out, in the listed order and with the centre's text.
		waitFor("the SMS", () -> Radio.sent.size() == 2);
		assertEquals("13900000002", Radio.sent.get(0).getDestinationAddress());
		assertEquals("13900000001", Radio.sent.get(1).getDestinationAddress());
		assertEquals(centre.tipInfo, Radio.sent.get(1).getText());
		waitFor("the invitation", () -> centre.invitations().size() == 1);
		// The centre records one invitation: the user's number, and the friends as name,number
		// pairs joined by semicolons.
		assertEquals(PHONE, centre.invitations().get(0)[0]);
		assertEquals("韩梅梅,13900000002;李雷,13900000001", centre.invitations().get(0)[1]);
		// A ProgressDialog is also an AlertDialog, so the wait skips both the progress dialog and
		// the confirmation to reach the notice.
		waitFor("the notice", () -> ShadowAlertDialog.getLatestAlertDialog() != confirm
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)); // not the one shown meanwhile
		assertEquals("您推荐的韩梅梅已是注册用户了，不要灰心，再推荐其他人试试哟！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Reporting the first text as sent must not close the screen while the notice is shown.
		Radio.sent.get(0).getSentIntent().send(Activity.RESULT_OK); // the phone's "sent" report
		idle(Duration.ZERO);
		assertFalse(sms.isFinishing()); // kept open to read the notice
	}

	@Test
	public void eachWeiboButtonOpensTheShareOfItsWeibo() throws Exception {
		uiConferenceInvitation screen = openInvitation();
		// The share title is URL-encoded into the query string of each page.
		String text = URLEncoder.encode("口袋通是一款不错的电话会议软件，挺方便的，推荐你用一下。", "UTF-8");
		String[] pages = { "http://service.weibo.com/share/share.php?title=" + text,
				"http://share.v.t.qq.com/index.php?c=share&a=index&title=" + text };
		// Items 0 and 1 of the share dialog each open the web screen. weiboType is the item index
		// plus one, and the matching page is loaded.
		for (int weibo = 0; weibo < 2; weibo++) {
			screen.findViewById(R.id.tabShareToBlog).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(weibo);
			TencentWebViewActivity share = next(screen, TencentWebViewActivity.class);
			assertEquals(weibo + 1, share.getIntent().getIntExtra("weiboType", 0));
			assertEquals(pages[weibo], shadowOf((WebView) share.findViewById(R.id.webView)).getLastLoadedUrl());
			assertTrue(text(share, R.id.txtTitle).contains(weibo == 0 ? "新浪" : "腾讯"));
		}
	}

	/** Issue 37: two friends in the phone book, both picked on the SMS invitation screen, 确定 tapped. */
	private uiMessageInvitation askToSendToTwoFriends() {
		// Clears the static record so only this test's texts are counted.
		Radio.sent.clear();
		StubContactsProvider.addContact(app, "李雷", "13900000001");
		StubContactsProvider.addContact(app, "韩梅梅", "13900000002");
		uiConferenceInvitation screen = openInvitation();
		screen.findViewById(R.id.tabInviteByMessage).performClick();
		uiMessageInvitation sms = next(screen, uiMessageInvitation.class);
		ListView list = (ListView) sms.findViewById(R.id.lvContact);
		waitFor("the phone book", () -> list.getAdapter().getCount() >= 2);
		// Only enabled rows are clicked, which picks both friends whatever other rows the list
		// holds.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().isEnabled(i))
				shadowOf(list).performItemClick(i);
		sms.findViewById(R.id.btnSend).performClick();
		// The edtInfoStr field tells the confirmation apart from any other dialog shown meanwhile.
		waitFor("the confirmation", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edtInfoStr) != null);
		return sms;
	}

	@Test
	public void theTextAndListAsEditedInTheConfirmationAreSent() {
		centre.tipInfo = "口袋通开电话会议真方便，快来试试";
		askToSendToTwoFriends();
		// Both fields are edited before sending. 韩梅梅 is swapped for 王五, a number not in the phone
		// book, and the text is replaced.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) confirm.findViewById(R.id.edtInfoStr)).setText("李雷<13900000001>,王五<13900000003>,");
		((EditText) confirm.findViewById(R.id.edtSendContent)).setText("周五的会用口袋通开，装一个吧");
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the invitation", () -> centre.invitations().size() == 1);
		// What is sent follows the edited fields, not the original picks or the centre's text.
		assertEquals(2, Radio.sent.size());
		assertEquals("13900000001", Radio.sent.get(0).getDestinationAddress());
		assertEquals("13900000003", Radio.sent.get(1).getDestinationAddress());
		assertEquals("周五的会用口袋通开，装一个吧", Radio.sent.get(1).getText());
		assertEquals("李雷,13900000001;王五,13900000003", centre.invitations().get(0)[1]);
	}

	@Test
	public void theBuiltInTextTooLongForOneSmsIsSentInParts() {
		askToSendToTwoFriends(); // the centre has no text of its own: the built-in one
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		String text = text(confirm, R.id.edtSendContent);
		assertTrue(text.length() > 70); // one SMS holds 70 Chinese characters
		// A text this long has to go out in parts.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the invitation", () -> centre.invitations().size() == 1);
		StringBuilder got = new StringBuilder();
		// Radio.sent holds the parts for both friends. Every part must fit one SMS, and the parts
		// sent to 13900000001, joined in order, must give back the whole text.
		for (ShadowSmsManager.TextSmsParams sms : Radio.sent) {
			assertTrue(sms.getText().length() <= 70);
			if (sms.getDestinationAddress().equals("13900000001"))
				got.append(sms.getText());
		}
		assertEquals(text, got.toString());
	}

	@Test
	public void theSmsInvitationScreenPausesWithNothingTyped() {
		uiConferenceInvitation screen = openInvitation();
		screen.findViewById(R.id.tabInviteByMessage).performClick();
		uiMessageInvitation sms = next(screen, uiMessageInvitation.class);
		pause(sms); // e.g. a call comes in
		// Pausing and resuming with no friend picked must leave the send button shown.
		resume(sms);
		assertTrue(sms.findViewById(R.id.btnSend).isShown());
	}

	@Test
	public void aScreenClosedBySentTextsShowsNoLaterNotice() throws Exception {
		centre.tipInfo = "口袋通开电话会议真方便，快来试试";
		centre.register("", "13900000002");
		uiMessageInvitation sms = askToSendToTwoFriends();
		Dialog progress;
		synchronized (centre) { // the centre answers the invitation only after the texts are sent
			// While the lock is held, the confirmation is accepted and the texts go out, but the
			// centre cannot answer yet.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle(Duration.ZERO);
			// The dialog shown right after accepting is the progress dialog that waits for the
			// centre's answer.
			progress = ShadowDialog.getLatestDialog();
			waitFor("the SMS", () -> Radio.sent.size() == 2);
			Radio.sent.get(0).getSentIntent().send(Activity.RESULT_OK); // the phone's "sent" report
			idle(Duration.ZERO);
			// With the centre still held back, the sent report alone closes the screen.
			assertTrue(sms.isFinishing());
		}
		// Once the lock is released, the centre records the invitation and its answer dismisses
		// the progress dialog.
		waitFor("the invitation", () -> centre.invitations().size() == 1);
		waitFor("its answer", () -> !progress.isShowing());
		// String.valueOf keeps the check working when the latest dialog has no message. The closed
		// screen must not show the already-registered notice.
		assertFalse(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("已是注册用户"));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
