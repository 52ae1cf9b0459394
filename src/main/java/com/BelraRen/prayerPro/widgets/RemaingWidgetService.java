/*
 * Redraws the countdown widgets each time the service is started, then stops itself. onStart
 * recomputes today's prayer times from the saved preferences and reads the widget ids from the
 * starting intent. For each id it fills a fresh layout and pushes it to the AppWidgetManager. The
 * prayer being counted down to comes from an optional prayerIndex extra, or from
 * currentPrayerIndex when that extra is absent. fillViews, currentPrayerIndex and remainingHms
 * work like those in RemaingWidgetProvider4x1 and read the fields that onStart sets.
 */
package com.BelraRen.prayerPro.widgets;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.BelraRen.prayerPro.R;
import com.BelraRen.prayerPro.calculation.PrayerCalculator;
import com.BelraRen.prayerPro.settings.PrayerPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RemaingWidgetService extends Service {
	/**
	 * Set to the service itself in onStart. fillViews uses it to look up strings.
	 */
	Context context;
	PrayerCalculator prayerCalculator;
	Calendar calendar;
	PrayerPreferences preferences;

	String[] dayNames = { "SUN", "MON", "TUES", "WEDNES", "THURS", "FRI",
			"SATUR" };
	/**
	 * Recomputed on every start, so a start on a new day picks up that day's times.
	 */
	double[] prayerHours;
	String[] monthNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
			"Aug", "Sep", "Oct", "Nov", "Dec" };
	String[] altMonthNames = {
			"\u0623\u2122\u0625\u00a0\u0623\u2122\u00e2\u20ac\u00a0\u0623\u06a9\u0622\u00a7\u0623\u2122\u0625\u00a0\u0623\u06a9\u0622\u00b1",
			"\u0623\u2122\u00ef\u061f\u00bd\u0623\u06a9\u0622\u00a8\u0623\u06a9\u0622\u00b1\u0623\u06a9\u0622\u00a7\u0623\u2122\u0625\u00a0\u0623\u06a9\u0622\u00b1",
			"\u0623\u2122\u00e2\u20ac\u00a6\u0623\u06a9\u0622\u00a7\u0623\u06a9\u0622\u00b1\u0623\u06a9\u0622\u00b3",
			"\u0623\u06a9\u0622\u00a3\u0623\u06a9\u0622\u00a8\u0623\u06a9\u0622\u00b1\u0623\u2122\u0625\u00a0\u0623\u2122\u00e2\u20ac\u200d",
			"\u0623\u2122\u00e2\u20ac\u00a6\u0623\u06a9\u0622\u00a7\u0623\u2122\u0625\u00a0\u0623\u2122\u062b\u2020",
			"\u0623\u2122\u0625\u00a0\u0623\u2122\u062b\u2020\u0623\u2122\u00e2\u20ac\u00a0\u0623\u2122\u0625\u00a0\u0623\u2122\u062b\u2020",
			"\u0623\u2122\u0625\u00a0\u0623\u2122\u062b\u2020\u0623\u2122\u00e2\u20ac\u200d\u0623\u2122\u0625\u00a0\u0623\u2122\u062b\u2020",
			"\u0623\u06a9\u0622\u00a3\u0623\u06a9\u0622\u061b\u0623\u06a9\u0622\u00b3\u0623\u06a9\u0622\u00b7\u0623\u06a9\u0622\u00b3",
			"\u0623\u06a9\u0622\u00b3\u0623\u06a9\u0622\u00a8\u0623\u06a9\u0622\u06be\u0623\u2122\u00e2\u20ac\u00a6\u0623\u06a9\u0622\u00a8\u0623\u06a9\u0622\u00b1",
			"\u0623\u06a9\u0622\u00a3\u0623\u2122\u0626\u2019\u0623\u06a9\u0622\u06be\u0623\u2122\u062b\u2020\u0623\u06a9\u0622\u00a8\u0623\u06a9\u0622\u00b1",
			"\u0623\u2122\u00e2\u20ac\u00a0\u0623\u2122\u062b\u2020\u0623\u2122\u00ef\u061f\u00bd\u0623\u2122\u00e2\u20ac\u00a6\u0623\u06a9\u0622\u00a8\u0623\u06a9\u0622\u00b1",
			"\u0623\u06a9\u0622\u00af\u0623\u2122\u0625\u00a0\u0623\u06a9\u0622\u00b3\u0623\u2122\u00e2\u20ac\u00a6\u0623\u06a9\u0622\u00a8\u0623\u06a9\u0622\u00b1" };
	String[] altDayNames = {
			"\u0623\u06a9\u0622\u00a7\u0623\u2122\u00e2\u20ac\u200d\u0623\u06a9\u0622\u00a7\u0623\u06a9\u0622\u00ad\u0623\u06a9\u0622\u00af",
			"\u0623\u06a9\u0622\u00a7\u0623\u2122\u00e2\u20ac\u200d\u0623\u06a9\u0622\u00a7\u0623\u06a9\u0622\u00ab\u0623\u2122\u00e2\u20ac\u00a0\u0623\u2122\u0625\u00a0\u0623\u2122\u00e2\u20ac\u00a0",
			"\u0623\u06a9\u0622\u00a7\u0623\u2122\u00e2\u20ac\u200d\u0623\u06a9\u0622\u00ab\u0623\u2122\u00e2\u20ac\u200d\u0623\u06a9\u0622\u00a7\u0623\u06a9\u0622\u00ab\u0623\u06a9\u0622\u00a7\u0623\u06a9\u0622\u060c",
			"\u0623\u06a9\u0622\u00a7\u0623\u2122\u00e2\u20ac\u200d\u0623\u06a9\u0622\u00a7\u0623\u06a9\u0622\u00b1\u0623\u06a9\u0622\u00a8\u0623\u06a9\u0622\u00b9\u0623\u06a9\u0622\u00a7\u0623\u06a9\u0622\u060c",
			"\u0623\u06a9\u0622\u00a7\u0623\u2122\u00e2\u20ac\u200d\u0623\u06a9\u0622\u00ae\u0623\u2122\u00e2\u20ac\u00a6\u0623\u2122\u0625\u00a0\u0623\u06a9\u0622\u00b3",
			"\u0623\u06a9\u0622\u00a7\u0623\u2122\u00e2\u20ac\u200d\u0623\u06a9\u0622\u00ac\u0623\u2122\u00e2\u20ac\u00a6\u0623\u06a9\u0622\u00b9\u0623\u06a9\u0622\u00a9",
			"\u0623\u06a9\u0622\u00a7\u0623\u2122\u00e2\u20ac\u200d\u0623\u06a9\u0622\u00b3\u0623\u06a9\u0622\u00a8\u0623\u06a9\u0622\u06be" };

	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("WidgetService", "Called");
		// Must be set before fillViews runs, since fillViews reads context and preferences.
		context = this;
		preferences = new PrayerPreferences(context);
		calendar = Calendar.getInstance();
		prayerCalculator = new PrayerCalculator(calendar.get(Calendar.DATE),
				calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR),
				preferences.getLat(), preferences.getLongitude(),
				preferences.getTimeZone(), preferences.getMazhab(),
				preferences.getCalcMethod(), (preferences.isDls() ? 1 : 0),
				preferences.getPrayerOffsets());
		prayerHours = prayerCalculator.computeAllTimes();

		try {
			AppWidgetManager widgetManager = AppWidgetManager
					.getInstance(getApplicationContext());

			// This is null when the extra is absent. The length check then throws, and the outer
			// catch ends the pass without drawing anything.
			int[] allWidgetIds = intent
					.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

			if (allWidgetIds.length > 0) {
				for (int widgetId : allWidgetIds) {

					RemoteViews remoteViews = new RemoteViews(
							getPackageName(), R.layout.widget_remaing);

					try {
						// A prayerIndex below 5 shows the prayer after it, so 3 (Asr) counts down
						// to 4 (Maghrib). A value of 5 or more falls back to the computed index,
						// as does a missing extra.
						if (intent.hasExtra("prayerIndex")) {
							int index = intent.getIntExtra("prayerIndex", 0);
							if (index < 5) {
								index += 1;
								fillViews(remoteViews, index);
							} else {
								fillViews(remoteViews, currentPrayerIndex());
							}

						} else {
							fillViews(remoteViews, currentPrayerIndex());
						}

					} catch (Exception e) {

						// Any failure while filling with the requested index is retried once with
						// the computed index. A failure during that retry reaches the outer catch.
						fillViews(remoteViews, currentPrayerIndex());
					}

					// Each widget gets its own RemoteViews, which is pushed as soon as it is
					// filled.
					widgetManager.updateAppWidget(widgetId, remoteViews);
				}
			}
		} catch (Exception e) {
			// failures while updating the widgets are ignored
		}

		super.onStart(intent, startId);
		 // Ending after a single pass means the service does not keep running between starts.
		 stopSelf();
	}

	

	/**
	 * Uses the same pairing as the provider, but with an index supplied by the caller, so the
	 * countdown can target a prayer other than the computed next one. Index 0 looks back to Isha
	 * at 5. A negative prayerIndex of -2 or less arrives here as a negative index. prayerHours
	 * then throws, and onStart's inner catch redraws with the computed index.
	 */
	private void fillViews(RemoteViews views, int currentIndex) {

		String coming = null, last = null;
		int comingIndex = 0, lastIndex = 0;

		switch (currentIndex) {
		case 0:
			coming = context.getString(R.string.salah_fagr);
			last = context.getString(R.string.salah_isha);
			comingIndex = 0;
			lastIndex = 5;
			break;
		case 1:// طلوع الشمس
			coming = context.getString(R.string.salah_Sunrise);
			last = context.getString(R.string.salah_fagr);
			comingIndex = 1;
			lastIndex = 0;
			break;
		case 2:
			coming = context.getString(R.string.salah_Dohr);
			last = context.getString(R.string.salah_Sunrise);
			comingIndex = 2;
			lastIndex = 1;
			break;
		case 3:
			coming = context.getString(R.string.salah_asr);
			last = context.getString(R.string.salah_Dohr);
			comingIndex = 3;
			lastIndex = 2;
			break;
		case 4:
			coming = context.getString(R.string.salah_magh);
			last = context.getString(R.string.salah_asr);
			comingIndex = 4;
			lastIndex = 3;
			break;
		case 5:
			coming = context.getString(R.string.salah_isha);
			last = context.getString(R.string.salah_magh);
			comingIndex = 5;
			lastIndex = 4;
			break;
		}
		// Truncation splits 15.75 into 15 hours and 45 minutes.
		int hour = (int) prayerHours[currentIndex];
		int min = (int) ((prayerHours[currentIndex] - hour) * 60);
		int[] remainingTime = remainingHms(hour, min);
		String minStr = Integer.toString(remainingTime[1]);
		String hourStr = Integer.toString(remainingTime[0]);
		if (remainingTime[1] <= 9) {

			minStr = "0" + remainingTime[1];
		}
		if (remainingTime[0] <= 9) {

			hourStr = "0" + remainingTime[0];
		}
		// At 14:10 before Asr at 15:45, this is 95 minutes.
		int remainingInMin = (remainingTime[0] * 60) + remainingTime[1];
		// Asr at 15.75 after Dhuhr at 12.5 gives 195 minutes. Isha to Fajr runs over midnight.
		int totalIntervalTime = (int) ((prayerHours[comingIndex] - prayerHours[lastIndex]) * 60);
		// For example, Isha at 19.5 and Fajr at 4.5 give -900 minutes, which becomes 540.
		if (totalIntervalTime < 0) totalIntervalTime += 24 * 60;

		views.setTextViewText(R.id.txtRemainingTime, hourStr + ":" + minStr);
		views.setTextViewText(R.id.txtComming, coming);
		views.setTextViewText(R.id.txtLast, last);

		// language 0 prefers the Arabic city name
		if (preferences.getLanguage() == 0) {

			// Each branch falls back to the other stored name when its preferred one is null.
			if (preferences.getArCityName() != null)
				views.setTextViewText(R.id.txtCity,
						preferences.getArCityName());
			else
				views.setTextViewText(R.id.txtCity,
						preferences.getCityName());
		} else {

			if (preferences.getCityName() == null) {
				views.setTextViewText(R.id.txtCity,
						preferences.getArCityName());
			} else
				views.setTextViewText(R.id.txtCity,
						preferences.getCityName());
		}
		// The progress shown is elapsed minutes out of the whole interval, so 195 - 95 = 100 in
		// the Asr example.
		views.setProgressBar(R.id.prgTimeTo, totalIntervalTime,
				(totalIntervalTime - remainingInMin), false);
		// The calendar taken in onStart is printed as day-month-year.
		Date date = calendar.getTime();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
		views.setTextViewText(R.id.txtDay, simpleDateFormat.format(date));
	}

	/**
	 * Returns the first prayer whose whole hour is at or after now, or 0 when every hour is
	 * earlier. Within the same hour it moves one step on once the prayer's minute has passed,
	 * wrapping 6 to 0. For example, 15:50 against Asr at 15.75 gives Maghrib.
	 */
	private int currentPrayerIndex() {
		int res = 0;
		int currentHour = (new Date()).getHours();
		for (int i = 0; i < prayerHours.length; i++) {
			if ((int) (prayerHours[i]) >= currentHour) {
				res = i;
				break;
			}
		}
		int m = (new Date()).getMinutes();
		if (currentHour == (int) prayerHours[res]) {
			if ((prayerHours[res] - ((int) prayerHours[res])) * 60 - m < 0) {
				if (++res == 6)
					res = 0;
			}
		}
		return res;
	}

	// get remaining hours
	// return int [] = {hours, minutes, seconds}
	private int[] remainingHms(int hour, int min) {
		// If the target hour is earlier than now, the count wraps into the next day: at 22:30
		// toward Fajr at 4:30 the result is 6 hours 0 minutes. A negative minute difference
		// borrows an hour, so 14:50 toward 15:45 gives 0 hours and 55 minutes.
		Date date = new Date();
		int currentHour = date.getHours();
		int currentMin = date.getMinutes();
		int currentSec = date.getSeconds();
		int[] res = new int[3];
		// hours
		if (hour - currentHour >= 0) {
			res[0] = hour - currentHour;
		} else {
			res[0] = (24 - currentHour) + hour;
		}
		// minutes
		res[1] = min - currentMin;
		if (res[1] < 0) {
			res[0]--;
			res[1] += 60;
		}
		// Approximates the seconds left in the current minute. fillViews uses only hours and
		// minutes.
		res[2] = 59 - currentSec;
		return res;
	} // private int[] remainingHms(int hour, int min)

	@Override
	public void onDestroy() {
		Log.d("WidgetService", "onDestroy");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null because the service is only started, never bound.
		return null;
	}
	
}
