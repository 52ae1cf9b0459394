/*
 * Redraws the prayer-time widgets on request as a short-lived started service. onStart computes
 * today's times from the stored preferences. For each widget id in the intent, it fills a
 * RemoteViews with the times, the highlighted prayer, the city, the weekday and the date, and
 * pushes it to the AppWidgetManager before stopping itself. The highlighted slot is either one
 * past a prayerIndex extra sent by the caller or, failing that, the result of nextPrayerIndex. The
 * times and context fields are set at the start of onStart and read by the private helpers.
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

public class AllWidgetService extends Service {

	@Override
	public void onDestroy() {
		Log.d("WidgetService", "onDestroy");
		super.onDestroy();
	}

	PrayerPreferences settings;
	PrayerCalculator prayerCalculator;
	double[] times;
	Context context;
	Calendar calendar;

	/**
	 * Uses the older onStart callback; all the work runs synchronously here and ends with
	 * stopSelf, so each start handles one batch of widget ids.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("WidgetService", "Called");

		// Stored in a field because highlightPrayer needs it to resolve string resources.
		context = this;
		settings = new PrayerPreferences(this.context);

		calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so one is added; the daylight-saving flag is passed as 1
		// or 0.
		prayerCalculator = new PrayerCalculator(calendar.get(Calendar.DAY_OF_MONTH),
				(calendar.get(Calendar.MONTH) + 1),
				calendar.get(Calendar.YEAR), settings.getLat(),
				settings.getLongitude(), settings.getTimeZone(),
				settings.getMazhab(), settings.getCalcMethod(),
				settings.isDls() ? 1 : 0,
				settings.getPrayerOffsets());
		times = prayerCalculator.computeAllTimes();
		SimpleDateFormat dayFormat;
		try {

			AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());

			// Read under the EXTRA_APPWIDGET_IDS key that the provider's click intent fills; if
			// the extra is absent, the null array throws on length, the outer catch swallows it,
			// and no widget is redrawn.
			int[] allWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			if (allWidgetIds.length > 0) {
				for (int widgetId : allWidgetIds) {
					RemoteViews remoteViews = new RemoteViews(getPackageName(),R.layout.widget_all);
					showPrayerTimes(remoteViews);
					try {
						// A prayerIndex extra below 5 highlights the slot after it, so 2
						// highlights slot 3; a value of 5 or more, or a missing extra, falls back
						// to nextPrayerIndex.
						if(intent.hasExtra("prayerIndex")){
							int currentIndex=intent.getIntExtra("prayerIndex", 0);
							if(currentIndex<5){
								highlightPrayer(remoteViews, currentIndex+1);
							}
							else{
								highlightPrayer(remoteViews,
										nextPrayerIndex());
							}
						}
						else{
							
							highlightPrayer(remoteViews,
									nextPrayerIndex());

						}
					} catch (Exception e) {
						// Any failure while reading the extra still leaves a highlight computed
						// from the clock.
						highlightPrayer(remoteViews,
								nextPrayerIndex());					}

					// Calls nextPrayerIndex a second time just for logging, and that call also
					// logs its own result.
					Log.d("tag2", "nextPrayer="+nextPrayerIndex());
					// Language 0 prefers ArCityName and falls back to the city name when it is
					// null; other languages prefer the city name and fall back to ArCityName.
					if(settings.getLanguage()==0){
						if(settings.getArCityName()!=null){
							remoteViews.setTextViewText(R.id.city,
									settings.getArCityName());	
						}
						else{
							remoteViews.setTextViewText(R.id.city,
									settings.getCityName());
						}
					}
					else{
						if(settings.getCityName()==null){
							remoteViews.setTextViewText(R.id.city,
									settings.getArCityName());
						}
						else{
							remoteViews.setTextViewText(R.id.city,
									settings.getCityName());
						}
					}
					Date date = calendar.getTime();

					dayFormat = new SimpleDateFormat("EEEE");
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

					// The weekday name comes from a fresh Date in the default locale, while the
					// numeric date comes from the calendar read at the start of onStart.
					remoteViews.setTextViewText(R.id.day, dayFormat.format(new Date()));
					remoteViews.setTextViewText(R.id.date, dateFormat.format(date));
					manager.updateAppWidget(widgetId, remoteViews);

				}
      

			}
		} catch (Exception e) {
			// Errors while updating the widgets are ignored
		}
		// Reached even after an error caught above, so the service stops after a single pass over
		// the ids.
		super.onStart(intent, startId);
		stopSelf();
	}

	/**
	 * Each of times[0..5] becomes a 12-hour HH:MM string, with hours above 12 reduced by 12 and
	 * minutes truncated. For example, 18.75 gives hours 6 and min (18.75-6-12)*60 = 45, shown as
	 * 06:45; values with an hour part of 12 or less are kept as is.
	 */
	private void showPrayerTimes(RemoteViews views) {
		int hours, min;
		String minStr, hoursStr;
		if ((int) times[0] <= 12) {
			hours = (int) times[0];
			min = (int) ((times[0] - hours) * 60);
		} else {
			hours = (int) times[0] - 12;
			min = (int) ((times[0] - hours - 12) * 60);
		}
		minStr = min + "";
		hoursStr = hours + "";
		if (min < 10)
			minStr = "0" + min;
		if (hours < 10)
			hoursStr = "0" + hours;

		views.setTextViewText(R.id.txtFagr, hoursStr + ":" + minStr);

		if ((int) times[1] <= 12) {
			hours = (int) times[1];
			min = (int) ((times[1] - hours) * 60);
		} else {
			hours = (int) times[1] - 12;
			min = (int) ((times[1] - hours - 12) * 60);
		}
		minStr = min + "";
		hoursStr = hours + "";
		if (min < 10)
			minStr = "0" + min;
		if (hours < 10)
			hoursStr = "0" + hours;

		views.setTextViewText(R.id.txtShrouk, hoursStr + ":" + minStr);

		if ((int) times[2] <= 12) {
			hours = (int) times[2];
			min = (int) ((times[2] - hours) * 60);
		} else {
			hours = (int) times[2] - 12;
			min = (int) ((times[2] - hours - 12) * 60);
		}
		minStr = min + "";
		hoursStr = hours + "";
		if (min < 10)
			minStr = "0" + min;
		if (hours < 10)
			hoursStr = "0" + hours;

		views.setTextViewText(R.id.txtZohr, hoursStr + ":" + minStr);

		if ((int) times[3] <= 12) {
			hours = (int) times[3];
			min = (int) ((times[3] - hours) * 60);
		} else {
			hours = (int) times[3] - 12;
			min = (int) ((times[3] - hours - 12) * 60);
		}
		minStr = min + "";
		hoursStr = hours + "";
		if (min < 10)
			minStr = "0" + min;
		if (hours < 10)
			hoursStr = "0" + hours;

		views.setTextViewText(R.id.txtAsr, hoursStr + ":" + minStr);

		if ((int) times[4] <= 12) {
			hours = (int) times[4];
			min = (int) ((times[4] - hours) * 60);
		} else {
			hours = (int) times[4] - 12;
			min = (int) ((times[4] - hours - 12) * 60);
		}
		minStr = min + "";
		hoursStr = hours + "";
		if (min < 10)
			minStr = "0" + min;
		if (hours < 10)
			hoursStr = "0" + hours;

		views.setTextViewText(R.id.txtMagrib, hoursStr + ":" + minStr);

		if ((int) times[5] <= 12) {
			hours = (int) times[5];
			min = (int) ((times[5] - hours) * 60);
		} else {
			hours = (int) times[5] - 12;
			min = (int) ((times[5] - hours - 12) * 60);
		}
		minStr = min + "";
		hoursStr = hours + "";
		if (min < 10)
			minStr = "0" + min;
		if (hours < 10)
			hoursStr = "0" + hours;

		views.setTextViewText(R.id.txtIsha, hoursStr + ":" + minStr);
	}

	/**
	 * Each case shows the selector on one image view, clears the other five with resource 0, and
	 * sets the salah label; the order of the calls differs between cases, but each case makes the
	 * same kinds of calls. Indexes outside 0 to 5 change nothing.
	 */
	private void highlightPrayer(RemoteViews views, int nextPrayer) {

		switch (nextPrayer) {

		case 0:
			views.setImageViewResource(R.id.imgFagr,
					R.drawable.widget_selector);
			views.setImageViewResource(R.id.imgDohr, 0);
			views.setImageViewResource(R.id.imgAsr, 0);
			views.setImageViewResource(R.id.imgMagreb, 0);
			views.setImageViewResource(R.id.imgShrouk, 0);
			views.setImageViewResource(R.id.imgIsha, 0);
			views.setTextViewText(R.id.salah,
					context.getString(R.string.salah_isha));

			break;

		case 1:
			views.setImageViewResource(R.id.imgShrouk,
					R.drawable.widget_selector);
			views.setImageViewResource(R.id.imgDohr, 0);
			views.setImageViewResource(R.id.imgAsr, 0);
			views.setImageViewResource(R.id.imgMagreb, 0);
			views.setImageViewResource(R.id.imgIsha, 0);
			views.setImageViewResource(R.id.imgFagr, 0);
			views.setTextViewText(R.id.salah,
					context.getString(R.string.salah_fagr));

			break;
		case 2:

			views.setImageViewResource(R.id.imgFagr,
					0);
			views.setTextViewText(R.id.salah,
					context.getString(R.string.salah_Sunrise));
			views.setImageViewResource(R.id.imgDohr,
					R.drawable.widget_selector);
			views.setImageViewResource(R.id.imgShrouk, 0);
			views.setImageViewResource(R.id.imgAsr, 0);
			views.setImageViewResource(R.id.imgMagreb, 0);
			views.setImageViewResource(R.id.imgIsha, 0);

			break;

		case 3:
			views.setImageViewResource(R.id.imgFagr, 0);
			views.setImageViewResource(R.id.imgShrouk, 0);
			views.setImageViewResource(R.id.imgDohr, 0);
			views.setImageViewResource(R.id.imgAsr, R.drawable.widget_selector);
			views.setImageViewResource(R.id.imgMagreb, 0);
			views.setImageViewResource(R.id.imgIsha, 0);
			views.setTextViewText(R.id.salah,
					context.getString(R.string.salah_Dohr));

			break;

		case 4:
			views.setImageViewResource(R.id.imgFagr, 0);
			views.setImageViewResource(R.id.imgShrouk, 0);
			views.setImageViewResource(R.id.imgDohr, 0);
			views.setImageViewResource(R.id.imgAsr, 0);
			views.setImageViewResource(R.id.imgMagreb,
					R.drawable.widget_selector);
			views.setImageViewResource(R.id.imgIsha, 0);
			views.setTextViewText(R.id.salah,
					context.getString(R.string.salah_asr));

			break;

		case 5:
			views.setImageViewResource(R.id.imgFagr, 0);
			views.setImageViewResource(R.id.imgShrouk, 0);
			views.setImageViewResource(R.id.imgDohr, 0);
			views.setImageViewResource(R.id.imgAsr, 0);
			views.setImageViewResource(R.id.imgMagreb, 0);
			views.setImageViewResource(R.id.imgIsha, R.drawable.widget_selector);
			views.setTextViewText(R.id.salah,
					context.getString(R.string.salah_magh));

			break;

		}

	}

	/**
	 * Decides the next upcoming prayer from now.
	 */
	private int nextPrayerIndex() {
		// The first pass matches on whole hours only, taking the first time whose hour is at or
		// after now; if none is, index stays 0.
		int hours = new Date().getHours();
		int index = 0;

		for (int i = 0; i < times.length; ++i) {

			if ((int) times[i] >= hours) {
				index = i;
				break;
			}
		}
		int minutes = new Date().getMinutes();

		// Within the matched hour, a negative minute gap means that time has passed, so the next
		// index is used. For example, at 5:20 with times[0] = 5.25 the gap is 15 - 20 = -5, so
		// index becomes 1.
		if (hours == (int) times[index]
				&& ((times[index] - (int) times[index]) * 60 - minutes) < 0) {
			// The prayer in this hour has already passed; wrap to Fajr after the last one
			if (++index == 6)
				index = 0;
		}

		Log.d("Main", "determining first Prayer from now =" + index);

		return index;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; it runs only when started, as the
		// provider's click intent does.
		return null;
	}
}
