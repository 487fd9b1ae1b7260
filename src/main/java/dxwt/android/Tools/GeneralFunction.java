/*
 * Static helpers that validate phone numbers with precompiled patterns, switch the app locale,
 * format seconds as a clock string, delete files, show toasts from any thread, build a call intent
 * and sleep.
 */
package dxwt.android.Tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

public class GeneralFunction
{
	/**
	 * Exactly 11 digits with a leading 1 followed by 3, 4, 5 or 8, with no prefix: "13812345678"
	 * matches and "+8613812345678" does not.
	 */
	private static Pattern moblieNoPattern = Pattern.compile("^(1[3458])\\d{9}$");
	/**
	 * Optional 0086 or +86 prefix, then a mobile number as above, or a number starting with 0 of
	 * 11 to 12 digits in all, or a 7 to 8 digit local number starting with 2 to 8.
	 */
	private static Pattern phoneNoPattern = Pattern.compile("^((00|\\+)86)?(1[3458]\\d{9}|0[1-9]\\d{9,10}|[2-8]\\d{6,7})$");

	/**
	 * 判断手机号码
	 * @param phoneNo
	 * @return
	 */
	public static boolean CheckRegisterPhoneNo(String phoneNo)
	{
		// Unlike CheckPhoneNo, there is no null guard here.
		return moblieNoPattern.matcher(phoneNo).matches();
	}

	public static boolean CheckPhoneNo(String phoneNo)
	{
		if (phoneNo == null)
			return false;
		return phoneNoPattern.matcher(phoneNo).matches();
	}

	/**
	 * 切换语言
	 * 
	 * @param context
	 * @param which
	 *            语言类别：1:中文，2:英文
	 */
	public static void changeLanguage(Context context, int which)
	{
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// Any other value keeps the current locale, but the configuration is still applied.
		if (which == 1)
			config.locale = Locale.SIMPLIFIED_CHINESE;
		else if (which == 2)
			config.locale = Locale.ENGLISH;
		resources.updateConfiguration(config, dm);
	}

	/**
	 * 秒转成 00:00:00格式
	 * 
	 * @param second
	 * @return
	 */
	public static String getTime(long second)
	{
		// For example 3725 gives hour 1, remainder 125, minute 2 and second 5, so "01:02:05";
		// hours are not capped, so 90000 gives "25:00:00".
		int hour = (int) second / 3600;
		int hy = (int) second % 3600;
		int minute = hy / 60;
		int my = hy % 60;
		return String.format("%02d:%02d:%02d", hour, minute, my);
	}

	/**
	 * 删除文件
	 * 
	 * @param strFileName
	 */
	public static void deleteFile(String strFileName)
	{
		if (strFileName == null || strFileName.length() < 1)
			return;
		File myFile = new File(strFileName);
		if (myFile.exists())
			myFile.delete();
	}

	public static void showToast(final Activity activity, final String text)
	{
		if (activity != null)
		{
			// Posting to the UI thread lets worker threads call this; a null activity does
			// nothing.
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					Toast dxwtToast = Toast.makeText(activity, text, Toast.LENGTH_LONG);
					dxwtToast.show();
				}
			});
		}
	}

	/**
	 * 直接打电话
	 * 
	 * @param Phone
	 */
	public static Intent Action_Call(String Phone)
	{
		// ACTION_CALL dials at once with no confirmation and needs the CALL_PHONE permission.
		return new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Phone));
	}

	/**
	 * 线程等待
	 * 
	 * @param time
	 */
	public static void threadSleep(long time)
	{
		try
		{
			Thread.sleep(time);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
			// Restores the interrupt flag that the catch cleared, so callers can still see it.
			Thread.currentThread().interrupt();
		}
	}
}
