package com.BelraRen.prayerPro.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.BelraRen.prayerPro.R;
import com.BelraRen.prayerPro.calculation.PrayerTimeEntry;
import com.BelraRen.prayerPro.calculation.PrayerCalculator;
import com.BelraRen.prayerPro.settings.PrayerPreferences;
import com.BelraRen.prayerPro.widgets.AllWidgetProvider4x1;
import com.BelraRen.prayerPro.widgets.AllWidgetService;
import com.BelraRen.prayerPro.widgets.RemaingWidgetProvider4x1;
import com.BelraRen.prayerPro.widgets.RemaingWidgetService;

import java.util.Calendar;
import java.util.Date;

/**
 * On creation, recomputes today's prayer times and refreshes the widgets. Then, on a worker
 * thread, it cancels and reschedules all alarms and stops itself.
 */
public class PrayerCalculationService extends Service {
  private String           logTag = "MyService";
  private PrayerCalculator prayerCalculator;

  NotificationManager      notificationManager;

  Runnable                 scheduleTask;

  private PendingIntent[]  alarmIntents;
  private int              dhuhrIndex;

  @Override
  public void onCreate() {

    Log.d(logTag, " onCreate");

    this.notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
    // Id 1 is cancelled in onDestroy, so this message stays up only while scheduling runs.
    this.showNotification(getString(R.string.notificatoin_Calculating), 1);// show a light message indicating
                                                                           // calculations taking
    // place

    // initialize the alarm intents
    Intent intent0 = new Intent(this, OneShotAlarm.class).putExtra("key1", 0);
    Intent intent1 = new Intent(this, OneShotAlarm.class).putExtra("key1", 1);
    Intent intent2 = new Intent(this, OneShotAlarm.class).putExtra("key1", 2);
    Intent intent3 = new Intent(this, OneShotAlarm.class).putExtra("key1", 3);
    Intent intent4 = new Intent(this, OneShotAlarm.class).putExtra("key1", 4);
    Intent intent5 = new Intent(this, OneShotAlarm.class).putExtra("key1", 5);

    Intent intent6 = new Intent(this, OneShotAlarm.class).putExtra("key1", 6); // NAWAFEL
    Intent intent7 = new Intent(this, OneShotAlarm.class).putExtra("key1", 7); // gom3a

    Intent intent8 = new Intent(this, OneShotAlarm.class).putExtra("key1", -1);

    Intent intent9 = new Intent(this, OneShotAlarm.class).putExtra("key1", -2); // new day task

    Intent intent10 = new Intent(this, OneShotAlarm.class).putExtra("key1", -3);
    Intent intent11 = new Intent(this, OneShotAlarm.class).putExtra("key1", -4);
    Intent intent12 = new Intent(this, OneShotAlarm.class).putExtra("key1", -5);
    Intent intent13 = new Intent(this, OneShotAlarm.class).putExtra("key1", 8); // sunrise alert

    this.alarmIntents = new PendingIntent[14];

    // The distinct request codes 1 to 14 keep the fourteen PendingIntents apart. Intents that
    // differ only in extras would otherwise match, and with flags 0 they would reuse the first
    // one's extras.
    this.alarmIntents[0] = PendingIntent.getBroadcast(this, 1, intent0, 0);
    this.alarmIntents[1] = PendingIntent.getBroadcast(this, 2, intent1, 0);
    this.alarmIntents[2] = PendingIntent.getBroadcast(this, 3, intent2, 0);
    this.alarmIntents[3] = PendingIntent.getBroadcast(this, 4, intent3, 0);
    this.alarmIntents[4] = PendingIntent.getBroadcast(this, 5, intent4, 0);
    this.alarmIntents[5] = PendingIntent.getBroadcast(this, 6, intent5, 0);
    this.alarmIntents[6] = PendingIntent.getBroadcast(this, 7, intent6, 0);
    this.alarmIntents[7] = PendingIntent.getBroadcast(this, 8, intent7, 0);
    this.alarmIntents[8] = PendingIntent.getBroadcast(this, 9, intent8, 0);
    this.alarmIntents[9] = PendingIntent.getBroadcast(this, 10, intent9, 0);
    this.alarmIntents[10] = PendingIntent.getBroadcast(this, 11, intent10, 0);
    this.alarmIntents[11] = PendingIntent.getBroadcast(this, 12, intent11, 0);
    this.alarmIntents[12] = PendingIntent.getBroadcast(this, 13, intent12, 0);
    this.alarmIntents[13] = PendingIntent.getBroadcast(this, 14, intent13, 0);

    // update widgets with new times
    updateWidgets();

    // Cancelling first clears alarms left from an earlier run, such as one for a prayer that is no
    // longer in the remaining list.
    this.scheduleTask = new Runnable() {

      @Override
      public void run() {

        // Schedule alarms
        cancelAlarms();

        scheduleAlarms();

        // Stopping here triggers onDestroy, which removes the calculating notification.
        stopSelf();
      }
    };

    // Runs off the main thread, since the prayer times are recalculated several times while
    // scheduling.
    new Thread(null, this.scheduleTask, "AlarmService_Service").start();
  }

  /**
   * Unlike OneShotAlarm.updateWidgets, this sends no "prayerIndex" extra.
   */
  public void updateWidgets() {

    // 4x1 widget
    ComponentName comp4x1 = new ComponentName(this.getApplicationContext(), AllWidgetProvider4x1.class);

    AppWidgetManager appWidgetManager4x1 = AppWidgetManager.getInstance(this.getApplicationContext());
    int[] appWidgetIds4x1 = appWidgetManager4x1.getAppWidgetIds(comp4x1);

    Intent i4x1 = new Intent(this, AllWidgetService.class);
    i4x1.putExtra("appWidgetIds", appWidgetIds4x1);

    this.startService(i4x1);

    // remaing for each prayer
    ComponentName remaingcomp4x1 = new ComponentName(this.getApplicationContext(), RemaingWidgetProvider4x1.class);
    AppWidgetManager remaingappWidgetManager4x1 = AppWidgetManager.getInstance(this.getApplicationContext());
    int[] remaingappWidgetIds4x1 = remaingappWidgetManager4x1.getAppWidgetIds(remaingcomp4x1);
    Intent remaingi4x1 = new Intent(this, RemaingWidgetService.class);
    remaingi4x1.putExtra("appWidgetIds", remaingappWidgetIds4x1);

    this.startService(remaingi4x1);

  }

  @Override
  public void onDestroy() {
    // Cancel the persistent notification.
    this.notificationManager.cancel(1);

    Log.d(this.logTag, " onDestroy");
  }

  @Override
  public IBinder onBind(Intent intent) {
    return this.binder;
  }

  private final IBinder binder = new Binder() {
                                 @Override
                                 protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                                     throws RemoteException {
                                   return super.onTransact(code, data, reply, flags);
                                 }
                               };

  protected void scheduleAlarms() {
    // Get the AlarmManager service
    Log.d(this.logTag, "enabling _ alarms");

    AlarmManager am = (AlarmManager) this.getSystemService(ALARM_SERVICE);

    // Null when every prayer of today has passed. Otherwise it holds only the prayers still to
    // come, in order.
    PrayerTimeEntry[] prayerTimeEntry = calculatePrayerTimes();
    if (prayerTimeEntry != null) {

      // calculate delay
      for (int i = 0; i < prayerTimeEntry.length; i++) {
        int[] diff = hoursAndMinutesUntil(prayerTimeEntry[i].getHour(), prayerTimeEntry[i].getMinute());
        // For example, with a prayer at 13:10 and the time now 11:40, diff is {1, 30} and the
        // delay is 90 minutes.
        int delay = diff[0] * 60 + diff[1];

        Calendar timeOff = Calendar.getInstance();
        timeOff.setTimeInMillis(System.currentTimeMillis());
        // The seconds of the current time are kept, so at 11:40:30 this alarm fires at 13:10:30.
        timeOff.add(Calendar.MINUTE, delay);

        // Maps a position in the trimmed array back to the prayer slot. With 4 prayers left, i = 0
        // gives slot 2. This relies on the array being the tail of the six.
        int slot = 6 - prayerTimeEntry.length + i;
        // schedule
        am.set(AlarmManager.RTC_WAKEUP, timeOff.getTimeInMillis(), this.alarmIntents[slot]);
        Log.d("TAG2", "slot=" + slot + delay);
        Log.d("TAG2", "Prayer task scheduled @ " + prayerTimeEntry[i].getHour() + "" + prayerTimeEntry[i].getMinute());
        if (prayerTimeEntry[i].getPrayerId() == 1) {
          // Sunrise alert: choice 0 at Sunrise, choice 1 15 minutes before, only when still ahead.
          int early = new PrayerPreferences(this).getShrooqAlertTime() == 1 ? 15 : 0;
          if (delay > early) {
            timeOff.add(Calendar.MINUTE, -early);
            am.set(AlarmManager.RTC_WAKEUP, timeOff.getTimeInMillis(), this.alarmIntents[13]);
          }
        }

      }
      int[] nawafelDiff = null;
      // schedule nawafel alert (23:00, 00:30 or 02:00)
      int delayNawafel = 0;
      // Returns -1 when the chosen time on today's date is not after now, and then no alert is
      // set.
      int qyamAlarm = getNawafelIndex();
      if (qyamAlarm != -1) {

        if (qyamAlarm == 0) {
          nawafelDiff = hoursAndMinutesUntil(23, 0);
        } else if (qyamAlarm == 1) {
          nawafelDiff = hoursAndMinutesUntil(0, 30);
        } else if (qyamAlarm == 2) {
          nawafelDiff = hoursAndMinutesUntil(2, 0);
        }
        delayNawafel = nawafelDiff[0] * 60 + nawafelDiff[1];
        Calendar nawafelAlarm = Calendar.getInstance();
        nawafelAlarm.setTimeInMillis(System.currentTimeMillis());
        nawafelAlarm.add(Calendar.MINUTE, delayNawafel);
        // schedule
        am.set(AlarmManager.RTC_WAKEUP, nawafelAlarm.getTimeInMillis(), this.alarmIntents[6]);
        Log.d(this.logTag, "NAWAFEL scheduled ");

      }

      // schedule gom3a alert
      // check should i notify "Friday Noon"(only on Friday)
      int delayGom3a = 0;
      // Must run before dhuhrIndex is read below, because this call is what sets it.
      int gom3aAlarm = getGom3aOffsetIndex();
      if (gom3aAlarm != -1) {
        int[] dhuhrDiff = null;
        // A recomputed array. dhuhrIndex stays valid for it as long as no prayer passes
        // between the two calculations.
        PrayerTimeEntry[] infoBeforeGom3a = calculatePrayerTimes();
        dhuhrDiff = hoursAndMinutesUntil(infoBeforeGom3a[this.dhuhrIndex].getHour(),
            infoBeforeGom3a[this.dhuhrIndex].getMinute());
        int minute = dhuhrDiff[1];
        int hours = dhuhrDiff[0];
        if (gom3aAlarm == 0) {
          // For example, dhuhrDiff {3, 20} with option 0 gives 200 - 60 = 140 minutes from now.
          delayGom3a = 60 * hours + minute - 60;
        } else if (gom3aAlarm == 1) {
          delayGom3a = 60 * hours + minute - 120;
        } else if (gom3aAlarm == 2) {
          delayGom3a = 60 * hours + minute - 180;
        }
        Calendar gom3aBefore = Calendar.getInstance();
        gom3aBefore.setTimeInMillis(System.currentTimeMillis());
        gom3aBefore.add(Calendar.MINUTE, delayGom3a);
        // schedule
        am.set(AlarmManager.RTC_WAKEUP, gom3aBefore.getTimeInMillis(), this.alarmIntents[7]);
        Log.d(this.logTag, "Gom3a scheduled ");

      }

      // at the end of the day, schedule the new day task

      int[] dayEndDiff = hoursAndMinutesUntil(23, 59);
      int dayEndDelay = dayEndDiff[0] * 60 + dayEndDiff[1];
      dayEndDelay += 5;

      Calendar dayEndAlarm = Calendar.getInstance();
      dayEndAlarm.setTimeInMillis(System.currentTimeMillis());
      dayEndAlarm.add(Calendar.MINUTE, dayEndDelay);
      // schedule
      am.set(AlarmManager.RTC_WAKEUP, dayEndAlarm.getTimeInMillis(), this.alarmIntents[9]);
      Log.d(this.logTag, "new day task has scheduled ");

    }

    else {

      // With no prayer left today, only the day-end task and the nawafel alert are set. No prayer
      // or gom3a alarms are scheduled.
      Log.d(this.logTag, " no comming prayer tasks ");

      int[] dayEndDiff = hoursAndMinutesUntil(23, 59);
      int dayEndDelay = dayEndDiff[0] * 60 + dayEndDiff[1];
      dayEndDelay += 5;

      Calendar dayEndAlarm = Calendar.getInstance();
      dayEndAlarm.setTimeInMillis(System.currentTimeMillis());
      dayEndAlarm.add(Calendar.MINUTE, dayEndDelay);
      // schedule
      am.set(AlarmManager.RTC_WAKEUP, dayEndAlarm.getTimeInMillis(), this.alarmIntents[9]);
      Log.d(this.logTag, "new day task has scheduled ");
      int[] nawafelDiff = null;
      // schedule nawafel alert (23:00, 00:30 or 02:00)
      int delayNawafel = 0;
      int qyamAlarm = getNawafelIndex();
      if (qyamAlarm != -1) {

        if (qyamAlarm == 0) {
          nawafelDiff = hoursAndMinutesUntil(23, 0);
        } else if (qyamAlarm == 1) {
          nawafelDiff = hoursAndMinutesUntil(0, 30);
        } else if (qyamAlarm == 2) {
          nawafelDiff = hoursAndMinutesUntil(2, 0);
        }
        delayNawafel = nawafelDiff[0] * 60 + nawafelDiff[1];
        Calendar nawafelAlarm = Calendar.getInstance();
        nawafelAlarm.setTimeInMillis(System.currentTimeMillis());
        nawafelAlarm.add(Calendar.MINUTE, delayNawafel);
        // schedule
        am.set(AlarmManager.RTC_WAKEUP, nawafelAlarm.getTimeInMillis(), this.alarmIntents[6]);
        Log.d(this.logTag, "NAWAFEL scheduled ");

      }

    }

  }

  /**
   * Cancels all fourteen slots, including ones this service never schedules, so every pending
   * alarm built from these intents is dropped.
   */
  protected void cancelAlarms() {
    Log.d(this.logTag, "disabling _ alarms");
    AlarmManager am = (AlarmManager) this.getSystemService(ALARM_SERVICE);

    for (int i = 0; i < this.alarmIntents.length; ++i) {
      am.cancel(this.alarmIntents[i]);
    }

  }

  /**
   * This method will calculate the different in hour-minutes between current time and the time provided.
   * 
   * @param hour
   *          Time hour
   * @param minute
   *          Time minute
   * @return int[0] will have hour and int[1] will always have minute
   */
  private int[] hoursAndMinutesUntil(int hour, int minute) {
    // Wraps past midnight and works in local time. For a target of 0:30 at 22:50, hours = 24 - 22
    // + 0 = 2 and minutes = 30 - 50 = -20, which is borrowed to 1 h 40 min.
    int[] toReturn = new int[2]; // 0 has hours, 1 has minutes
    Date currentTime = new Date();
    int nowHour = currentTime.getHours();
    int nowMinute = currentTime.getMinutes();

    // A target in the current hour counts as today, not tomorrow.
    if (hour - nowHour >= 0) {
      toReturn[0] = hour - nowHour;
    } else {
      toReturn[0] = 24 - nowHour + hour;
    }

    toReturn[1] = minute - nowMinute;

    if (toReturn[1] < 0) {
      toReturn[0]--;
      toReturn[1] += 60;
    }

    return toReturn;
  }

  /******************************************************************************************************************************
   * This function will use the prayer calculator and the user settings to calculate,then return a list Prayer time entries
   ******************************************************************************************************************************/
  public PrayerTimeEntry[] calculatePrayerTimes() {

    // Returns all six entries when none has passed, null when all have passed, and otherwise only
    // the ones still ahead. Each call rebuilds prayerCalculator.
    PrayerTimeEntry[] prayerTimes = new PrayerTimeEntry[6];

    // get prayer calculation related settings from preferences
    PrayerPreferences preferences = new PrayerPreferences(this);

    Calendar today = Calendar.getInstance();

    // create the calculator with all the required settings
    this.prayerCalculator = new PrayerCalculator(today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH) + 1,
        today.get(Calendar.YEAR), preferences.getLat(), preferences.getLongitude(), preferences.getTimeZone(),
        preferences.getMazhab(), preferences.getCalcMethod(), preferences.isDls() ? 1 : 0, preferences.getPrayerOffsets());

    // calculate the time, this should always be called before retrieving the hour and minute
    double[] times = this.prayerCalculator.computeAllTimes();

    // FAJR
    int hour0 = (int) times[0];
    // Converts fractional hours to minutes, truncating: 5.75 gives 5:45, and 5.999 gives 5:59.
    int minute0 = (int) ((times[0] - hour0) * 60);
    // The last argument is the prayer id. It equals the slot here and OneShotAlarm's key 0 to 5.
    prayerTimes[0] = new PrayerTimeEntry("صلاة  الفجر", today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH) + 1,
        today.get(Calendar.YEAR), hour0, minute0, 0);

    // sunRise
    int hour1 = (int) times[1];
    int minute1 = (int) ((times[1] - hour1) * 60);
    prayerTimes[1] = new PrayerTimeEntry("الشروق ", today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH) + 1,
        today.get(Calendar.YEAR), hour1, minute1, 1);

    // DHOHOR
    int hour2 = (int) times[2];
    int minute2 = (int) ((times[2] - hour2) * 60);
    prayerTimes[2] = new PrayerTimeEntry("صلاة الظهر", today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH) + 1,
        today.get(Calendar.YEAR), hour2, minute2, 2);

    // ASER
    int hour3 = (int) times[3];
    int minute3 = (int) ((times[3] - hour3) * 60);
    prayerTimes[3] = new PrayerTimeEntry("صلاة العصر", today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH) + 1,
        today.get(Calendar.YEAR), hour3, minute3, 3);

    // MAHGRIB
    int hour4 = (int) times[4];
    int minute4 = (int) ((times[4] - hour4) * 60);
    prayerTimes[4] = new PrayerTimeEntry("صلاة  المغرب ", today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH) + 1,
        today.get(Calendar.YEAR), hour4, minute4, 4);

    // ISHA
    int hour5 = (int) times[5];
    int minute5 = (int) ((times[5] - hour5) * 60);
    prayerTimes[5] = new PrayerTimeEntry("صلاة  العشاء", today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH) + 1,
        today.get(Calendar.YEAR), hour5, minute5, 5);

    // index before the first coming prayer; the last index when all have passed
    int firstComing = prayerTimes.length - 1;
    Date currentTime = new Date();
    for (int i = 0; i < prayerTimes.length; i++) {
      if (prayerTimes[i].getDate().after(currentTime)) {
        firstComing = i - 1;
        break;
      }
    }

    // For example, between the slot 2 and slot 3 times, the loop stops at i = 3. firstComing
    // becomes 2 and then 3, so slots 3 to 5 are returned.
    firstComing++;// first coming prayerTime

    if (firstComing == 0) {
      return prayerTimes;
    } else if (firstComing == prayerTimes.length) {
      return null;
    } else {

      PrayerTimeEntry[] comingPrayerTimes = new PrayerTimeEntry[prayerTimes.length - firstComing];

      for (int i = 0; i < prayerTimes.length - firstComing; i++) {
        comingPrayerTimes[i] = prayerTimes[i + firstComing];
      }

      return comingPrayerTimes;

    }

  }

  /**
   * Returns 0, 1 or 2 for an alert one, two or three hours before the entry with prayer id 2, or
   * -1 otherwise. Sets dhuhrIndex as a side effect. It expects calculatePrayerTimes to
   * return non-null, and it is only called when it does.
   */
  int getGom3aOffsetIndex() {
    int offset = -1;
    PrayerTimeEntry[] times = calculatePrayerTimes();
    PrayerPreferences preferences = new PrayerPreferences(this);

    Date currentTime = new Date();

    Date alertTime = new Date();
    boolean dhuhrAhead = false;
    for (int i = 0; i < times.length; i++) {

      // Keeps the last matching position.
      if (times[i].getPrayerId() == 2) {
        this.dhuhrIndex = i;

        dhuhrAhead = true;
      }
    }

    if (dhuhrAhead) {

      Calendar today = Calendar.getInstance();
      // only on Friday, then assign the gom3a offset
      if (today.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {

        if (preferences.getGom3aTabkeer() == 0) {
          alertTime.setHours(times[this.dhuhrIndex].getDate().getHours() - 1);
          alertTime.setMinutes(times[this.dhuhrIndex].getDate().getMinutes());
          // The offset is returned only if that earlier moment is still ahead; otherwise the
          // result is -1.
          if (alertTime.after(currentTime)) {
            offset = 0;// before_one_hour
            return offset;
          }
        }
        if (preferences.getGom3aTabkeer() == 1) {
          alertTime.setHours(times[this.dhuhrIndex].getDate().getHours() - 2);
          alertTime.setMinutes(times[this.dhuhrIndex].getDate().getMinutes());
          if (alertTime.after(currentTime)) {
            offset = 1;// before 2hours
            return offset;
          }
        }
        if (preferences.getGom3aTabkeer() == 2) {
          alertTime.setHours(times[this.dhuhrIndex].getDate().getHours() - 3);
          alertTime.setMinutes(times[this.dhuhrIndex].getDate().getMinutes());
          if (alertTime.after(currentTime)) {
            offset = 2;// before 3 hours
            return offset;
          }
        }

        return offset;

      } else {
        return offset;
      }

    }

    else {
      return offset;
    }
  }

  /**
   * Preference 0 gives 23:00, 1 gives 00:30, and any other value gives 02:00, all on today's date.
   * Returns that choice, or -1 if it is not after now or the qyam alert is off.
   */
  int getNawafelIndex() {
    int offset = -1;

    PrayerPreferences preferences = new PrayerPreferences(this);
    if (!preferences.isQyamtanbieh()) return offset;
    Date currentTime = new Date();
    Date alertTime = new Date();

    if (preferences.getQyamtanbiehTime() == 0) {
      alertTime.setHours(23);
      alertTime.setMinutes(0);
      if (alertTime.after(currentTime)) {
        offset = 0;// 23:00
        return offset;
      }
    } else if (preferences.getQyamtanbiehTime() == 1) {

      alertTime.setHours(0);
      alertTime.setMinutes(30);
      if (alertTime.after(currentTime)) {
        offset = 1;// 00:30
        return offset;
      }
    } else {
      alertTime.setHours(2);
      alertTime.setMinutes(0);
      if (alertTime.after(currentTime)) {
        offset = 2;// 02:00
        return offset;
      }
    }

    return offset;

  }

  /**
   * Show a Notification while this service is running.
   */
  private void showNotification(CharSequence text, int id) {
    // Set the icon, scrolling text and timestamp
    Notification notification = new Notification(R.drawable.ic_launcher, text, System.currentTimeMillis());

    // An empty PendingIntent, selecting the notification opens nothing
    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);

    // Set the info for the views that show in the notification panel.
    notification.setLatestEventInfo(this, "Prayer Pro Service", text, contentIntent);

    // Send the notification; the id is used later to cancel it.
    this.notificationManager.notify(id, notification);
  }

}
