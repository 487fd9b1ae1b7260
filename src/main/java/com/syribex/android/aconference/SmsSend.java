/*
 * Sends one text to each given number and runs a callback once the phone reports a successful
 * send. startObserve first drops any earlier receiver, registers a new one for a private action,
 * and gives every send the same PendingIntent for that action. The first report with RESULT_OK
 * unregisters the receiver and posts the callback to the constructor's handler. A report with any
 * other result runs nothing and leaves the receiver registered. hasSmsHistory is a separate static
 * check of the phone's sent box.
 */
package com.syribex.android.aconference;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.SmsManager;

import com.syribex.android.aconference.entity.acApplication;

import java.util.Date;

/**
 * 短信发送器：向一个或多个号码（以全角逗号“，”分隔）发送短信，
 * 手机报告短信发送成功后，在构造时给定的Handler上执行一次回调
 */
public class SmsSend
{
	private static final String ACTION_SMS_SENT = "com.syribex.android.aconference.SMS_SENT";
	/**
	 * 手机的已发送短信
	 */
	private static final Uri SMS_SENT_URI = Uri.parse("content://sms/sent");

	/**
	 * The callback is posted here, so it runs on this handler's thread.
	 */
	private Handler handler;
	/**
	 * Set in startObserve just before receiver, so unRegister has it whenever receiver is
	 * non-null.
	 */
	private Context context;
	private Runnable onSent;
	private SmsSentReceiver receiver;

	public SmsSend(Handler handler)
	{
		this.handler = handler;
	}

	/**
	 * 发送短信并等待发送结果
	 * 
	 * @param numbers
	 *            号码，多个号码以“，”分隔
	 * @param content
	 *            短信内容
	 * @param onSent
	 *            发送成功后执行（只执行一次）
	 * @param since
	 *            发送开始时间（发送结果由手机的发送报告得到，不需要按时间查找短信）
	 * @param type
	 *            短信类型（同上，不需要）
	 */
	public void startObserve(String numbers, String content, Runnable onSent, Date since, int type)
	{
		// Drops the receiver of an earlier call, so only the newest callback can run.
		unRegister();
		this.onSent = onSent;
		// The application context, not a screen, holds the registration, so it lasts past the
		// calling screen.
		context = acApplication.getInstance().getApplicationContext();
		receiver = new SmsSentReceiver();
		IntentFilter filter = new IntentFilter(ACTION_SMS_SENT);
		// From API level 33 an export flag is required. RECEIVER_NOT_EXPORTED limits the receiver
		// to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= 33)
		{
			// 发送报告由本应用的PendingIntent发出
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			context.registerReceiver(receiver, filter);
		}

		Intent intent = new Intent(ACTION_SMS_SENT);
		intent.setPackage(context.getPackageName());
		// One PendingIntent with request code 0 serves every number. FLAG_IMMUTABLE stops the SMS
		// service from filling in or changing the intent.
		PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		SmsManager smsManager = SmsManager.getDefault();
		// Only the full-width comma splits numbers. Two numbers joined by '，' send two messages,
		// while an ASCII comma stays inside one number.
		for (String number : numbers.split("，"))
		{
			System.out.println("发送短信，号码：" + number);
			smsManager.sendTextMessage(number, null, content, sentIntent, null);
		}
	}

	/**
	 * 注销发送结果监听，未注册时不做任何事
	 */
	public void unRegister()
	{
		// With no receiver nothing is registered, so a second call does nothing.
		if (receiver != null)
		{
			context.unregisterReceiver(receiver);
			receiver = null;
			onSent = null;
		}
	}

	/**
	 * 判断手机中是否有since之后发往number的短信
	 */
	public static boolean hasSmsHistory(String number, Date since)
	{
		boolean result = false;
		// Matches the address exactly and compares dates in milliseconds after since. The same
		// number stored in another form, for example with a country prefix, does not match.
		Cursor cursor = acApplication.getInstance().getContentResolver().query(SMS_SENT_URI, new String[] { "_id" },
				"address = ? AND date > ?", new String[] { number, String.valueOf(since.getTime()) }, null);
		if (cursor != null)
		{
			result = cursor.getCount() > 0;
			cursor.close();
		}
		return result;
	}

	/* 接收短信发送结果 */
	private class SmsSentReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			System.out.println("短信发送结果：" + getResultCode());
			if (getResultCode() == Activity.RESULT_OK)
			{
				// onSent is read first because unRegister clears it. Unregistering before posting
				// stops a later report for another number from posting the callback again.
				Runnable sent = onSent;
				unRegister();
				handler.post(sent);
			}
		}
	}
}
