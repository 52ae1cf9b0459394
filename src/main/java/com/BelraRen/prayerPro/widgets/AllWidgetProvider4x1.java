/*
 * Builds the home-screen widget that shows today's six prayer times for the saved location. On
 * each update it computes the times once from the current date and the stored preferences. Then,
 * for every widget id, it fills a RemoteViews with the city, weekday, date and formatted times,
 * highlights the slot chosen by nextPrayerIndex, and pushes the result to the AppWidgetManager.
 * Tapping the widget starts AllWidgetService with the same ids, and that service redraws the
 * widgets the same way. The times and context fields are set in onUpdate and read by the private
 * helpers, so those helpers only work after onUpdate has filled them.
 */
package com.BelraRen.prayerPro.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.BelraRen.prayerPro.R;
import com.BelraRen.prayerPro.calculation.PrayerCalculator;
import com.BelraRen.prayerPro.settings.PrayerPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AllWidgetProvider4x1 extends AppWidgetProvider {

	boolean enabled = true;
	PrayerPreferences settings;
	PrayerCalculator prayerCalculator;
	/**
	 * The day's prayer times as fractional hours, for example 13.5 for 13:30; indexes 0 to 5 feed
	 * the six text views filled by showPrayerTimes.
	 */
	double[] times;
	/**
	 * Kept so highlightPrayer can resolve string resources, since the helpers receive no context
	 * of their own.
	 */
	Context context;
	Calendar calendar;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		this.context = context;
		settings = new PrayerPreferences(this.context);


		SimpleDateFormat dayFormat;

		calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1; the daylight-saving flag is passed as 1 or
		// 0.
		prayerCalculator = new PrayerCalculator(calendar.get(Calendar.DAY_OF_MONTH),
				(calendar.get(Calendar.MONTH) + 1),
				calendar.get(Calendar.YEAR), settings.getLat(),
				settings.getLongitude(), settings.getTimeZone(),
				settings.getMazhab(), settings.getCalcMethod(),
				settings.isDls() ? 1 : 0,
				settings.getPrayerOffsets());
		// Computed once per onUpdate and shared by every widget id in the loop below.
		times = prayerCalculator.computeAllTimes();

		for (int appWidgetId : appWidgetIds) {
             
			RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget_all);

			Intent active = new Intent(context, AllWidgetService.class);
			
			// This literal key is the value of AppWidgetManager.EXTRA_APPWIDGET_IDS, which
			// AllWidgetService uses to read the ids back.
			active.putExtra("appWidgetIds", appWidgetIds);
			// Request code 0 with FLAG_UPDATE_CURRENT means all widgets share one PendingIntent,
			// whose extras are replaced by the latest ids.
			views.setOnClickPendingIntent(
					R.id.RlclickArea,
					PendingIntent.getService(context.getApplicationContext(), 0,
							active, PendingIntent.FLAG_UPDATE_CURRENT));
			// Language 0 shows ArCityName when it is set and falls back to the city name; any
			// other language prefers the city name and falls back to ArCityName.
			if(settings.getLanguage()==0){
				if(settings.getArCityName()!=null){
					views.setTextViewText(R.id.city,
							settings.getArCityName());	
				}
				else{
					views.setTextViewText(R.id.city,
							settings.getCityName());
				}
			}
			else{
				if(settings.getCityName()==null){
					views.setTextViewText(R.id.city,
							settings.getArCityName());
				}
				else{
					views.setTextViewText(R.id.city,
							settings.getCityName());
				}
			}
			Date date = calendar.getTime();

			dayFormat = new SimpleDateFormat("EEEE");
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

			// The weekday comes from a fresh Date and the numeric date from the calendar read
			// earlier, so both reflect the update time; the pattern EEEE gives the full weekday
			// name in the default locale.
			views.setTextViewText(R.id.day, dayFormat.format(new Date()));
			views.setTextViewText(R.id.date, dateFormat.format(date));
			showPrayerTimes(views);
			// Both helpers read the times field, which is filled above.
			highlightPrayer(views, nextPrayerIndex());

			// Tell the AppWidgetManager to perform an update on the current app
			// widget
			appWidgetManager.updateAppWidget(appWidgetId, views);

		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

	}

	@Override
	public void onEnabled(Context context) {

	}

	@Override
	public void onDisabled(Context context) {

	}

	/**
	 * Writes times[0..5] as 12-hour HH:MM strings without AM/PM, subtracting 12 from hours above
	 * 12 and truncating minutes rather than rounding. For example, 15.5 gives hours 3 and min
	 * (15.5-3-12)*60 = 30, shown as 03:30, while 4.999 gives 04:59. A value of 12.5 stays 12:30
	 * because its cast value 12 passes the <= 12 test.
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
		// Both parts are zero-padded to two digits, so 4 hours 5 minutes shows as 04:05.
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
	 * Each case shows the selector drawable on one of the six image views, clears the other five
	 * with resource 0, and then sets the salah label from a string resource chosen per case. An
	 * index outside 0 to 5 matches no case and leaves the views untouched.
	 */
	private void highlightPrayer(RemoteViews views, int nextPrayer) {

		switch (nextPrayer) {

		case 0:
			views.setImageViewResource(R.id.imgFagr,
					R.drawable.widget_selector);
			views.setImageViewResource(R.id.imgShrouk, 0);
			views.setImageViewResource(R.id.imgDohr, 0);
			views.setImageViewResource(R.id.imgAsr, 0);
			views.setImageViewResource(R.id.imgMagreb, 0);
			views.setImageViewResource(R.id.imgIsha, 0);

			views.setTextViewText(R.id.salah,
					context.getString(R.string.salah_isha));
			break;

		case 1:
			views.setImageViewResource(R.id.imgFagr, 0);
			views.setImageViewResource(R.id.imgShrouk,
					R.drawable.widget_selector);
			views.setImageViewResource(R.id.imgDohr, 0);
			views.setImageViewResource(R.id.imgAsr, 0);
			views.setImageViewResource(R.id.imgMagreb, 0);
			views.setImageViewResource(R.id.imgIsha, 0);

			views.setTextViewText(R.id.salah,
					context.getString(R.string.salah_fagr));
			break;
		case 2:
			views.setImageViewResource(R.id.imgFagr, 0);
			views.setImageViewResource(R.id.imgShrouk, 0);
			views.setImageViewResource(R.id.imgDohr,
					R.drawable.widget_selector);
			views.setImageViewResource(R.id.imgAsr, 0);
			views.setImageViewResource(R.id.imgMagreb, 0);
			views.setImageViewResource(R.id.imgIsha, 0);

			views.setTextViewText(R.id.salah,
					context.getString(R.string.salah_Sunrise));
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

	private final int noValue = -100;

	/**
	 * Decides the next upcoming prayer from now.
	 */
	private int nextPrayerIndex()
	{
	    // The loop compares whole hours only, picking the first time whose hour part is at or
	    // after the current hour; index stays 0 when no time qualifies.
	    int hours = new Date().getHours();
	    int index = 0;
	 
	    for(int i=0; i < times.length; ++i)
	    {
	 
	        if((int) times[i] >= hours)
	        {
	            index = i;
	            break;
	        }
	    }
	    int minutes = new Date().getMinutes();
	 
	    // If the picked time falls in the current hour but its minutes have already gone by, the
	    // next one is used. For example, at 13:40 with times[2] = 13.5 the loop picks 2, then
	    // 0.5*60 - 40 = -10 is negative, so index becomes 3.
	    if(hours == (int)times[index] &&
	        ((times[index] - (int)times[index])*60 - minutes) < 0)
	    {
	        // The prayer in this hour has already passed; wrap to Fajr after the last one
	        if(++index == 6) index=0;
	    }
	
	    return index;
	}
}
