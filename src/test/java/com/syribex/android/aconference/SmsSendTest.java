/*
 * Tests SmsSend directly against a shadow of SmsManager that records every destination and sent
 * intent, where the stock shadow keeps only the last. The first test sends to two numbers, fires
 * the sent reports by hand and checks that the callback runs once, only after successful reports.
 * The second seeds one sent message into a stub SMS provider and queries hasSmsHistory with dates
 * on either side of it and with another number.
 */
package com.syribex.android.aconference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

import com.syribex.stub.StubSmsProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SmsSendTest.RecordingSmsManager.class)
public class SmsSendTest
{
	/** The radio: keeps every message handed to it, not only the last. */
	@Implements(SmsManager.class)
	public static class RecordingSmsManager extends ShadowSmsManager
	{
		/**
		 * These lists are static, so they are shared across tests; setUp clears them before each
		 * one.
		 */
		static final List<String> numbers = new ArrayList<String>();
		static final List<PendingIntent> sentIntents = new ArrayList<PendingIntent>();

		/** The JVM-wide default manager may carry another test's shadow; hand out one made here. */
		@Implementation
		protected static SmsManager getDefault()
		{
			// Returns a manager built for a subscription here instead of the JVM-wide default.
			return SmsManager.getSmsManagerForSubscriptionId(1);
		}

		@Implementation
		@Override
		protected void sendTextMessage(String destination, String scAddress, String text, PendingIntent sentIntent,
				PendingIntent deliveryIntent)
		{
			numbers.add(destination);
			sentIntents.add(sentIntent);
			// Calling super keeps the stock shadow's own record of the last message.
			super.sendTextMessage(destination, scAddress, text, sentIntent, deliveryIntent);
		}
	}

	@Before
	public void setUp()
	{
		RecordingSmsManager.numbers.clear();
		RecordingSmsManager.sentIntents.clear();
	}

	@Test
	public void sendsToEveryNumberAndRunsOnSentOnceAfterSentReport() throws Exception
	{
		// A one-element array, so the lambda can change the count.
		final int[] runs = { 0 };
		SmsSend smsSend = new SmsSend(new Handler(Looper.getMainLooper()));
		// The two numbers are joined by a full-width comma, and the send splits them into one
		// message per number.
		smsSend.startObserve("13800000001，13800000002", "会议通知", () -> runs[0]++, new Date(), 1);
		assertEquals(Arrays.asList("13800000001", "13800000002"), RecordingSmsManager.numbers);

		// A failure report for the first message must leave the callback unrun.
		RecordingSmsManager.sentIntents.get(0).send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, runs[0]);

		// Only after every message reports RESULT_OK does the callback run, and exactly once.
		for (PendingIntent sent : RecordingSmsManager.sentIntents)
			sent.send(Activity.RESULT_OK);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, runs[0]);
		smsSend.unRegister();
	}

	@Test
	public void smsHistoryCountsOnlyMessagesToTheNumberAfterSince()
	{
		Robolectric.setupContentProvider(StubSmsProvider.class, "sms");
		ContentValues row = new ContentValues();
		row.put("address", "10659000");
		row.put("body", "验证码");
		row.put("date", 1000000L);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/sent"), row);

		// The row is dated 1000000. A since of 999000 lies before it, so it counts; 1001000 lies
		// after it, so it does not. A different number never matches.
		assertTrue(SmsSend.hasSmsHistory("10659000", new Date(999000L)));
		assertFalse(SmsSend.hasSmsHistory("10659000", new Date(1001000L)));
		assertFalse(SmsSend.hasSmsHistory("10659001", new Date(999000L)));
	}
}
