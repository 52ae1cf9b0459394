/*
 * Handles the alarms that PrayerCalculationService schedules, each tagged with an integer "key1".
 * Keys 0 to 5 are the daily prayers: each posts a notification, opens the azan screen when the
 * phone is idle (except key 1, sunrise) and refreshes the widgets. Keys 6, 7 and 8 post the night,
 * Friday and sunrise alerts, and 999 restores the normal ringer. onReceive stores the context and
 * notification manager in fields first, and the helper methods depend on them.
 */
package com.BelraRen.prayerPro.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.BelraRen.prayerPro.Alarm;
import com.BelraRen.prayerPro.Main;
import com.BelraRen.prayerPro.R;
import com.BelraRen.prayerPro.audio.MusicPlayer;
import com.BelraRen.prayerPro.settings.PrayerPreferences;
import com.BelraRen.prayerPro.widgets.AllWidgetProvider4x1;
import com.BelraRen.prayerPro.widgets.AllWidgetService;
import com.BelraRen.prayerPro.widgets.RemaingWidgetProvider4x1;
import com.BelraRen.prayerPro.widgets.RemaingWidgetService;

public class OneShotAlarm extends BroadcastReceiver {
  Context               context;
  NotificationManager   notificationManager;
  PrayerPreferences     settings;

  @Override
  public void onReceive(final Context context, Intent intent) {
    this.context = context;
    settings = new PrayerPreferences(this.context);
    // A Bundle returns 0 for a missing int key, so a broadcast without "key1" would be handled as
    // the first prayer.
    int key = intent.getExtras().getInt("key1");
    Log.d("OneShotAlarm", "key = " + key);

    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    // negative keys (the day-end task and the other slots) never reach the prayer branch below;
    // the date change restarts PrayerCalculationService for the new day.
    if (key < 0) {
      return;
    }

    // Keys 0 to 5 follow the order of the prayer entries built by PrayerCalculationService, so the
    // key also picks the notification text.
    if (key < 6) {
      String prayerName = null;

      switch (key) {
      case 0:
        prayerName = context.getString(R.string.salah_fagr);
        break;
      case 1:
        prayerName = context.getString(R.string.salah_Sunrise);
        break;
      case 2:
        prayerName = context.getString(R.string.salah_Dohr);
        break;
      case 3:
        prayerName = context.getString(R.string.salah_asr);
        break;
      case 4:
        prayerName = context.getString(R.string.salah_magh);
        break;
      case 5:
        prayerName = context.getString(R.string.salah_isha);
        Log.d("tag2", "isha Now ");
        break;

      }
      showNotification("Prayer Pro", prayerName + " " + context.getString(R.string.notificatoin_now));
      // Key 1 is sunrise, which gets the notification and the widget update but no azan screen.
      if (key != 1) {
        // only start the azan screen when there is no call
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
          Intent azanIntent = new Intent(context, Alarm.class);
          azanIntent.putExtra("azankey", key);
          azanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
          context.startActivity(azanIntent);
        }
      }

      // This runs for sunrise too, and also when a call blocks the azan screen.
      updateWidgets(key);
    } else if (key == 6) {
      showNotification("Prayer Pro", context.getString(R.string.notification_salah_Qyam_Alert));
      Log.d("tsg2", "qyam");

    } else if (key == 7) {
      showNotification("Prayer Pro", context.getString(R.string.notification_salah_Friday_Alert));
      // The notification always shows, but the sound plays only when the Friday alert setting is
      // on.
      if (settings.isGom3aAlert()) MusicPlayer.playResource(context, R.raw.salatnaby, false);

    } else if (key == 999) {
      setSilentMode(false);

    } else if (key == 8) {
      Log.d("tag2", "oneShotAlarm=8");
      // Choice 0 matches the alarm set at sunrise, and choice 1 matches the one set 15 minutes
      // earlier. Any other value posts no notification, but the sound below still plays.
      if (settings.getShrooqAlertTime() == 0) {
        showNotification("Prayer Pro", context.getString(R.string.notification_salah_shrooq_Time1));
      } else if (settings.getShrooqAlertTime() == 1) {
        showNotification("Prayer Pro", context.getString(R.string.notification_salah_shrooq_Time2));

      }
      MusicPlayer.playResource(context, R.raw.grs, false);

    }

  }

  /**
   * Gets the instance ids of both 4x1 widget providers and starts each widget service with those
   * ids and the prayer index. It relies on the context that onReceive sets.
   */
  public void updateWidgets(int prayerIndex) {

    // 4x1 widget
    ComponentName comp4x1 = new ComponentName(context, AllWidgetProvider4x1.class);

    AppWidgetManager appWidgetManager4x1 = AppWidgetManager.getInstance(context);
    int[] appWidgetIds4x1 = appWidgetManager4x1.getAppWidgetIds(comp4x1);

    Intent i4x1 = new Intent(context, AllWidgetService.class);
    i4x1.putExtra("appWidgetIds", appWidgetIds4x1).putExtra("prayerIndex", prayerIndex);

    context.startService(i4x1);

    // remaing for each prayer
    ComponentName remaingcomp4x1 = new ComponentName(context, RemaingWidgetProvider4x1.class);
    AppWidgetManager remaingappWidgetManager4x1 = AppWidgetManager.getInstance(context);
    int[] remaingappWidgetIds4x1 = remaingappWidgetManager4x1.getAppWidgetIds(remaingcomp4x1);
    Intent remaingi4x1 = new Intent(context, RemaingWidgetService.class);
    remaingi4x1.putExtra("appWidgetIds", remaingappWidgetIds4x1).putExtra("prayerIndex", prayerIndex);

    context.startService(remaingi4x1);
  }

  void showNotification(String title, String body) {

    Notification notification = new Notification(R.drawable.ic_launcher, "Prayer Pro", System.currentTimeMillis());

    Intent intent = new Intent(context, Main.class);
    PendingIntent pending = PendingIntent.getActivity(context, 0, intent, 0);
    notification.setLatestEventInfo(context, title, body, pending);
    // Tapping the notification opens Main and dismisses it.
    notification.flags |= Notification.FLAG_AUTO_CANCEL;
    notification.flags |= Notification.FLAG_SHOW_LIGHTS;

    // Every notification from this receiver uses id 0, so each new one replaces the last. The
    // calculation service's own notification uses id 1, so it is not replaced.
    notificationManager.notify(0, notification);
  }

  /**
   * With true, it switches to silent only if the ringer is not already silent. With false, it
   * forces normal ringing and posts a notice, which is the only call onReceive makes (key 999).
   */
  protected void setSilentMode(boolean silent) {

    AudioManager aManager;
    aManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    if (silent) {
      // Silence
      if (aManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {

        aManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);

      }
    } else {
      // return normal mode
      Log.d("Alarm", "SILENCE--->NORMAL");
      aManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

      showNotification("Prayer Pro", "Turned to Normal mode.");

    }

  }
}
