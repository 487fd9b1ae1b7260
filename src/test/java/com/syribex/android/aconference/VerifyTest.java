/*
 * Tests verifying the phone's number from the main grid along three paths: the SIM's own number,
 * SMS when the SIM gives no number, and refusal of a number that cannot register. openVerify waits
 * for the init and then opens the verify screen. After verifying, backToMain hands the screen's
 * result to the main grid and resumes it, and assertRegisteredLayout checks that the grid switched
 * to its registered form. waitWithClock moves the clock forward 200 ms on each poll, so the app's
 * delayed checks come due.
 */
package com.syribex.android.aconference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.bll.WSConference;

import android.app.Activity;

import android.app.Dialog;
import android.telephony.SmsManager;
import android.widget.TextView;

public class VerifyTest extends PhoneTest {

	/** From the main grid to the verify screen, with the network up and the centre's numbers read. */
	private uiConferenceVerify openVerify(Activity main) {
		// The SMS path sends to the stored SMS service number, so this waits until the init has
		// stored it.
		waitFor("the init", () -> WSConference.getNetWorkStatus() == 3 && ConfigOperation.getSmsServiceNum().length() > 0);
		main.findViewById(R.id.btnItemVerify).performClick();
		return next(main, uiConferenceVerify.class);
	}

	/** The verify screen has closed: the phone hands its result to the main grid and brings that back. */
	private static void backToMain(Activity verify, Activity main) {
		// Delivers the verify screen's intent and result code to the main grid by hand, since the
		// shadow does not pass results on by itself.
		shadowOf(main).receiveResult(verify.getIntent(), shadowOf(verify).getResultCode(), null);
		resume(main);
	}

	/** The registered layout: the number and balance ticker, the account and message-box buttons. */
	private static void assertRegisteredLayout(Activity main) {
		assertTrue(main.findViewById(R.id.layoutMainTitle).isShown());
		assertEquals(PHONE, ((TextView) main.findViewById(R.id.txtuserName)).getText().toString());
		assertTrue(main.findViewById(R.id.txtBalance).isShown());
		assertTrue(main.findViewById(R.id.btnItemCharge).isShown());
		assertTrue(main.findViewById(R.id.layoutItemMessageBox).isShown());
	}

	/** Waits while the phone's clock runs, so the app's delayed work (the 2 s polls) comes due. */
	private static void waitWithClock(String what, BooleanSupplier condition) {
		waitFor(what, () -> {
			// Each poll moves the clock 200 ms, so a 2 s poll comes due after about ten checks.
			idle(Duration.ofMillis(200));
			return condition.getAsBoolean();
		});
	}

	@Test
	public void simNumberVerifiesAndTheMainGridShowsRegistered() {
		Activity main = launch();
		uiConferenceVerify verify = openVerify(main);
		assertEquals("本机号码:" + PHONE, ((TextView) verify.findViewById(R.id.edtPhone)).getText().toString());

		verify.findViewById(R.id.txtClauseContent).performClick();
		uiConferenceClause clause = next(verify, uiConferenceClause.class);
		clause.findViewById(R.id.clauseback).performClick();
		assertTrue(clause.isFinishing());

		verify.findViewById(R.id.chbChecked).performClick();
		verify.findViewById(R.id.btnVerify).performClick();
		// The latest dialog right after the click is the progress dialog, checked as closed once
		// verification ends.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor("the verification", () -> ConfigOperation.getSimStatus() == 1 && verify.isFinishing());
		assertFalse(progress.isShowing());
		assertEquals("您的手机号已验证成功", ShadowToast.getTextOfLatestToast());
		assertEquals(PHONE, ConfigOperation.getOwnTel());
		assertEquals(PHONE, centre.numberOfSim(SIM));
		assertTrue(centre.account(PHONE).registered);
		backToMain(verify, main);
		assertRegisteredLayout(main);
	}

	@Test
	public void withoutSimNumberTheSmsPathRegisters() throws Exception {
		// A SIM with no number forces the SMS path.
		giveSim(SIM, null);
		Activity main = launch();
		uiConferenceVerify verify = openVerify(main);
		verify.findViewById(R.id.chbChecked).performClick();
		verify.findViewById(R.id.btnVerify).performClick();
		uiSmsVerify sms = next(verify, uiSmsVerify.class);
		sms.findViewById(R.id.btnSmsSend).performClick();

		// The phone network: the message leaves, the phone gets its sent report, the centre gets the text.
		TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(centre.smsNumber, sent.getDestinationAddress());
		assertTrue(sent.getText().contains(SIM));
		// A successful sent report finishes the SMS screen. The centre then gets the text below,
		// as the network would deliver it.
		sent.getSentIntent().send(Activity.RESULT_OK);
		idle(Duration.ZERO);
		assertTrue(sms.isFinishing());
		centre.receiveSms(PHONE, sent.getText());

		// The clock must keep moving here, because the app learns of the registration through its
		// delayed polls.
		waitWithClock("the SMS verification", () -> ConfigOperation.getSimStatus() == 1 && verify.isFinishing());
		assertEquals(PHONE, ConfigOperation.getOwnTel());
		assertEquals(PHONE, centre.numberOfSim(SIM));
		backToMain(verify, main);
		assertRegisteredLayout(main);
	}

	@Test
	public void verifyNeedsTheTermsAndARegistrableNumber() {
		giveSim(SIM, "02566661234"); // a landline: a phone number, but not one that can register
		Activity main = launch();
		uiConferenceVerify verify = openVerify(main);
		TextView btnVerify = verify.findViewById(R.id.btnVerify);
		assertFalse(btnVerify.isEnabled());
		verify.findViewById(R.id.chbChecked).performClick();
		assertTrue(btnVerify.isEnabled());

		btnVerify.performClick();
		// A second of clock lets any request or toast the click posts come through before the
		// checks.
		idle(Duration.ofSeconds(1));
		assertEquals(verify.getString(R.string.strstrNotLegalPhone), ShadowToast.getTextOfLatestToast());
		assertFalse(verify.isFinishing());
		assertEquals(0, ConfigOperation.getSimStatus());
		assertNull(centre.numberOfSim(SIM));
		// The number is refused before any VerifyTel request is sent.
		assertFalse(centre.soapLog().toString().contains("VerifyTel"));
	}
}
