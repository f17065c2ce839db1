/*
 * Static helpers for the clock widget: formatting the current time and weekday names, scheduling
 * the repeating refresh broadcast, logging, touch geometry and small value conversions. Every
 * alarm method builds the same PendingIntent (a broadcast to AlarmManagerBroadcastReceiver with
 * request code 0), so scheduling, cancelling and the reboot check all act on one alarm.
 * checkRefreshRate picks a 1-second or 60-second rate from the Preferences widget counts, and the
 * changeRefresh methods cancel the old alarm before setting the new one. invertMatrix is the one
 * instance method and reuses this object's matrix and point array.
 */
package pro.evroto.ledclockwidget;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utility {
	
	/**
	 * Module tag this class passes to printLog.
	 */
	public static final String MODULE_ID = "Utility";
	/**
	 * Reused by every invertMatrix call to hold the inverted image matrix.
	 */
	private Matrix inverse = new Matrix();
	/**
	 * Shared result buffer of invertMatrix; each call overwrites it, so callers must copy values
	 * they keep.
	 */
	float touchPoint[] = { 0.0f, 0.0f };

	/**
	 * Builds a new SimpleDateFormat in the default locale and time zone on each call; "ss" yields
	 * two digits "00" to "59", which the alarm code parses.
	 */
	public static String getCurrentTime(String timeformat) {
		Format formatter;
		String retValue;

			formatter = new SimpleDateFormat(timeformat);
			retValue = formatter.format(new Date(System.currentTimeMillis()));

		return retValue;
	}

	public static String getEmptyStringForMeasure(Context context, int DateFormat) {
		StringBuilder sb = new StringBuilder();

		return sb.toString();
	}

	/**
	 * Scans day numbers 1 to 7 and keeps the longest upper-cased name; a format outside 1 to 4
	 * gives 0.
	 */
	public static int getWeekDayMaxLength(Context context, int DateFormat) {
		int max_length = 0;
		for (int i = 1; i < 8; i++) {
			int l = weekDayToString(context, DateFormat, i).length();
			if (l > max_length) {
				max_length = l;
			}
		}
		return max_length;
	}

	public static void ToastMakeTextDebug(Context context, String text, int T)
	{
		Toast.makeText(context, text, T).show();
	}

	/**
	 * Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, matching weekDayToString.
	 */
	public static String getDayOfWeek(Context context, int DateFormat) {
		int day = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
		return weekDayToString(context, DateFormat, day);
	}

	/**
	 * Format 1 picks short names, formats 2 to 4 full names; any other format or a day outside 1
	 * to 7 leaves the empty string.
	 */
	public static String weekDayToString(Context context, int DateFormat, int day) {
		String retValue = "";
		Locale l = Locale.getDefault();
		switch (DateFormat) {
		case 1:
			switch (day) {
			case 1:
				retValue = context.getString(R.string.sunday_name);
				break;
			case 2:
				retValue = context.getString(R.string.monday_name);
				break;
			case 3:
				retValue = context.getString(R.string.tuesday_name);
				break;
			case 4:
				retValue = context.getString(R.string.wednesday_name);
				break;
			case 5:
				retValue = context.getString(R.string.thursday_name);
				break;
			case 6:
				retValue = context.getString(R.string.friday_name);
				break;
			case 7:
				retValue = context.getString(R.string.saturday_name);
				break;
			}
			break;
		case 2:
		case 3:
		case 4:
			switch (day) {
			case 1:
				retValue = context.getString(R.string.sunday_name_full);
				break;
			case 2:
				retValue = context.getString(R.string.monday_name_full);
				break;
			case 3:
				retValue = context.getString(R.string.tuesday_name_full);
				break;
			case 4:
				retValue = context.getString(R.string.wednesday_name_full);
				break;
			case 5:
				retValue = context.getString(R.string.thursday_name_full);
				break;
			case 6:
				retValue = context.getString(R.string.friday_name_full);
				break;
			case 7:
				retValue = context.getString(R.string.saturday_name_full);
				break;
			}
			break;
		}
		retValue = retValue.toUpperCase(l);
		return retValue;
	}

	public static String strToUpper(String txt) {
		Locale l = Locale.getDefault();
		return txt.toUpperCase(l);
	}

	public static String createString(char symbol, int len) {
		char[] chars = new char[len];
		Arrays.fill(chars, symbol);
		String retValue = new String(chars);
		return retValue;
	}

	/**
	 * Cancelling first, then setting, keeps a single repeating alarm.
	 */
	public static void changeRefresh1Sec(Context context) {
		deleteAlarm(context);
		printLog(Utility.MODULE_ID, "ChangeRefresh1sec called");
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent_new = new Intent(context, AlarmManagerBroadcastReceiver.class); 
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent_new, 0);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Zeroing the milliseconds and adding one second aligns ticks to whole seconds, e.g.
        // 12:00:05.730 gives a first trigger at 12:00:06.000; RTC does not wake a sleeping device.
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.SECOND,1);
        am.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), 1000, pi);
	}

	public static void changeRefresh60Sec(Context context) {
		deleteAlarm(context);
		printLog(Utility.MODULE_ID, "ChangeRefresh60sec called");
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent1 = new Intent(context,
				AlarmManagerBroadcastReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent1, 0);
		Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        
		String seconds = Utility.getCurrentTime("ss");

        // At 12:00:45.300 the seconds are "45", so the offset is 15 and the first trigger is
        // 12:01:00.000; at second 00 the offset is 60, a full minute ahead.
        int time_offset = 60 - Integer.parseInt(seconds);

        // first trigger at the start of the next minute
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.SECOND,time_offset);
        
        // RTC_WAKEUP wakes the device for each minute tick, unlike the 1-second alarm.
        am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 60000, pi);
	}


	public static void checkRefreshRate(Context context) {
		// With no widgets nothing is changed; otherwise any 1-second widget forces the 1-second
		// rate.
		if (Preferences.getNumberOfWidgets(context) != 0) {
			if (Preferences.getNumberOf1SecWidgets(context) == 0) {
				Utility.changeRefresh60Sec(context);
			} else {
				Utility.changeRefresh1Sec(context);
			}
		}
	}

	public static void deleteAlarm(Context context) {

		printLog(Utility.MODULE_ID, "deleteAlarm called");
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		// Matches the PendingIntent the scheduling methods create, so cancel removes their alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}

	/**
	 * Does not cancel first; AlarmManager replaces an alarm already set for the same
	 * PendingIntent.
	 */
	public static void setAlarm60sec(Context context) {
		printLog(Utility.MODULE_ID, "setAlarm60sec  called");
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context,
				AlarmManagerBroadcastReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);

        String seconds = Utility.getCurrentTime("ss");
        int time_offset = 60 - Integer.parseInt(seconds);
        
        // Milliseconds are not zeroed here, so 12:00:45.300 gives 12:01:00.300 rather than the
        // exact minute.
        am.setRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + time_offset * 1000,
                60000, pi);
		
	}

	public static void fixAlarmAfterReboot(Context context) {
		// A reboot drops the alarm and its PendingIntent: with no PendingIntent left, set the
		// refresh again.
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		if (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) == null) {
			checkRefreshRate(context);
		}
    }

	public static void printLog(String ID, String text) {
		String time_stamp = getCurrentTime("HH:mm:ss");
		// Output reads like "12:00:06:Utility:deleteAlarm called" under tag "MYSTUFF".
		Log.d("MYSTUFF", time_stamp+":"+ID + ":" + text);
	}

	/**
	 * Needs at least two pointers in the event; pointer deltas 60 and 80 give a distance of 100,
	 * returned as 5.
	 */
	public static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y) / 20.0f;
	}

	public static int booleanToInt(boolean var) {
		return var ? 1 : 0;
	}

	public static boolean intToBoolean(int i) {
		return i != 0;
	}
	
	/**
	 * Returns 0 to 3 for the four font name resources, or -1 when none match.
	 */
	public static int fontnameToIndex(Context context, String fontName) {
		int index = -1;
		if (fontName.equals(context.getString(R.string.fonts_name1))) {
			index = 0;
		} else if 	(fontName.equals(context.getString(R.string.fonts_name2))) {
			index = 1;
		} else if (fontName.equals(context.getString(R.string.fonts_name3))) {
			index = 2;
		} else if (fontName.equals(context.getString(R.string.fonts_name4))) {
			index = 3;
		}	
		return index;	
	}
	
	/**
	 * Index 5 and every unknown index both map to a space.
	 */
	public static String delimiterindexToSymbol(int index) {
		String s;
		switch (index) {
			case 0:
				s="/";
				break;
			case 1:
				s="\\";
				break;
			case 2: 
				s=".";
				break;
			case 3: 
				s=":";
				break;
			case 4: 
				s="-";
				break;
			case 5: 
				s=" ";
				break;
			default:
				s=" ";
		} 
		return s;
	}

	public static String packageNametoAppName(Context c, String packageName) {
		PackageManager pm = c.getPackageManager();
		ApplicationInfo ai = null;
		try {
		    ai = pm.getApplicationInfo(packageName, 0);
		    
		} catch (final NameNotFoundException e) {
		}
		// Falls back to the unknown_app string when the package is not installed.
		String applicationName = ((String) (ai != null ? pm.getApplicationLabel(ai) : c.getString(R.string.unknown_app)));
		
		return applicationName;
	}
	
	/**
	 * Inverts the ImageView's image matrix to map a view touch point back to drawable coordinates.
	 */
	public float[] invertMatrix(float x, float y, ImageView imageView) {
		if (inverse == null) {
			inverse = new Matrix();
		}

		imageView.getImageMatrix().invert(inverse);
		touchPoint[0] = x;
		touchPoint[1] = y;
		inverse.mapPoints(touchPoint);
		return touchPoint;
	}
	
	@SuppressLint("NewApi")
	public static boolean isSmallScreen() {
		// Reads the static LEDClockActivityConfig.MyContext, which must already be set, and
		// compares only the size bits of screenLayout.
		return (LEDClockActivityConfig.MyContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}
	
}
