/*
 * Draws a home-screen widget that counts down to the next prayer in today's schedule. onUpdate
 * builds a PrayerCalculator from the saved preferences and today's date and keeps the computed
 * times in prayerHours. For each widget id it then inflates the layout, makes a tap start
 * RemaingWidgetService, and calls fillViews. fillViews asks currentPrayerIndex which prayer comes
 * next, turns that time into a countdown with remainingHms, and sets the names, city, date and a
 * progress bar for the interval. The helpers read the fields that onUpdate sets, so they only work
 * after onUpdate has run in the same instance.
 */
package com.BelraRen.prayerPro.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.BelraRen.prayerPro.R;
import com.BelraRen.prayerPro.calculation.PrayerCalculator;
import com.BelraRen.prayerPro.settings.PrayerPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Implementation of App Widget functionality.
 */
public class RemaingWidgetProvider4x1 extends AppWidgetProvider {
	/**
	 * Set in onUpdate and read by fillViews for string lookups, because fillViews takes no context
	 * parameter.
	 */
	Context context;
	PrayerCalculator prayerCalculator;
	/**
	 * Captured once per onUpdate, so the date given to the calculator and the date printed on the
	 * widget come from the same moment.
	 */
	Calendar calendar;
	PrayerPreferences preferences;
	
	String [] dayNames = { "SUN", "MON", "TUES", "WEDNES", "THURS",
	"FRI", "SATUR" };
	/**
	 * Times of day as decimal hours, such as 15.75 for 15:45. They are indexed 0 to 5 in the order
	 * of the labels fillViews pairs with them: Fajr, sunrise, Dhuhr, Asr, Maghrib and Isha.
	 */
	double [] prayerHours;
	String [] monthNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
	"Aug", "Sep", "Oct", "Nov", "Dec" };
	String [] altMonthNames = { "\u0623\u2122\u0625\u00a0\u0623\u2122\u00e2\u20ac\u00a0\u0623\u06a9\u0622\u00a7\u0623\u2122\u0625\u00a0\u0623\u06a9\u0622\u00b1",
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
	String [] altDayNames = { "\u0623\u06a9\u0622\u00a7\u0623\u2122\u00e2\u20ac\u200d\u0623\u06a9\u0622\u00a7\u0623\u06a9\u0622\u00ad\u0623\u06a9\u0622\u00af",
	"\u0623\u06a9\u0622\u00a7\u0623\u2122\u00e2\u20ac\u200d\u0623\u06a9\u0622\u00a7\u0623\u06a9\u0622\u00ab\u0623\u2122\u00e2\u20ac\u00a0\u0623\u2122\u0625\u00a0\u0623\u2122\u00e2\u20ac\u00a0",
	"\u0623\u06a9\u0622\u00a7\u0623\u2122\u00e2\u20ac\u200d\u0623\u06a9\u0622\u00ab\u0623\u2122\u00e2\u20ac\u200d\u0623\u06a9\u0622\u00a7\u0623\u06a9\u0622\u00ab\u0623\u06a9\u0622\u00a7\u0623\u06a9\u0622\u060c",
	"\u0623\u06a9\u0622\u00a7\u0623\u2122\u00e2\u20ac\u200d\u0623\u06a9\u0622\u00a7\u0623\u06a9\u0622\u00b1\u0623\u06a9\u0622\u00a8\u0623\u06a9\u0622\u00b9\u0623\u06a9\u0622\u00a7\u0623\u06a9\u0622\u060c",
	"\u0623\u06a9\u0622\u00a7\u0623\u2122\u00e2\u20ac\u200d\u0623\u06a9\u0622\u00ae\u0623\u2122\u00e2\u20ac\u00a6\u0623\u2122\u0625\u00a0\u0623\u06a9\u0622\u00b3",
	"\u0623\u06a9\u0622\u00a7\u0623\u2122\u00e2\u20ac\u200d\u0623\u06a9\u0622\u00ac\u0623\u2122\u00e2\u20ac\u00a6\u0623\u06a9\u0622\u00b9\u0623\u06a9\u0622\u00a9",
	"\u0623\u06a9\u0622\u00a7\u0623\u2122\u00e2\u20ac\u200d\u0623\u06a9\u0622\u00b3\u0623\u06a9\u0622\u00a8\u0623\u06a9\u0622\u06be" };
	private final int invalidIndex=-100;
	boolean active =true;
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
	int[] appWidgetIds) {
		this.context = context;
		preferences = new PrayerPreferences(context);
		calendar = Calendar.getInstance();
		// Calendar months are zero-based, hence the +1. Daylight saving is passed to the
		// calculator as 1 or 0.
		prayerCalculator = new PrayerCalculator(
		calendar.get(Calendar.DATE),
		calendar.get(Calendar.MONTH) + 1,
		calendar.get(Calendar.YEAR),
		preferences.getLat(),
		preferences.getLongitude(),
		preferences.getTimeZone(),
		preferences.getMazhab(),
		preferences.getCalcMethod(),
		(preferences.isDls() ? 1 : 0),
		preferences.getPrayerOffsets());
		// Computed once for the whole batch, so every widget updated here shows the same
		// countdown.
		prayerHours = prayerCalculator.computeAllTimes();
		int N = appWidgetIds.length;
Log.d("WidgetProvider_2","onUpdate");
		// iterate through all widgets
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			RemoteViews views = new RemoteViews(context.getPackageName(),
			R.layout.widget_remaing);
			// The tap carries every id of this batch, so one tap makes the service redraw all of
			// these widgets, not only the one tapped.
			Intent intent = new Intent(context, RemaingWidgetService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			// With request code 0 and FLAG_UPDATE_CURRENT, all widgets share one PendingIntent,
			// and its extras are replaced by those of this latest intent.
			PendingIntent pendingIntent = PendingIntent.getService(
			context.getApplicationContext(), 0, intent,
			PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.RlclickArea, pendingIntent);
			fillViews(views);
			// The RemoteViews must be fully filled before this call, since the host only receives
			// what is set at this point.
			appWidgetManager.updateAppWidget(appWidgetId, views);
		} // for (int i = 0; i < N; i++)
	} // public void onUpdate(Context context, AppWidgetManager
	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class routes update, delete, enable and disable broadcasts to the callbacks
		// here, so removing this call would stop onUpdate from running. The log only records the
		// action.
		super.onReceive(context, intent);
		Log.d("WidgetProvider_2", "onReceive intent = " + intent.getAction());
		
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
	 * Pairs the coming prayer with the one before it. Index 0 (Fajr) looks back to index 5 (Isha),
	 * and each other index looks back to the one below it. The coming time is split into whole
	 * hours and minutes. The countdown and the length of the interval then drive the text and the
	 * progress bar.
	 */
	private void fillViews(RemoteViews views) {
		String coming = null,last = null;
		int currentIndex = currentPrayerIndex();
		int comingIndex =0,lastIndex=0;
		switch (currentIndex) {
		case 0:
			coming = context.getString(R.string.salah_fagr);
			last = context.getString(R.string.salah_isha);
			comingIndex=0;lastIndex=5;
			break;
		case 1:// طلوع الشمس
			coming= context.getString(R.string.salah_Sunrise);
			last= context.getString(R.string.salah_fagr);
			comingIndex=1;lastIndex=0;
			break;
		case 2:
			coming = context.getString(R.string.salah_Dohr);
			last = context.getString(R.string.salah_Sunrise);
			comingIndex=2;lastIndex=1;
			break;
		case 3:
			coming = context.getString(R.string.salah_asr);
			last = context.getString(R.string.salah_Dohr);
			comingIndex=3;lastIndex=2;
			break;
		case 4:
			coming = context.getString(R.string.salah_magh);
			last = context.getString(R.string.salah_asr);
			comingIndex=4;lastIndex=3;
			break;
		case 5:
			coming = context.getString(R.string.salah_isha);
			last = context.getString(R.string.salah_magh);
			comingIndex=5;lastIndex=4;
			break;
		}
		// Truncation splits 15.75 into 15 hours and 45 minutes and drops any fraction of a minute.
		int hour=(int) prayerHours[currentIndex];
		int min =(int) ((prayerHours[currentIndex]-hour)*60);
		int[] remainingTime  = remainingHms(hour, min);
		String minStr =Integer.toString(remainingTime[1]);
		String hourStr=Integer.toString(remainingTime[0]);
		// Pads each part to two digits, giving 01:35 rather than 1:35.
		if(remainingTime[1]<=9){
			
			minStr="0"+remainingTime[1];
		}
		if(remainingTime[0]<=9){
			
			hourStr="0"+remainingTime[0];
		}
		Log.d("tag2","remainingTome="+hourStr+":"+minStr);
		// At 14:10 before Asr at 15.75, remainingHms gives 1 hour 35 minutes, so this is 95.
		int remainingInMin=(remainingTime[0]*60)+remainingTime[1];
		// Interval length in minutes, so Dhuhr at 12.5 and Asr at 15.75 give 195. Isha to Fajr
		// runs over midnight.
		int totalIntervalTime=(int)((prayerHours[comingIndex]-prayerHours[lastIndex])*60);
		// For example, Isha at 19.5 and Fajr at 4.5 give -900 minutes, which becomes 540.
		if(totalIntervalTime<0) totalIntervalTime+=24*60;
		
		
			views.setTextViewText(R.id.txtRemainingTime, hourStr+":"+minStr);
			views.setTextViewText(R.id.txtComming, coming);
			views.setTextViewText(R.id.txtLast, last);
			
			// language 0 prefers the Arabic city name
			if(preferences.getLanguage()==0){
				
					// Each branch falls back to the other stored name when its preferred one is
					// null.
					if(preferences.getArCityName()!=null)
					views.setTextViewText(R.id.txtCity, preferences.getArCityName());
					else views.setTextViewText(R.id.txtCity, preferences.getCityName());
			}else{
				
				if(preferences.getCityName()==null){
					views.setTextViewText(R.id.txtCity, preferences.getArCityName());
				}else views.setTextViewText(R.id.txtCity, preferences.getCityName());
			}
			
			// The calendar captured in onUpdate is printed as day-month-year with a two-digit day
			// and month.
			Date date = calendar.getTime();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"dd-MM-yyyy");
			views.setTextViewText(R.id.txtDay,
			simpleDateFormat.format(date));
			// The maximum is the interval length and the progress is the minutes already elapsed
			// in it. In the Asr example that is 100 of 195.
			views.setProgressBar(R.id.prgTimeTo, totalIntervalTime, (totalIntervalTime-remainingInMin),false);
	}
	/**
	 * Scans for the first prayer whose whole hour is at or after the current hour. If none
	 * qualifies, as late in the evening after Isha's hour, res stays 0 and Fajr is taken as
	 * coming. Within the same hour the minutes decide: at 15:50 with Asr at 15.75, 45 - 50 is
	 * negative, so the index moves on to Maghrib. Moving past 5 wraps to 0. At exactly the
	 * prayer's minute the index is kept.
	 */
	private int currentPrayerIndex() {
		int res = 0;
		int currentHour = (new Date()).getHours();
		for (int i = 0; i < prayerHours.length; i++) {
			if ((int)(prayerHours[i]) >= currentHour) {
				res =i;
				break;
			}
		}
		int m=(new Date()).getMinutes();
		
		if(currentHour==(int)prayerHours[res]){
			
			if((prayerHours[res]-((int)prayerHours[res]))*60-m<0){
				
				if(++res==6)
					res=0;
			}
		}
		
		return res;
	}
	
	
	
	// get remaining hours
	// return int [] = {hours, minutes, seconds}
	private int[] remainingHms(int hour, int min) {
		// Counts from the current local time to hour:min. If the target hour is earlier than now,
		// the count wraps into the next day: at 22:30 toward Fajr at 4:30, hours are 2 + 4 = 6 and
		// minutes 0. A negative minute difference borrows one hour, so 14:50 toward 15:45 gives 0
		// hours and 55 minutes.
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
		// Approximates the seconds left in the current minute. fillViews reads only the hours and
		// minutes.
		res[2] = 59 - currentSec;
		return res;
	} // private int[] remainingHms(int hour, int min)
} // end of class
