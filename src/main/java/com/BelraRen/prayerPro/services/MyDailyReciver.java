/*
 * Restarts PrayerCalculationService when the device finishes booting or the system time or date
 * changes, so the prayer alarms are rebuilt for the current clock; any other action is only
 * logged.
 */
package com.BelraRen.prayerPro.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyDailyReciver extends BroadcastReceiver {

  boolean registered = false;

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d("MyDailyReciver", "BroadcastReceiver_onReceive");

    if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
      Log.d("MyDailyReciver", "onReceive_Boot_Changed");
      context.startService(new Intent(context, PrayerCalculationService.class));

    } else if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
      Log.d("MyDailyReciver", "onReceive_Time_Changed");
      context.startService(new Intent(context, PrayerCalculationService.class));

    }
    // This is a separate if rather than an else-if, but the three actions differ, so at most one
    // branch starts the service.
    if (intent.getAction().equals(Intent.ACTION_DATE_CHANGED)) {
      Log.d("MyDailyReciver", "onReceive_Date_Changed");
      context.startService(new Intent(context, PrayerCalculationService.class));
    }

  }

}
