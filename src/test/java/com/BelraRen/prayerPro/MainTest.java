/*
 * Robolectric tests that build the Main activity through an ActivityController and check its
 * screens against values computed here from the same PrayerPreferences. Each test writes
 * preferences first and then calls start(), which destroys any earlier Main and builds a new one
 * that reads them. The expected times come from times(), which feeds those preferences to
 * PrayerCalculator for today's date, so screen and assertion share their inputs. Timing tests move
 * the clock with TestEnv.clockAt and then call tick(), which waits for the clock thread and drains
 * the main looper. tearDown destroys the last Main and puts back the default time zone.
 */
package com.BelraRen.prayerPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.BelraRen.prayerPro.TestEnv.clockAt;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.BelraRen.prayerPro.calculation.PrayerCalculator;
import com.BelraRen.prayerPro.calculation.QiblaCalculator;
import com.BelraRen.prayerPro.data.AzkarRepository;
import com.BelraRen.prayerPro.data.Zekr;
import com.BelraRen.prayerPro.services.PrayerCalculationService;
import com.BelraRen.prayerPro.settings.PrayerPreferences;
import com.BelraRen.prayerPro.widgets.AllWidgetProvider4x1;
import com.BelraRen.prayerPro.widgets.AllWidgetService;
import com.awofxlybv.afemtstki79418.AdListener;
import com.awofxlybv.afemtstki79418.MA;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * The three arrays share one index order, 0 for Fajr to 5 for Isha, which is also the order of
	 * computeAllTimes' result. So t[i], TIMES[i], ROWS[i] and TITLES[i] always name the same
	 * prayer, and assertCountdown's prayer argument indexes all of them.
	 */
	private static final int[] ROWS = { R.id.relfagr, R.id.relShrooq, R.id.relzhr, R.id.relasr, R.id.rlmaghreb, R.id.rlesha };
	private static final int[] TIMES = { R.id.txtFagr, R.id.txtShrooq, R.id.txtDohr, R.id.txtAsr, R.id.txtMagh, R.id.txtEsha };
	private static final int[] TITLES = { R.drawable.title_fagr, R.drawable.title_shrooq, R.drawable.title_dohr,
			R.drawable.title_asr, R.drawable.title_maghrib, R.drawable.title_isha };

	private final Application app = RuntimeEnvironment.getApplication();
	private final PrayerPreferences prefs = new PrayerPreferences(app);
	/**
	 * Captured when the test instance is built, before any test body runs, so tearDown can restore
	 * the default time zone if a test changes it.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	/**
	 * Holds the Main currently under test; start() replaces it and tearDown destroys it.
	 */
	private ActivityController<Main> controller;

	@Before
	public void setUp() {
		// Defaults first, then the flags Main checks at start are cleared, so Main opens straight
		// on its normal screen; firstOpen instead wipes the preferences file to get the first-open
		// path.
		prefs.setDefaults();
		prefs.setFirstOpen(false);
		prefs.setFirstLang(false);
		prefs.setLangChanged(false);
		prefs.setLanguage(1);
		// Marked as rated so that Back on page 0 closes or searches rather than asking to rate;
		// backButton sets it false.
		prefs.setRank(true);
		// MA keeps the listener in a static field, so it is cleared to make optinResult read only
		// the listener registered by this test's Main.
		ReflectionHelpers.setStaticField(MA.class, "optinListener", null);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			// Runs the lifecycle to its end so nothing the activity started keeps running into the
			// next test.
			controller.pause().stop().destroy();
		}
		TimeZone.setDefault(zone);
	}

	// Today's six times in 12-hour hh:mm for the saved place, with its city and the Hijri date.
	@Test
	public void showsTodaysTimesCityAndHijriDate() {
		prefs.setLat(30.0444f);
		prefs.setLongitude(31.2357f);
		prefs.setTimeZone(2);
		prefs.setCalcMethod(0);
		prefs.setCityName("Cairo");
		// Position 4 is checked below against entry 4 of HijriDateList's month names, which
		// txtDate is expected to show.
		prefs.setPosition(4);
		Main main = start();
		// Computed only after the place and method are stored, so the expected times use the same
		// inputs Main reads.
		double[] t = times();
		for (int i = 0; i < 6; i++) {
			assertTime(t[i], text(main, TIMES[i]));
		}
		assertEquals("Cairo", text(main, R.id.txtLocation1));
		assertEquals(new HijriDateList(app).buildMonthNames().get(4), text(main, R.id.txtDate));
	}

	// Each tick shows the next prayer's title, countdown and row; once Sunrise has passed only
	// Dhuhr's row keeps the selector; sky and mosque images follow the prayer.
	@Test
	public void countdownFollowsNextPrayer() throws Exception {
		// The clock is first set to noon so that times() reads the same date that the later clock
		// settings use.
		clockAt(12);
		double[] t = times();
		// Half an hour before Sunrise: for example, Sunrise at 06:12 puts the clock at 05:42, so
		// the next prayer is Sunrise and the pre-dawn images are expected.
		clockAt(t[1] - 0.5);
		Main main = start();
		assertEquals(R.drawable.p2, resId(((ImageView) main.findViewById(R.id.imgback_kbera)).getDrawable()));
		assertEquals(R.drawable.mos2, resId(((ImageView) main.findViewById(R.id.imgMosque)).getDrawable()));
		tick();
		assertCountdown(main, 1, t[1]);
		// Half an hour after Sunrise the next prayer is Dhuhr, and per the rule above only Dhuhr's
		// row keeps the selector.
		clockAt(t[1] + 0.5);
		tick();
		assertCountdown(main, 2, t[2]);
	}

	// Rule (Main's next prayer): a prayer already passed in the current hour, or due in this minute, gives way
	// to the next; after Isha, in Isha's hour or in a later one, the countdown runs to tomorrow's Fajr.
	@Test
	public void nextPrayerRule() throws Exception {
		clockAt(12);
		// Moves Asr to minute 10 of its own hour by storing an offset of 10 minus its current
		// minute: Asr at 15:23 gets an offset of -13 and lands at 15:10. Isha gets the same
		// treatment on the next line.
		prefs.setAsr(10 - (int) Math.round(times()[3] * 60) % 60);
		prefs.setIsha(10 - (int) Math.round(times()[5] * 60) % 60);
		// Recomputed so that t includes the two offsets just stored.
		double[] t = times();
		// Cases are {clock hour, expected next prayer}: 40 past Asr's hour (Asr at :10 has passed)
		// gives 4; Asr's own minute plus 30 seconds (due this minute) gives 4; 40 past Isha's hour
		// gives 0; and 23:30 gives 0, tomorrow's Fajr.
		double[][] cases = { { (int) t[3] + 40 / 60.0, 4 }, { (Math.floor(t[3] * 60) + 0.5) / 60, 4 }, { (int) t[5] + 40 / 60.0, 0 },
				{ 23.5, 0 } };
		Main main = start();
		for (double[] c : cases) {
			clockAt(c[0]);
			// Each case is checked from a resumed screen after the clock has moved.
			controller.pause().resume();
			tick();
			assertCountdown(main, (int) c[1], t[(int) c[1]]);
		}
	}

	// Tapping a row opens the offset dialog at 50 plus the stored offset; Save stores that prayer's offset,
	// moves its time by as many minutes and restarts PrayerCalculationService; Cancel stores nothing, and Save
	// untouched keeps the stored offset.
	@Test
	public void rowOffsetDialogStoresOffset() {
		Main main = start();
		// Clears the services started at launch, so getNextStartedService below returns the one
		// started by Save.
		shadowOf(app).clearStartedServices();
		for (int i = 0; i < 6; i++) {
			int before = minutes(text(main, TIMES[i]));
			main.findViewById(ROWS[i]).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			SeekBar bar = dialog.findViewById(R.id.seekBarTime);
			// Opens at 50 because setUp left every stored offset at zero.
			assertEquals(50, bar.getProgress());
			// Gives -15, -10 and -5 for rows 0 to 2 and 5, 10 and 15 for rows 3 to 5. None is
			// zero, so every row must move.
			int offset = i < 3 ? 5 * i - 15 : 5 * i - 10;
			bar.setProgress(50 + offset);
			dialog.findViewById(R.id.btnSave).performClick();
			assertFalse(dialog.isShowing());
			assertEquals(offset, prefs.getPrayerOffsets()[i]);
			// The difference is folded into -360..359 minutes so that a move across the 12-hour
			// wrap still counts. For example, 12:55 to 01:05 gives 65 - 775 = -710, which folds to
			// 10.
			int moved = Math.floorMod(minutes(text(main, TIMES[i])) - before + 360, 720) - 360;
			// One minute of slack, because the shown time cuts off the fraction of a minute, which
			// the offset can carry over.
			assertTrue(moved + " for row " + i, Math.abs(moved - offset) <= 1);
			assertEquals(PrayerCalculationService.class.getName(),
					shadowOf(app).getNextStartedService().getComponent().getClassName());
		}
		// Row 4 is dragged to 41 (offset -9) and then cancelled, so its stored 10 must survive.
		main.findViewById(ROWS[4]).performClick();
		((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBarTime)).setProgress(41);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
		main.findViewById(ROWS[5]).performClick();
		// 65 is 50 plus Isha's stored 15, so Save without a change keeps 15.
		assertEquals(65, ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBarTime)).getProgress());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
		assertEquals(10, prefs.getPrayerOffsets()[4]);
		assertEquals(15, prefs.getPrayerOffsets()[5]);
	}

	// Rule (12-hour times): a time in the 12 o'clock hour shows as 12:xx on Main, the azan screen and the 4x1
	// widget, drawn by its provider and by its service.
	@Test
	public void noonHourShowsAsTwelve() {
		// The offset is 761 (12:41 in minutes) minus Asr's current minute of the day. For example,
		// Asr at 15:23 (923) gets -162.
		prefs.setAsr(12 * 60 + 41 - (int) Math.floor(times()[3] * 60));
		Main main = start();
		assertEquals("12:41", text(main, R.id.txtAsr));
		TestEnv.sounds(app, 50000);
		// Azan key 3 is Asr, the same index as in TIMES.
		Alarm alarm = Robolectric.buildActivity(Alarm.class, new Intent(app, Alarm.class).putExtra("azankey", 3))
				.setup().get();
		assertEquals("12:41", ((TextView) alarm.findViewById(R.id.txtTime)).getText().toString());
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Creating the widget runs its provider's update, which draws the times.
		int id = widgets.createWidget(AllWidgetProvider4x1.class, R.layout.widget_all);
		assertEquals("12:41", ((TextView) widgets.getViewFor(id).findViewById(R.id.txtAsr)).getText().toString());
		// The service then redraws the same widget id, so the next assertion checks the service's
		// drawing rather than the provider's.
		Robolectric.buildService(AllWidgetService.class, new Intent(app, AllWidgetService.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id })).create().startCommand(0, 1);
		assertEquals("12:41", ((TextView) widgets.getViewFor(id).findViewById(R.id.txtAsr)).getText().toString());
	}

	// The qibla page holds the compass, listens to the orientation sensor only while selected and
	// shown (not while paused) and shows the QiblaCalculator angle.
	@Test
	public void qiblaPage() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		// The orientation sensor is registered before Main starts so that Main can find it.
		shadowSensors.addSensor(orientation);
		prefs.setLat(30.0444f);
		prefs.setLongitude(31.2357f);
		Main main = start();
		// On the prayers page nothing listens.
		assertTrue(shadowSensors.getListeners().isEmpty());
		main.findViewById(R.id.btnQiubla).performClick();
		assertEquals(1, shadowSensors.getListeners().size());
		// Pausing while the qibla page is selected removes the listener.
		controller.pause();
		assertTrue(shadowSensors.getListeners().isEmpty());
		controller.resume();
		main.findViewById(R.id.btnQiubla).performClick();
		ViewGroup box = main.findViewById(R.id.rlQiblaContainer);
		// The compass view is expected as the container's last child.
		assertTrue(box.getChildAt(box.getChildCount() - 1) instanceof MyCompassView);
		assertEquals(1, shadowSensors.getListeners().size());
		// An azimuth of 90 is sent, but the text is checked only against QiblaCalculator's angle
		// for the stored place, formatted to two decimals in the US locale.
		shadowSensors.sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] { 90, 0, 0 }).build());
		double angle = QiblaCalculator.qiblaDirection(prefs.getLat(), prefs.getLongitude());
		assertEquals(String.format(Locale.US, "%.2f N", (float) angle), text(main, R.id.Qibla_no));
		// Leaving the page removes the listener again.
		main.findViewById(R.id.btnAzkar).performClick();
		assertTrue(shadowSensors.getListeners().isEmpty());
	}

	// The azkar page shows prayer, morning and evening azkar from azkar.sqlite in the chosen font and
	// size; next and prev walk the list and stop at its ends.
	@Test
	public void azkarPage() {
		// Type 1 and size 1 are expected to give mohammad.ttf at 30 px in the loaded HTML.
		prefs.setFontType(1);
		prefs.setFontSize(1);
		Main main = start();
		main.findViewById(R.id.btnAzkar).performClick();
		WebView web = main.findViewById(R.id.txtAzkarContent);
		AzkarRepository repository = new AzkarRepository(app);
		Zekr[] prayer = repository.loadAzkarByType(1);
		assertTrue(html(web).contains("fonts/mohammad.ttf") && html(web).contains("font-size: 30px"));
		assertShows(web, prayer[0]);
		// Prev on the first item stays there.
		main.findViewById(R.id.prev).performClick();
		assertShows(web, prayer[0]);
		// Clicks Next length times; the last click, past the end, must leave the last item
		// showing.
		for (int i = 1; i <= prayer.length; i++) {
			main.findViewById(R.id.next).performClick();
			assertShows(web, prayer[Math.min(i, prayer.length - 1)]);
		}
		// One step back from the last item shows the one before it.
		main.findViewById(R.id.prev).performClick();
		assertShows(web, prayer[prayer.length - 2]);
		// Switching lists starts the new list at its first item.
		main.findViewById(R.id.azkarAlsaba7).performClick();
		assertShows(web, repository.loadAzkarByType(2)[0]);
		main.findViewById(R.id.next).performClick();
		assertShows(web, repository.loadAzkarByType(2)[1]);
		main.findViewById(R.id.azkarAlmasa2).performClick();
		assertShows(web, repository.loadAzkarByType(3)[0]);
		// Returning to the prayer list starts again at item 0, not where it was left.
		main.findViewById(R.id.azkarAlsalah).performClick();
		assertShows(web, prayer[0]);
	}

	// The bottom bar switches between the three pages and opens Settings and About.
	@Test
	public void bottomBar() {
		Main main = start();
		ViewPager pager = main.findViewById(R.id.pager);
		int[] buttons = { R.id.btnQiubla, R.id.btnAzkar, R.id.btnPrayers };
		// Pages are paired by index with the buttons: Qibla 1, Azkar 2 and Prayers 0.
		int[] pages = { 1, 2, 0 };
		for (int i = 0; i < 3; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(pages[i], pager.getCurrentItem());
		}
		main.findViewById(R.id.btnSettings).performClick();
		assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.btnAbout).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	// First open shows the language popup, writes the defaults and shows their times; OK stores the language and rebuilds
	// the screen; while firstlang is set, focus opens ContinentsChoser.
	@Test
	public void firstOpen() {
		// Wiping the preferences file undoes setUp's flags, so Main runs its first-open path.
		app.getSharedPreferences("PrayerProPrefs", Context.MODE_PRIVATE).edit().clear().commit();
		Main main = start();
		View pager = main.findViewById(R.id.pager);
		// The language popup is expected only after the window gains focus.
		controller.windowFocusChanged(true);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertFalse(prefs.isFirstOpen());
		// The written defaults are checked by exact value.
		assertEquals(21.426666f, prefs.getLat(), 0);
		assertEquals(39.831665f, prefs.getLongitude(), 0);
		assertEquals(3, prefs.getCalcMethod());
		assertEquals(3, prefs.getTimeZone(), 0);
		// Called after Main has written the defaults, so the expected times use them.
		double[] t = times();
		for (int i = 0; i < 6; i++) {
			assertTime(t[i], text(main, TIMES[i]));
		}
		// No other screen is opened while the popup is up.
		assertNull(shadowOf(main).getNextStartedActivity());
		((Spinner) popup.getContentView().findViewById(R.id.spnLang)).setSelection(1);
		popup.getContentView().findViewById(R.id.btnOK).performClick();
		assertFalse(popup.isShowing());
		assertEquals(1, prefs.getLanguage());
		assertEquals("en", main.getResources().getConfiguration().locale.getLanguage());
		// A different pager instance shows that the content view was rebuilt after the language
		// change.
		assertNotSame(pager, main.findViewById(R.id.pager));
		// Losing and regaining focus with firstlang still set is expected to open
		// ContinentsChoser.
		controller.windowFocusChanged(false).windowFocusChanged(true);
		assertEquals(ContinentsChoser.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	// With a network, the catalogue's mosque photo near the saved place replaces the built-in sky and
	// mosque; near Sydney, where the catalogue has none, they stay.
	@Test
	public void mosquePhotoNearSavedPlace() throws Exception {
		WebServiceStubs.start();
		try {
			// Online, so Main asks the stubbed service for a photo.
			Main main = start(true);
			ImageView back = main.findViewById(R.id.imgback);
			// Polls for up to 10 seconds, 100 × 100 ms, draining the main looper each time so that
			// results posted from the download land.
			for (int i = 0; i < 100 && back.getVisibility() != View.VISIBLE; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(View.VISIBLE, back.getVisibility());
			assertNotNull(((BitmapDrawable) back.getDrawable()).getBitmap());
			assertEquals(View.GONE, main.findViewById(R.id.imgMosque).getVisibility());
			assertEquals(View.GONE, main.findViewById(R.id.imgback_kbera).getVisibility());
			// The first Main is destroyed before the place moves, so the second start reads the
			// new coordinates.
			controller.pause().stop().destroy();
			prefs.setLat(-33.87f);
			prefs.setLongitude(151.21f);
			main = start(true);
			// A fixed 3-second wait, because in this case nothing is expected to appear that could
			// be polled for.
			for (int i = 0; i < 30; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertNotEquals(View.VISIBLE, main.findViewById(R.id.imgback).getVisibility());
			assertEquals(View.VISIBLE, main.findViewById(R.id.imgMosque).getVisibility());
			assertEquals(View.VISIBLE, main.findViewById(R.id.imgback_kbera).getVisibility());
		} finally {
			// Stops the stubs even when an assertion fails.
			WebServiceStubs.stop();
		}
	}

	// Back steps one page back; on page 0 an unrated user with a connection is asked to rate (OK stores
	// it and opens the store page); rated, Back opens the store search from 16:00 on and closes the screen.
	@Test
	public void backButton() {
		prefs.setRank(false);
		Main main = start(true);
		ViewPager pager = main.findViewById(R.id.pager);
		main.findViewById(R.id.btnAzkar).performClick();
		// Back from Azkar (page 2) goes to page 1, then to page 0, and then to the rating dialog.
		main.onBackPressed();
		assertEquals(1, pager.getCurrentItem());
		main.onBackPressed();
		assertEquals(0, pager.getCurrentItem());
		main.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs.isRank());
		// Confirming stores the rating and opens the store details page, without closing Main.
		assertEquals(Uri.parse("market://details?id=com.BelraRen.prayerPro"), shadowOf(main).getNextStartedActivity().getData());
		assertFalse(main.isFinishing());
		// One hour on each side of 16:00. Each run starts a new Main, now rated, whose Back closes
		// the screen and opens the store search only at 17:30.
		for (double hour : new double[] { 10.5, 17.5 }) {
			clockAt(hour);
			main = start(true);
			main.onBackPressed();
			Intent search = shadowOf(main).getNextStartedActivity();
			assertEquals(hour > 16 ? "market://search?q=pub:Mind Track" : null, search == null ? null : search.getDataString());
			assertTrue(main.isFinishing());
		}
	}

	// The EULA opt-in result reaches Main through the listener MA kept: accepting stores optd,
	// declining shows a dialog whose OK closes Main.
	@Test
	public void optinResult() {
		Main main = start();
		// Reads back the listener that Main's start handed to MA.
		AdListener.OptinListener listener = ReflectionHelpers.getStaticField(MA.class, "optinListener");
		listener.optinResult(true);
		assertTrue(prefs.isOptd());
		// A decline shows a dialog, and Main stays open until its OK.
		listener.optinResult(false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(main.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	private Main start() {
		return start(false);
	}

	private Main start(boolean online) {
		// The network state is set before the activity is built, so Main sees it from its first
		// lifecycle call.
		TestEnv.network(app, online);
		// Skips the teardown when the activity is already destroyed, as mosquePhotoNearSavedPlace
		// does itself.
		if (controller != null && !controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
		controller = Robolectric.buildActivity(Main.class).setup();
		return controller.get();
	}

	/** The day's times as PrayerCalculator gives them for the saved prefs and today's local date. */
	private double[] times() {
		Calendar c = Calendar.getInstance();
		// Calendar months start at 0, hence the +1; the daylight-saving flag goes in as 1 or 0.
		return new PrayerCalculator(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR),
				prefs.getLat(), prefs.getLongitude(), prefs.getTimeZone(), prefs.getMazhab(), prefs.getCalcMethod(),
				prefs.isDls() ? 1 : 0, prefs.getPrayerOffsets()).computeAllTimes();
	}

	/** Lets the clock's timer thread post its tick and handles it. */
	private static void tick() throws InterruptedException {
		// Real time is slept because the tick comes from another thread; only after that does
		// draining the main looper run what it posted.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The title, hh:mm:ss countdown to the prayer at hour target, and the one highlighted row. */
	private static void assertCountdown(Main main, int prayer, double target) {
		assertEquals(TITLES[prayer], resId(((ImageView) main.findViewById(R.id.imgnextprayer)).getDrawable()));
		// The shown countdown is converted to seconds.
		int shown = Integer.parseInt(text(main, R.id.txtnexttime_hours)) * 3600
				+ Integer.parseInt(text(main, R.id.txtnexttime_minutes)) * 60
				+ Integer.parseInt(text(main, R.id.txtnexttime_seconds));
		Calendar now = Calendar.getInstance();
		// The current time is expressed in fractional hours, the unit of target.
		double hours = now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60.0 + now.get(Calendar.SECOND) / 3600.0;
		// Wraps into 0 to 24 hours, so a target tomorrow counts forward. For example, Fajr at 5.0
		// with the clock at 23.5 gives (-18.5 % 24 + 24) % 24 = 5.5 h, which is 19800 s.
		double left = ((target - hours) % 24 + 24) % 24 * 3600;
		// The countdown runs to the start of the prayer's minute, as its time is shown.
		left -= (target * 60 - Math.floor(target * 60)) * 60;
		// Two seconds early to one second late are accepted, to cover the sleep and the tick
		// timing.
		assertTrue("shown " + shown + " s, prayer in " + left + " s", shown - left >= -2 && shown - left <= 1);
		for (int i = 0; i < 6; i++) {
			Drawable background = main.findViewById(ROWS[i]).getBackground();
			// Only the next prayer's row may carry the selector; the other rows must have no
			// background, counted as 0.
			assertEquals("row " + i, i == prayer ? R.drawable.selector : 0, background == null ? 0 : resId(background));
		}
	}

	/** The 12-hour hh:mm of the time t (hours). */
	private static void assertTime(double t, String shown) {
		// The time is truncated to whole minutes, and only hours above 12 are reduced. For
		// example, 13.7 gives 822 minutes, shown as "01:42"; 12.5 gives "12:30"; 0.5 gives
		// "00:30".
		long k = (long) Math.floor(t * 60);
		assertEquals(String.format(Locale.US, "%02d:%02d", k / 60 > 12 ? k / 60 - 12 : k / 60, k % 60), shown);
	}

	private static void assertShows(WebView web, Zekr zekr) {
		assertTrue(html(web).contains(zekr.content) && html(web).contains(zekr.virtue));
	}

	private static String html(WebView web) {
		// The HTML of the most recent loadDataWithBaseURL, which is what the azkar page writes
		// into the WebView.
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private static int minutes(String hhmm) {
		// Parses the 12-hour "hh:mm" shown on screen, so 01:05 gives 65 and 12:41 gives 761;
		// callers fold the difference for the wrap.
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
	}

	private static String text(Main main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static int resId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}
}
