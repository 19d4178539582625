/*
 * Formats dates and times for display. It parses fixed-pattern date strings, turns durations into
 * clock-style text, and turns epoch timestamps into relative or day-aware labels using localized
 * strings from the app instance. The three formatter fields are static and shared, and formatTime
 * changes TIME_FORMAT's zone on each call. The timestamp formatters build a fresh formatter per
 * call. Day comparisons add the default zone's offset to the UTC milliseconds before dividing by a
 * day.
 */
package cc.obnovo.utils;

import android.text.format.DateUtils;

import cc.obnovo.R;
import cc.obnovo.app.LangLandApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

	private static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd");

	// 时间相差大于5分钟，则返回true
	public static boolean isOverFiveMinutes(long newTime, long oldTime) {
		// The threshold is 300, so both times must be in seconds: 1000 and 1301 give true, 1000
		// and 1300 give false.
		return ((newTime - oldTime) > 60 * 5);
	}

	/** " HH:mm" */
	public static String formatTime(Date time, TimeZone timeZone) {
		String ret = "";
		try {
			// The zone is set on the shared formatter and stays set for later callers; any failure
			// yields an empty string.
			TIME_FORMAT.setTimeZone(timeZone);
			ret = TIME_FORMAT.format(time);
		} catch (Exception e) {
		}
		return ret;
	}

	public static Date parseDateTime(String date) {
		Date newTime;
		try {
			newTime = DATE_TIME_FORMAT.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			// An unparsable string yields the current time instead of null.
			newTime = new Date();
		}
		return newTime;
	}

	public static Date parseServerDate(String dateString) {
		SimpleDateFormat serverDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// The input is read as Shanghai wall-clock time; if parsing fails, null is returned.
		serverDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		Date serverDate = null;
		try {
			serverDate = serverDateFormat.parse(dateString);
			// Formatting in the default zone and parsing back in that same zone gives the same
			// instant parsed above.
			serverDateFormat.setTimeZone(TimeZone.getDefault());
			String localStringFormat = serverDateFormat.format(serverDate);
			serverDate = serverDateFormat.parse(localStringFormat);
		} catch (Exception e) {
		}
		return serverDate;
	}

	public static String formatHms(long millis) {
		// Hours wrap at 24 and days are dropped: 90,061,000 ms (1 day 1 h 1 min 1 s) gives
		// "01:01:01".
		long hour = millis % (24 * 60 * 60 * 1000) / (60 * 60 * 1000);
		long minute = millis % (60 * 60 * 1000) / (60 * 1000);
		long second = millis % (60 * 1000) / 1000;
		String timeStr = "";
		if (hour < 10) {
			timeStr += "" + "0";
		}
		timeStr += hour + ":";
		if (minute < 10) {
			timeStr += "0";
		}
		timeStr += minute + ":";
		if (second < 10) {
			timeStr += "0";
		}
		timeStr += second;

		return timeStr;
	}

	/**
	 * Seconds formatted as "mm:ss", or "HH:mm:ss" when there are hours.
	 */
	public static String formatDurationSeconds(long seconds) {
		return formatDurationMillisecond(seconds * 1000);
	}

	/**
	 * Milliseconds formatted as "mm:ss", or "HH:mm:ss" when there are hours.
	 */
	public static String formatDurationMillisecond(long duration) {
		long hour = duration % (24 * 60 * 60 * 1000) / (60 * 60 * 1000);
		long minute = duration % (60 * 60 * 1000) / (60 * 1000);
		long second = duration % (60 * 1000) / 1000;
		String timeStr = "";
		// Hours appear only when non-zero: 65,000 ms gives "01:05", and 3,725,000 ms gives
		// "01:02:05".
		if (hour > 0) {
			if (hour < 10) {
				timeStr += "" + "0";
			}
			timeStr += hour + ":";
		}

		if (minute < 10) {
			timeStr += "0";
		}
		timeStr += minute + ":";
		if (second < 10) {
			timeStr += "0";
		}
		timeStr += second;

		return timeStr;
	}

	public static String formatTimeAgo(long timestamp) {
		String ago;
		// The gap is in seconds. Buckets use 365-day years and 30-day months, each count is
		// floored, and the singular string is used for a count of 1. For example, a 90-day gap
		// gives 3 months.
		long timeGap = (System.currentTimeMillis() - timestamp) / 1000;
		System.out.println("timeGap: " + timeGap);
		if (timeGap >= 365 * 24 * 60 * 60) {
			int years = (int) (timeGap / (365 * 24 * 60 * 60));
			ago = years > 1 ? LangLandApp.instance.getString(R.string.years_ago, years)
					: LangLandApp.instance.getString(R.string.year_ago, years);
		} else if (timeGap >= 30 * 24 * 60 * 60) {
			int months = (int) (timeGap / (30 * 24 * 60 * 60));
			ago = months > 1 ? LangLandApp.instance.getString(R.string.months_ago, months)
                    : LangLandApp.instance.getString(R.string.month_ago, months);
		} else if (timeGap >= 24 * 60 * 60) {
			int days = (int) (timeGap / (24 * 60 * 60));
			ago = days > 1 ? LangLandApp.instance.getString(R.string.days_ago, days) : LangLandApp.instance
					.getString(R.string.day_ago, days);
		} else if (timeGap >= 60 * 60) {
			int hours = (int) (timeGap / (60 * 60));
			ago = hours > 1 ? LangLandApp.instance.getString(R.string.hours_ago, hours) : LangLandApp.instance
					.getString(R.string.hour_ago, hours);
		} else if (timeGap >= 60) {
			int mins = (int) (timeGap / (60));
			ago = mins > 1 ? LangLandApp.instance.getString(R.string.minutes_ago, mins) : LangLandApp.instance
					.getString(R.string.minute_ago, mins);
		} else {
			ago = LangLandApp.instance.getString(R.string.just);
		}
		return ago;
	}

	/**
	 * formatChatTime time is millisecond.
	 * 若时间为今天, 显示时间 "14:50", 若为昨天, 显示"昨天 14:50", 其他显示日期
	 */
	public static String formatChatTime(long timestamp) {
		// Zero is treated as "no time" and gives an empty string.
		if (timestamp == 0)
			return "";

		// Days are counted in the default zone, the one the text uses.
		int msgDay = (int) ((timestamp + TimeZone.getDefault().getOffset(timestamp)) / DateUtils.DAY_IN_MILLIS);
		int today = (int) ((System.currentTimeMillis() + TimeZone.getDefault().getOffset(System.currentTimeMillis())) / DateUtils.DAY_IN_MILLIS);

		if (msgDay == today) { // 是今天
			return formatMillis(timestamp, "HH:mm");
		} else if (msgDay + 1 == today) { // 是昨天
			return String.format(LangLandApp.instance.getString(R.string.yesterday_format),
					formatMillis(timestamp, "HH:mm"));
		} else {
			return formatMillis(timestamp, "yyyy-MM-dd");
		}
	}

	public static String formatTimestampSeconds(long timestamp) {
		// Seconds are scaled to milliseconds, so 0 still gives an empty string.
		return formatTimestamp(timestamp * 1000);
	}

	public static String formatMonthDay(long timestamp) {
		// Input is in seconds, unlike the millisecond formatters above.
		return formatMillis(timestamp * 1000, "MM-dd");
	}

	/**
	 * 若时间为今天, 显示时间 "14:50", 若为昨天, 显示"昨天 14:50", 其他显示日期及时间
	 */
	public static String formatTimestamp(long timestamp) {
		// Uses the same day logic as formatChatTime(long), but older times also show hour and
		// minute.
		if (timestamp == 0)
			return "";

		int msgDay = (int) ((timestamp + TimeZone.getDefault().getOffset(timestamp)) / DateUtils.DAY_IN_MILLIS);
		int today = (int) ((System.currentTimeMillis() + TimeZone.getDefault().getOffset(System.currentTimeMillis())) / DateUtils.DAY_IN_MILLIS);

		if (msgDay == today) { // 是今天
			return formatMillis(timestamp, "HH:mm");
		} else if (msgDay + 1 == today) { // 是昨天
			return String.format(LangLandApp.instance.getString(R.string.yesterday_format),
					formatMillis(timestamp, "HH:mm"));
		} else {
			return formatMillis(timestamp, "yyyy-MM-dd HH:mm");
		}
	}

	private static String formatMillis(long millis, String pattern) {
		// A new formatter per call, in the default zone, which matches the zone used for the day
		// counts.
		SimpleDateFormat simpleFormat = new SimpleDateFormat(pattern);
		return simpleFormat.format(new Date(millis));
	}

	public static String formatChatTime(double hours) {
		// Exact double comparisons: only 0.25, 0.5 and 0.75 map to minute strings. A whole value
		// such as 2.0 passes the rounded long 2, while 1.5 passes the double itself.
		if (hours == 0.25) {
			// 15分钟
			return LangLandApp.instance.getString(R.string.im_topic_time_minute, "15");
		} else if (hours == 0.5) {
			// 半小时
			return LangLandApp.instance.getString(R.string.im_topic_time_minute, "30");
		} else if (hours == 0.75) {
			// 45分钟
			return LangLandApp.instance.getString(R.string.im_topic_time_minute, "45");
		} else if (hours % 1 == 0) {
			// 整数
			return LangLandApp.instance.getString(R.string.im_topic_time_hour, Math.round(hours));
		} else {
			return LangLandApp.instance.getString(R.string.im_topic_time_hour, hours);
		}
	}

}
