/*
 * Tests the prayer services, the alarm receiver, the boot receivers and the widgets under
 * Robolectric, against times computed for today with default preferences and Mecca as the city.
 * Instead of faking the clock, each test calls arrange, which shifts the per-prayer offsets so
 * that each prayer lands a chosen number of minutes from now. It then runs the real service,
 * receiver or widget code and reads the outcome from shadows: alarms by PendingIntent request
 * code, notifications, started services and widget views. Because the clock can tick between
 * arranging and checking, the helpers allow a minute of slack, and the tests steer prayers away
 * from the current minute and from midnight.
 */
package com.BelraRen.prayerPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.BelraRen.prayerPro.audio.MusicPlayer;
import com.BelraRen.prayerPro.calculation.PrayerCalculator;
import com.BelraRen.prayerPro.calculation.PrayerTimeEntry;
import com.BelraRen.prayerPro.services.MyDailyReciver;
import com.BelraRen.prayerPro.services.OneShotAlarm;
import com.BelraRen.prayerPro.services.PrayerCalculationService;
import com.BelraRen.prayerPro.settings.PrayerPreferences;
import com.BelraRen.prayerPro.widgets.AllWidgetProvider4x1;
import com.BelraRen.prayerPro.widgets.AllWidgetService;
import com.BelraRen.prayerPro.widgets.RemaingWidgetProvider4x1;
import com.BelraRen.prayerPro.widgets.RemaingWidgetService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The calculation service, the alarm receiver, the boot/time receivers and both widgets. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	/**
	 * Names in slot order 0 to 5, the same order the prayer ids and the widgets' text and image
	 * views use.
	 */
	private static final String[] NAMES = { "Fajr", "Sunrise", "Dhuhr", "Asr", "Maghrib", "Isha" };
	private static final int[] IMAGES = { R.id.imgFagr, R.id.imgShrouk, R.id.imgDohr, R.id.imgAsr, R.id.imgMagreb,
			R.id.imgIsha };
	private Application app;
	private PrayerPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = new PrayerPreferences(app);
		prefs.setDefaults();
		prefs.setLanguage(1);
		prefs.setCityName("Mecca");
		// The player is held in a static field, so it is cleared before every test. Otherwise a
		// sound left over from another test could satisfy assertPlaying or fail the null check.
		ReflectionHelpers.setStaticField(MusicPlayer.class, "player", null);
		TestEnv.sounds(app, 50000);
	}

	// "calculating" notice while it runs, widgets refreshed, old alarms dropped, one alarm per prayer ahead (slot = request code - 1), qyam and day-end set.
	@Test
	public void calculationServiceSchedulesRemainingPrayers() throws Exception {
		// Fajr and Sunrise are past and Dhuhr to Isha are ahead, so alarms are expected for slots
		// 2 to 5 only.
		arrange(-90, -30, 30, 90, 150, 210);
		int qyam = setQyam();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// An alarm left over with request code 1; the null check below confirms the service
		// removed it.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000,
				PendingIntent.getBroadcast(app, 1, new Intent(app, OneShotAlarm.class).putExtra("key1", 0), 0));

		ServiceController<PrayerCalculationService> controller = runService();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The widget services start in this order, All before Remaing, and startedService takes
		// them one at a time.
		assertEquals(AllWidgetService.class.getName(), startedService().getComponent().getClassName());
		assertEquals(RemaingWidgetService.class.getName(), startedService().getComponent().getClassName());
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());

		Map<Integer, ScheduledAlarm> alarms = alarmsByRequestCode();
		double[] t = times();
		for (int slot = 2; slot <= 5; slot++) {
			// Each prayer alarm uses request code slot + 1 and carries the slot as key1.
			assertEquals(slot, key(alarms.get(slot + 1)));
			assertAt(alarms.get(slot + 1), minutes(t[slot]));
		}
		assertNull(alarms.get(1));
		// Request code 10 is the day-end task: key -2, due four minutes past the coming midnight.
		assertAt(alarms.get(10), 24 * 60 + 4);
		assertEquals(-2, key(alarms.get(10)));
		// Four prayer alarms and the day-end alarm, plus the qyam alarm only when its minute is
		// still ahead today.
		assertEquals(qyam > nowMinute() ? 6 : 5, alarms.size());
		if (qyam > nowMinute()) {
			assertAt(alarms.get(7), qyam);
		}
		assertEquals("Calculating prayer times",
				shadowOf(shadowOf(nm).getNotification(1)).getContentText().toString());
		controller.destroy();
		// Destroying the service removes the "calculating" notification, which has id 1.
		assertNull(shadowOf(nm).getNotification(1));
	}

	// Rules: only the prayers still ahead are kept (null after Isha, then only day-end and qyam alarms); the Friday alert anchors on Dhuhr (id 2) and is set only on Fridays, 1-3 hours before it.
	@Test
	public void calculationServiceTrimsPassedPrayersAndAnchorsFridayOnDhuhr() throws Exception {
		// One service instance is created, and calculatePrayerTimes is then called directly after
		// each arrange; the test relies on each call reading the changed offsets.
		PrayerCalculationService service = runService().get();
		arrange(10, 40, 70, 100, 130, 160);
		assertEquals(6, service.calculatePrayerTimes().length);
		arrange(-160, -130, -100, -70, -40, 10);
		PrayerTimeEntry[] ahead = service.calculatePrayerTimes();
		// Only Isha is still ahead, so one entry with prayer id 5 remains.
		assertEquals(1, ahead.length);
		assertEquals(5, ahead[0].getPrayerId());
		arrange(-160, -130, -100, -70, -40, -10);
		assertNull(service.calculatePrayerTimes());
		int qyam = setQyam();
		clearAlarms();
		runService();
		Map<Integer, ScheduledAlarm> alarms = alarmsByRequestCode();
		// With every prayer passed, only the day-end alarm and possibly the qyam alarm are left.
		assertEquals(qyam > nowMinute() ? 2 : 1, alarms.size());
		assertEquals(-2, key(alarms.get(10)));

		boolean friday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;
		for (int tabkeer = 0; tabkeer <= 2; tabkeer++) {
			prefs.setGom3aTabkeer(tabkeer);
			// Choices 0, 1 and 2 mean 60, 120 and 180 minutes before Dhuhr.
			int before = 60 * (tabkeer + 1);
			// Dhuhr lies before + 20 minutes ahead, unless that is past midnight: then 20 minutes ahead, its alert time passed.
			boolean fits = nowMinute() + before + 20 < 24 * 60;
			// At 10:00 with choice 1, 600 + 120 + 20 < 1440, so Dhuhr lies 140 minutes ahead and
			// its alert 20 minutes ahead. At 23:30 this doesn't fit, so Dhuhr lies 20 minutes
			// ahead and its alert time was 100 minutes ago.
			int dhuhr = fits ? before + 20 : 20;
			arrange(6, 13, dhuhr, dhuhr + 100, dhuhr + 200, dhuhr + 300);
			// Private members are reached by reflection. The next check asserts that dhuhrIndex
			// points at the entry with prayer id 2.
			int offsetIndex = ReflectionHelpers.callInstanceMethod(service, "getGom3aOffsetIndex");
			int anchor = ReflectionHelpers.getField(service, "dhuhrIndex");
			assertEquals(2, service.calculatePrayerTimes()[anchor].getPrayerId());
			// An alert needs both a Friday and an alert time that is still ahead.
			boolean alert = friday && fits;
			assertEquals(alert ? tabkeer : -1, offsetIndex);
			clearAlarms();
			runService();
			// The Friday alert uses request code 8 and key 7.
			ScheduledAlarm gom3a = alarmsByRequestCode().get(8);
			assertEquals(alert, gom3a != null);
			if (alert) {
				assertEquals(7, key(gom3a));
				assertAt(gom3a, minutes(times()[2]) - before);
			}
		}
	}

	// The qyam rule: the qyam alert (23:00, seen from noon) is set only while its toggle is on, whether
	// prayers remain today or not.
	@Test
	public void qyamAlarmFollowsItsToggle() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		try {
			TestEnv.clockAt(12);
			// Choice 0 is 23:00, as setQyam also assumes.
			prefs.setQyamtanbiehTime(0);
			for (boolean on : new boolean[] { true, false }) {
				prefs.setQyamtanbieh(on);
				// 170 keeps every prayer ahead, with Fajr 20 minutes away; -10 puts every prayer
				// behind.
				for (int last : new int[] { 170, -10 }) {
					arrange(last - 150, last - 120, last - 90, last - 60, last - 30, last);
					clearAlarms();
					runService();
					// The message names the case that failed.
					assertEquals(on + " " + last, on, alarmsByRequestCode().get(7) != null);
				}
			}
		} finally {
			// Restoring the saved default zone keeps a change made during the test from reaching
			// later tests.
			TimeZone.setDefault(zone);
		}
	}

	// The sunrise alert (key 8, request code 14): at Sunrise for choice 0, 15 minutes before for choice 1; none
	// once that time has passed (Sunrise itself for choice 0, 10 minutes ahead for choice 1).
	@Test
	public void sunriseAlertFollowsItsChoice() throws Exception {
		for (int choice = 0; choice <= 1; choice++) {
			prefs.setShrooqAlertTime(choice);
			// Sunrise is 30 minutes ahead, so both choices' alerts, 30 and 15 minutes ahead, are
			// still to come.
			arrange(-10, 30, 90, 150, 210, 270);
			clearAlarms();
			runService();
			ScheduledAlarm alert = alarmsByRequestCode().get(14);
			assertEquals(8, key(alert));
			assertAt(alert, minutes(times()[1]) - 15 * choice);
			// Sunrise becomes 5 minutes past for choice 0 and 10 minutes ahead for choice 1, whose
			// alert would then fall 5 minutes ago.
			arrangeOne(1, 15 * choice - 5);
			clearAlarms();
			runService();
			assertNull(alarmsByRequestCode().get(14));
		}
	}

	// A prayer alarm (key 2) notifies "Dhuhr time now", opens the azan screen with that key and refreshes both widgets with the index.
	@Test
	public void prayerAlarmNotifiesOpensAzanScreenAndRefreshesWidgets() {
		receive(2);
		assertEquals("Dhuhr time now", notificationText());
		Intent azan = shadowOf(app).getNextStartedActivity();
		assertEquals(Alarm.class.getName(), azan.getComponent().getClassName());
		assertEquals(2, azan.getIntExtra("azankey", -1));
		Intent all = startedService();
		assertEquals(AllWidgetService.class.getName(), all.getComponent().getClassName());
		assertEquals(2, all.getIntExtra("prayerIndex", -1));
		Intent remaining = startedService();
		assertEquals(RemaingWidgetService.class.getName(), remaining.getComponent().getClassName());
		assertEquals(2, remaining.getIntExtra("prayerIndex", -1));
	}

	// Routing by key: no azan screen for Sunrise or during a call; qyam, Friday (+ salatnaby if on), sunrise (+ grs), ringer restore; negative keys (the day-end task) dropped, with or without WIFI.
	@Test
	public void alarmReceiverRoutesEachKey() {
		// Sunrise notifies and refreshes a widget but opens no azan screen.
		receive(1);
		assertEquals("Sunrise time now", notificationText());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(AllWidgetService.class.getName(), startedService().getComponent().getClassName());
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// An off-hook call keeps the azan screen closed even for a regular prayer.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		receive(4);
		assertEquals("Maghrib time now", notificationText());
		assertNull(shadowOf(app).getNextStartedActivity());

		receive(6);
		assertEquals(app.getString(R.string.notification_salah_Qyam_Alert), notificationText());
		// With the Friday sound option off, the alert notifies without creating a player.
		prefs.setGom3aAlert(false);
		receive(7);
		assertEquals(app.getString(R.string.notification_salah_Friday_Alert), notificationText());
		assertNull(ReflectionHelpers.getStaticField(MusicPlayer.class, "player"));
		prefs.setGom3aAlert(true);
		receive(7);
		assertPlaying(R.raw.salatnaby);
		// Choice 1 selects the second sunrise text and the grs sound.
		prefs.setShrooqAlertTime(1);
		receive(8);
		assertEquals(app.getString(R.string.notification_salah_shrooq_Time2), notificationText());
		assertPlaying(R.raw.grs);

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Key 999 turns a silent ringer back to normal and posts a notice saying so.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		receive(999);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals("Turned to Normal mode.", notificationText());

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		for (boolean wifi : new boolean[] { true, false }) {
			TestEnv.network(app, wifi);
			((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
			shadowOf(app).clearStartedServices();
			receive(-2);
			assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0));
			assertNull(shadowOf(app).getNextStartedActivity());
			assertNull(shadowOf(app).getNextStartedService());
		}
	}

	// Boot, time set and date changed broadcasts each restart the calculation service.
	@Test
	public void dailyReceiverRestartsCalculationService() {
		for (String action : new String[] { Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED,
				Intent.ACTION_DATE_CHANGED }) {
			new MyDailyReciver().onReceive(app, new Intent(action));
			assertEquals(action, PrayerCalculationService.class.getName(),
					startedService().getComponent().getClassName());
			// Exactly one service is started per broadcast.
			assertNull(shadowOf(app).getNextStartedService());
		}
	}

	// The boot broadcast reaches BootReceiver, which adds its section id before the ad SDK's receiver handles it.
	@Test
	public void bootReceiverAddsSectionIdForAdSdk() {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		assertTrue(shadowOf(app).getReceiversForIntent(boot).stream()
				.anyMatch(r -> r instanceof BootReceiver));
		new BootReceiver().onReceive(app, boot);
		// The receiver writes its extra into the very intent it was handed, so the test reads it
		// back from boot.
		assertEquals("YOUR_SECTION_ID", boot.getStringExtra("sectionid"));
	}

	// The 4x1 widget shows the six times (12-hour), city, weekday, date and highlights the next prayer; a prayerIndex extra highlights the slot after it.
	@Test
	public void allPrayersWidgetShowsTimesAndHighlightsNextPrayer() {
		for (int i = 0; i < 6; i++) {
			if (Math.abs(minutes(times()[i]) - nowMinute()) < 3) {
				arrangeOne(i, 6); // no prayer this minute: the clock may tick while the widget draws
			}
		}
		int next = nextSlot();
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(AllWidgetProvider4x1.class, R.layout.widget_all);
		View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
		double[] t = times();
		int[] texts = { R.id.txtFagr, R.id.txtShrouk, R.id.txtZohr, R.id.txtAsr, R.id.txtMagrib, R.id.txtIsha };
		for (int i = 0; i < 6; i++) {
			int h = (int) t[i];
			// Twelve-hour text with minutes truncated: 15.5 hours shows 03:30, while 12.25 stays
			// 12:15.
			assertEquals(String.format("%02d:%02d", h > 12 ? h - 12 : h, (int) ((t[i] - h) * 60)), text(widget, texts[i]));
		}
		assertEquals("Mecca", text(widget, R.id.city));
		assertEquals(new SimpleDateFormat("EEEE").format(new Date()), text(widget, R.id.day));
		assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), text(widget, R.id.date));
		assertHighlighted(widget, next);

		Intent tap = new Intent(app, AllWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id })
				.putExtra("prayerIndex", 2);
		Robolectric.buildService(AllWidgetService.class, tap).create().startCommand(0, 1);
		widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
		assertHighlighted(widget, 3);
		assertEquals("Dhuhr", text(widget, R.id.salah));
	}

	// The countdown widget between Dhuhr and Asr: time left to Asr, both names, city, date and the elapsed part of the interval.
	@Test
	public void countdownWidgetShowsTimeLeftToNextPrayer() {
		// Dhuhr just passed (this hour if it can be); Fajr and Sunrise over an hour before midnight when early.
		int m = nowMinute() % 60 >= 3 ? 3 : 20;
		arrange(-m - 260, -m - 160, -m, 20, 120, 220);
		// Read before drawing so that assertLeft can accept the minute on either side of a clock
		// tick.
		int before = nowMinute();
		View widget = widget(RemaingWidgetProvider4x1.class, R.layout.widget_remaing);
		double[] t = times();
		assertEquals("Asr", text(widget, R.id.txtComming));
		assertEquals("Dhuhr", text(widget, R.id.txtLast));
		int left = assertLeft(widget, minutes(t[3]), before);
		assertEquals("Mecca", text(widget, R.id.txtCity));
		assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), text(widget, R.id.txtDay));
		// The bar's maximum is the Dhuhr-to-Asr interval in truncated minutes.
		assertBar(widget, (int) ((t[3] - t[2]) * 60), left);
	}

	// Widgets' next-prayer and time-left rules: after Isha (or before Fajr) both point at Fajr; the countdown service shows the prayer after a prayerIndex below 5, else follows the clock.
	@Test
	public void widgetsWrapToFajrAfterIshaAndFollowPrayerIndex() {
		// From 05:02 on, every prayer is put in the past, with Isha 2 minutes ago and Fajr no
		// earlier than midnight. Before that, every prayer lies ahead, with Fajr 10 minutes away.
		// Either way Fajr comes next.
		if (nowMinute() >= 302) {
			arrange(-302, -242, -182, -122, -62, -2);
		} else {
			arrange(10, 70, 130, 190, 250, 310);
		}
		int before = nowMinute();
		double[] t = times();
		View all = widget(AllWidgetProvider4x1.class, R.layout.widget_all);
		assertHighlighted(all, 0);
		assertEquals("Isha", text(all, R.id.salah));
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(RemaingWidgetProvider4x1.class,
				R.layout.widget_remaing);
		View remaining = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
		assertEquals("Fajr", text(remaining, R.id.txtComming));
		assertEquals("Isha", text(remaining, R.id.txtLast));
		assertLeft(remaining, minutes(t[0]), before);

		for (int index : new int[] { 3, 5 }) {
			Intent tap = new Intent(app, RemaingWidgetService.class)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }).putExtra("prayerIndex", index);
			Robolectric.buildService(RemaingWidgetService.class, tap).create().startCommand(0, 1);
			remaining = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
			// Index 3 shows Maghrib as next; index 5, Isha, wraps round to Fajr.
			int shown = index < 5 ? index + 1 : 0;
			assertEquals(NAMES[shown], text(remaining, R.id.txtComming));
			assertLeft(remaining, minutes(t[shown]), before);
		}
	}

	// Countdown widget rules: between Fajr and Sunrise it runs from Fajr to Sunrise; from Isha to Fajr its bar
	// spans the night, drawn by the provider and by the service; after the Sunrise alarm the service's bar
	// runs from Sunrise to Dhuhr.
	@Test
	public void countdownWidgetSpansFajrToSunriseAndIshaToFajr() {
		int m = nowMinute() % 60 >= 3 ? 3 : 20;
		arrange(-m, 20, 120, 220, 320, 420);
		int before = nowMinute();
		View widget = widget(RemaingWidgetProvider4x1.class, R.layout.widget_remaing);
		double[] t = times();
		assertEquals("Sunrise", text(widget, R.id.txtComming));
		assertEquals("Fajr", text(widget, R.id.txtLast));
		assertBar(widget, (int) ((t[1] - t[0]) * 60), assertLeft(widget, minutes(t[1]), before));

		arrange(10, 70, 130, 190, 250, 310);
		before = nowMinute();
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(RemaingWidgetProvider4x1.class,
				R.layout.widget_remaing);
		t = times();
		// Isha to the next Fajr: with Isha at 20:00 and Fajr at 05:00, (5 - 20) * 60 + 1440 = 540
		// minutes.
		int night = (int) ((t[0] - t[5]) * 60) + 24 * 60;
		widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
		assertBar(widget, night, assertLeft(widget, minutes(t[0]), before));
		Robolectric.buildService(RemaingWidgetService.class, new Intent(app, RemaingWidgetService.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }).putExtra("prayerIndex", 5))
				.create().startCommand(0, 1);
		widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
		assertBar(widget, night, assertLeft(widget, minutes(t[0]), before));

		// Fajr is past, Sunrise just past, and Dhuhr 20 minutes ahead.
		arrange(-m - 100, -m, 20, 120, 220, 320);
		before = nowMinute();
		shadowOf(app).clearStartedServices();
		receive(1);
		// The sunrise alarm starts the All service first. That intent is skipped, and the next
		// one, for the countdown service, is run as sent.
		startedService();
		Robolectric.buildService(RemaingWidgetService.class, startedService()).create().startCommand(0, 1);
		t = times();
		widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
		assertEquals("Sunrise", text(widget, R.id.txtLast));
		assertBar(widget, (int) ((t[2] - t[1]) * 60), assertLeft(widget, minutes(t[2]), before));
	}

	private void receive(int key) {
		// Calls the receiver directly; key1 selects what the alarm does.
		new OneShotAlarm().onReceive(app, new Intent(app, OneShotAlarm.class).putExtra("key1", key));
	}

	private String notificationText() {
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0);
		// Every notification checked here is id 0 and carries the app's title.
		assertEquals("Prayer Pro", shadowOf(n).getContentTitle().toString());
		return shadowOf(n).getContentText().toString();
	}

	private void assertPlaying(int raw) {
		MediaPlayer player = ReflectionHelpers.getStaticField(MusicPlayer.class, "player");
		// Sounds are expected to play from the package's raw resource URI.
		assertEquals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw),
				shadowOf(player).getDataSource());
	}

	private Intent startedService() {
		return shadowOf(app).getNextStartedService();
	}

	private ServiceController<PrayerCalculationService> runService() throws InterruptedException {
		ServiceController<PrayerCalculationService> service = Robolectric.buildService(PrayerCalculationService.class)
				.create();
		// Waits up to 10 s for each thread named AlarmService_Service, so that work handed to such
		// a thread is done before the caller checks alarms. With no such thread, the loop ends at
		// once.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("AlarmService_Service")) {
				thread.join(10000);
			}
		}
		return service;
	}

	/** Qyam alert at 23:00, or at 02:00 near 23:00; returns its minute of the day. */
	private int setQyam() {
		// Within 3 minutes of 23:00 the clock could pass the alert during the test, so choice 2,
		// 02:00, is used instead.
		boolean near = Math.abs(nowMinute() - 23 * 60) < 3;
		prefs.setQyamtanbiehTime(near ? 2 : 0);
		return near ? 120 : 23 * 60;
	}

	private void clearAlarms() {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			// Cancelling every alarm lets the next service run be counted on its own.
			am.cancel(alarm.operation);
		}
	}

	private Map<Integer, ScheduledAlarm> alarmsByRequestCode() {
		Map<Integer, ScheduledAlarm> byCode = new HashMap<>();
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			// A later alarm with the same request code replaces an earlier one in the map.
			byCode.put(shadowOf(alarm.operation).getRequestCode(), alarm);
		}
		return byCode;
	}

	private static int key(ScheduledAlarm alarm) {
		// 100 marks a missing key1 extra.
		return shadowOf(alarm.operation).getSavedIntent().getIntExtra("key1", 100);
	}

	/** The alarm goes off within the minute that starts minuteOfDay minutes after today's midnight. */
	private static void assertAt(ScheduledAlarm alarm, int minuteOfDay) {
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, 0);
		at.set(Calendar.MINUTE, 0);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		at.add(Calendar.MINUTE, minuteOfDay);
		// The alarm may include the seconds that the minute count drops, so up to 59 999 ms late
		// passes. A minuteOfDay of 1444 rolls over to 00:04 tomorrow.
		long late = alarm.triggerAtTime - at.getTimeInMillis();
		assertTrue("late by " + late, late >= 0 && late < 60000);
	}

	private double[] times() {
		Calendar now = Calendar.getInstance();
		// Calendar months start at 0, hence the + 1.
		return new PrayerCalculator(now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR),
				prefs.getLat(), prefs.getLongitude(), prefs.getTimeZone(), prefs.getMazhab(), prefs.getCalcMethod(),
				prefs.isDls() ? 1 : 0, prefs.getPrayerOffsets()).computeAllTimes();
	}

	/** Minute of the day a time in hours stands for, cut as the app cuts it (negative: yesterday). */
	private static int minutes(double hours) {
		int h = (int) hours;
		// Truncates at both steps: 13.758 hours gives 780 + 45 = 825, and -0.5 gives -30.
		return h * 60 + (int) ((hours - h) * 60);
	}

	private static int nowMinute() {
		Calendar now = Calendar.getInstance();
		return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
	}

	/** Sets the per-prayer offsets so that each prayer falls the given minutes from now. */
	private void arrange(int... fromNow) {
		for (int i = 0; i < 6; i++) {
			arrangeOne(i, fromNow[i]);
		}
	}

	private void arrangeOne(int slot, int fromNow) {
		int[] offsets = prefs.getPrayerOffsets();
		// The offset moves by the gap between the wanted minute and the computed one: with now at
		// 600, a wanted +30 and a computed 640, it moves by -10. This assumes a one-minute offset
		// moves the computed time by one minute. All six setters run, so every other slot keeps
		// its current offset.
		offsets[slot] += nowMinute() + fromNow - minutes(times()[slot]);
		prefs.setFajr(offsets[0]);
		prefs.setShrooq(offsets[1]);
		prefs.setZuhr(offsets[2]);
		prefs.setAsr(offsets[3]);
		prefs.setMaghrib(offsets[4]);
		prefs.setIsha(offsets[5]);
	}

	/** First slot not yet past this minute, Fajr after Isha. */
	private int nextSlot() {
		double[] t = times();
		for (int i = 0; i < 6; i++) {
			// A prayer falling in the current minute still counts as next.
			if (minutes(t[i]) >= nowMinute()) {
				return i;
			}
		}
		return 0;
	}

	private View widget(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) {
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(provider, layout);
		return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	/** The countdown bar spans the interval, filled but for the minutes left. */
	private static void assertBar(View widget, int interval, int left) {
		ProgressBar bar = widget.findViewById(R.id.prgTimeTo);
		assertEquals(interval, bar.getMax());
		assertEquals(interval - left, bar.getProgress());
	}

	private static void assertHighlighted(View widget, int slot) {
		for (int i = 0; i < 6; i++) {
			ImageView image = widget.findViewById(IMAGES[i]);
			// 0 means no drawable, which every slot except the highlighted one must have.
			int drawn = image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
			assertEquals(NAMES[i], i == slot ? R.drawable.widget_selector : 0, drawn);
		}
	}

	/** The countdown shows hh:mm to the given minute of the day (tomorrow once passed), read at minute before or now. */
	private static int assertLeft(View widget, int target, int before) {
		String shown = text(widget, R.id.txtRemainingTime);
		for (int now : new int[] { before, nowMinute() }) {
			// floorMod wraps a passed target to tomorrow: target 300 at minute 1380 leaves 360,
			// shown as 06:00. The minute read before the action is tried first, then the current
			// one.
			int left = Math.floorMod(target - now, 24 * 60);
			if (shown.equals(String.format("%02d:%02d", left / 60, left % 60))) {
				return left;
			}
		}
		throw new AssertionError("time left " + shown + " to minute " + target + " at " + before);
	}
}
