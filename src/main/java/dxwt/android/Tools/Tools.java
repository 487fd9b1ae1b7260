/*
 * Converts between Date and String with SimpleDateFormat and shifts dates with Calendar, both in
 * the default locale and time zone, and maps weekdays to Chinese names. The String overloads parse
 * with "yyyy-MM-dd HH:mm:ss", shift the date and format it again with the same pattern.
 */
package dxwt.android.Tools;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Tools
{
	/**
	 * @Description：日期转字符串
	 */
	public static String dateToString(Date date, String pattern)
	{
		String s = "";
		if (date == null)
		{
			return s;
		}
		// A new formatter on each call, because SimpleDateFormat keeps mutable state and is not
		// thread-safe.
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		s = formatter.format(date);
		return s;
	}

	public static String dateToString(Date date)
	{
		return dateToString(date, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * @Description：字符串转日期
	 */
	public static Date stringToDate(String stringTime, String pattern)
	{
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		Date date = null;
		try
		{
			// Text that does not parse returns null; parse does not accept a null string, which is
			// why the one-argument overloads check for null first.
			date = formatter.parse(stringTime);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return date;
	}

	public static Date stringToDate(String stringTime)
	{
		if (stringTime == null)
			return null;
		return stringToDate(stringTime, "yyyy-MM-dd HH:mm:ss");
	}

	public static Date stringToDate1(String stringTime)
	{
		if (stringTime == null)
			return null;
		// With only hour and minute parsed, the date part takes the formatter's defaults: 1
		// January 1970 in the default time zone.
		return stringToDate(stringTime, "HH:mm");
	}

	/**
	 * @Description：时间加减 天数
	 * @param date
	 * @param addDay
	 *            - 要加减的天数，正数为加，负为减
	 */
	public static Date dateTime_addDay(Date date, int addDay)
	{
		Calendar calendar = Calendar.getInstance(); // 获得一个日历
		calendar.setTime(date);
		// Calendar.add carries into the month and year, so adding 1 to the last day of a year
		// gives the first day of the next year.
		calendar.add(Calendar.DAY_OF_YEAR, addDay);
		return calendar.getTime();
	}

	/**
	 * @Description：时间加减 天数
	 * @param date
	 * @param addDay
	 *            - 要加减的天数，正数为加，负为减
	 */
	public static String dateTime_addDay(String date, int addDay)
	{
		// A null or unparseable string gives a null Date here, which the Calendar overload cannot
		// take.
		Date d = stringToDate(date);
		d = dateTime_addDay(d, addDay);
		return dateToString(d);
	}

	/**
	 * @Description：时间加减 秒
	 * @param date
	 * @param addSecond
	 *            - 要加减的秒，正数为加，负为减
	 */
	public static Date dateTime_addSecond(Date date, int addSecond)
	{
		Calendar calendar = Calendar.getInstance(); // 获得一个日历
		calendar.setTime(date);
		calendar.add(Calendar.SECOND, addSecond);
		return calendar.getTime();
	}

	/**
	 * @Description：时间加减 秒
	 * @param date
	 * @param addSecond
	 *            - 要加减的秒，正数为加，负为减
	 */
	public static String dateTime_addSecond(String date, int addSecond)
	{
		Date d = stringToDate(date);
		d = dateTime_addSecond(d, addSecond);
		return dateToString(d);
	}

	/**
	 * 得到当前星期
	 * 
	 * @param Calendar
	 *            c
	 * @return 返回中文的星期值
	 */
	public static String getWeekString(Calendar c)
	{
		// DAY_OF_WEEK is always 1 (Sunday) to 7 (Saturday), so the empty-string fallback is not
		// reached for a valid Calendar.
		switch (c.get(Calendar.DAY_OF_WEEK))
		{
			case Calendar.SUNDAY:
				return "星期日";
			case Calendar.MONDAY:
				return "星期一";
			case Calendar.TUESDAY:
				return "星期二";
			case Calendar.WEDNESDAY:
				return "星期三";
			case Calendar.THURSDAY:
				return "星期四";
			case Calendar.FRIDAY:
				return "星期五";
			case Calendar.SATURDAY:
				return "星期六";
		}
		return "";
	}

	/**
	 * 转换星期
	 * 
	 * @param week
	 *            字符串国际星期
	 * @return 中文星期
	 */
	public static String getWeekString(String week)
	{
		// Replaces only the first occurrence of each digit: "1、3、7" becomes "1、3、日", then "1 3 日",
		// then "一 三 日".
		if (!TextUtils.isEmpty(week))
			return week.replaceFirst("7", "日").replaceAll("、", " ").replaceFirst("1", "一").replaceFirst("2", "二").replaceFirst("3", "三").replaceFirst("4", "四")
					.replaceFirst("5", "五").replaceFirst("6", "六");
		return week;
	}

}
