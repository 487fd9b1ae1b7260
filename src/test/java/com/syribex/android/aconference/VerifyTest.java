package com.syribex.android.aconference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.bll.WSConference;

import android.app.Activity;
import android.telephony.SmsManager;
import android.widget.TextView;

public class VerifyTest extends PhoneTest {

	/** From the main grid to the verify screen, with the network up and the centre's numbers read. */
	private uiConferenceVerify openVerify(Activity main) {
		waitFor("the init", () -> WSConference.getNetWorkStatus() == 3 && ConfigOperation.getSmsServiceNum().length() > 0);
		main.findViewById(R.id.btnItemVerify).performClick();
		return next(main, uiConferenceVerify.class);
	}

	/** The registered layout: account and message-box buttons shown, the "verify first" title gone. */
	private static void assertRegisteredLayout(Activity main) {
		assertTrue(main.findViewById(R.id.btnItemCharge).isShown());
		assertTrue(main.findViewById(R.id.layoutItemMessageBox).isShown());
		assertFalse(main.findViewById(R.id.layoutMainTitle).isShown());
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
		waitFor("the verification", () -> ConfigOperation.getSimStatus() == 1 && verify.isFinishing());
		assertEquals(PHONE, ConfigOperation.getOwnTel());
		assertEquals(PHONE, centre.numberOfSim(SIM));
		assertTrue(centre.account(PHONE).registered);
		assertRegisteredLayout(main);
	}

	@Test
	public void withoutSimNumberTheSmsPathRegisters() throws Exception {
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
		sent.getSentIntent().send(Activity.RESULT_OK);
		idle(java.time.Duration.ZERO);
		assertTrue(sms.isFinishing());
		centre.receiveSms(PHONE, sent.getText());

		waitFor("the SMS verification", () -> ConfigOperation.getSimStatus() == 1);
		assertEquals(PHONE, ConfigOperation.getOwnTel());
		assertEquals(PHONE, centre.numberOfSim(SIM));
		waitFor("the registered grid", () -> main.findViewById(R.id.btnItemCharge).isShown());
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
		idle(java.time.Duration.ofSeconds(1));
		assertEquals(verify.getString(R.string.strstrNotLegalPhone), ShadowToast.getTextOfLatestToast());
		assertFalse(verify.isFinishing());
		assertEquals(0, ConfigOperation.getSimStatus());
		assertNull(centre.numberOfSim(SIM));
		assertFalse(centre.soapLog().toString().contains("VerifyTel"));
	}
}
