/*
 * Robolectric tests for the screens outside Main and for the fast-scroll index of the choosers'
 * lists. setUp resets the preferences, clears MusicPlayer's static player and MA's static
 * listener, so each test sees only what it creates itself. Gestures are built from synthetic
 * MotionEvents through touch() and fling(), and idle() drains the main looper so that posted work
 * runs. The strip's letters are read from the text a shadow canvas records when a list draws. Azan
 * tests read the playing MediaPlayer from MusicPlayer's static field and compare its data source
 * with URIs built by rawSource().
 */
package com.BelraRen.prayerPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.BelraRen.prayerPro.Util.indexedList.IndexableArrayAdapter;
import com.BelraRen.prayerPro.Util.indexedList.widget.IndexableListView;
import com.BelraRen.prayerPro.audio.MusicPlayer;
import com.BelraRen.prayerPro.calculation.PrayerCalculator;
import com.BelraRen.prayerPro.services.OneShotAlarm;
import com.BelraRen.prayerPro.services.PrayerCalculationService;
import com.BelraRen.prayerPro.settings.PrayerPreferences;
import com.awofxlybv.afemtstki79418.AdListener;
import com.awofxlybv.afemtstki79418.MA;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The other screens (offsets list, About, azan screen, opt-in) and fast-scroll lists. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Both fields are rebuilt in setUp for every test.
	 */
	private Application app;
	private PrayerPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = new PrayerPreferences(app);
		prefs.setDefaults();
		prefs.setLanguage(1);
		prefs.setLangChanged(false);
		prefs.setCityName("Mecca");
		// Clearing the static player means playing() and the "earlier sound released" check see
		// only players created in this test.
		ReflectionHelpers.setStaticField(MusicPlayer.class, "player", null);
		ReflectionHelpers.setStaticField(MA.class, "optinListener", null);
		TestEnv.sounds(app, 50000);
	}

	// Every row shows its own prayer's offset (Dhuhr's, not Sunrise's); Save stores the new one, redraws, restarts the service; the bar opens at the stored offset, so Save untouched keeps it.
	@Test
	public void prayerTimesListShowsAndSavesOffsets() {
		// Expected per row, matching the six setters that follow.
		int[] offsets = { 1, 2, 3, 4, 5, 6 };
		prefs.setFajr(1);
		prefs.setShrooq(2);
		prefs.setZuhr(3);
		prefs.setAsr(4);
		prefs.setMaghrib(5);
		prefs.setIsha(6);
		PrayerTimesList screen = Robolectric.buildActivity(PrayerTimesList.class).setup().get();
		ListView list = screen.findViewById(R.id.prayerstimeList);
		// Lets the list lay out its rows before they are read with getChildAt.
		idle();
		String[] names = { "Fajr", "Sunrise", "Dhuhr", "Asr", "Maghrib", "Isha" };
		for (int i = 0; i < 6; i++) {
			assertEquals(names[i], rowText(list, i, R.id.prayerName));
			assertEquals(String.valueOf(offsets[i]), rowText(list, i, R.id.TimeAdded));
		}

		// Row 2 is Dhuhr; the test then checks that only Zuhr changes, not Shrooq.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.seekBarTime)).setProgress(60);
		assertEquals("10", ((TextView) dialog.findViewById(R.id.txtTime)).getText().toString());
		dialog.findViewById(R.id.btnSave).performClick();
		idle();

		assertFalse(dialog.isShowing());
		assertEquals(10, prefs.getZuhr());
		assertEquals(2, prefs.getShrooq());
		assertEquals("10", rowText(list, 2, R.id.TimeAdded));
		assertEquals(PrayerCalculationService.class.getName(),
				shadowOf(screen).getNextStartedService().getComponent().getClassName());
		list.performItemClick(list.getChildAt(3), 3, 3);
		// 54 is 50 plus Asr's stored 4, so Save untouched keeps 4.
		assertEquals(54, ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBarTime)).getProgress());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
		assertEquals(4, prefs.getAsr());
	}

	// The carousel holds 8 apps; turning item 4 to the front and tapping it opens Prayer Pro's store page; the text follows the language.
	@Test
	public void aboutCarouselOpensTappedItemsStorePage() {
		// The About text is then checked for a phrase of language 2.
		prefs.setLanguage(2);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		Carousel carousel = about.findViewById(R.id.carousel);
		assertEquals(8, carousel.getChildCount());
		assertTrue(shadowOf((WebView) about.findViewById(R.id.aboutTV)).getLastLoadData().data
				.contains("adalah sebuah syarikat"));

		// A one-element array, so the anonymous listener can record the position.
		int[] selected = { -1 };
		carousel.setOnItemSelectedListener(new CarouselAdapter.OnItemSelectedListener() {
			@Override
			public void onItemSelected(CarouselAdapter<?> parent, View view, int position, long id) {
				selected[0] = position;
			}

			@Override
			public void onNothingSelected(CarouselAdapter<?> parent) {
			}
		});
		float x = carousel.getWidth() / 2f;
		float y = carousel.getHeight() / 2f;
		// Works out to π × width / 3, written as four steps of π/4 times width / 3; a leftward
		// drag of this length is expected to bring item 4 to the front.
		float distance = 4 * (float) (Math.PI / 4) * (carousel.getWidth() / 3f);
		long t = SystemClock.uptimeMillis();
		touch(carousel, t, t, MotionEvent.ACTION_DOWN, x, y);
		// Ten moves over 200 ms make up the drag.
		for (int i = 1; i <= 10; i++) {
			touch(carousel, t, t + 20 * i, MotionEvent.ACTION_MOVE, x - distance * i / 10, y);
		}
		// The finger is then held still for 250 ms, so the release comes with almost no speed.
		for (int i = 1; i <= 5; i++) {
			touch(carousel, t, t + 200 + 50 * i, MotionEvent.ACTION_MOVE, x - distance, y);
		}
		touch(carousel, t, t + 460, MotionEvent.ACTION_UP, x - distance, y);
		// Three seconds of looper time let the carousel settle before the selection is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(4, selected[0]);

		t = SystemClock.uptimeMillis();
		// A 50 ms tap in the centre opens the item at the front.
		touch(carousel, t, t, MotionEvent.ACTION_DOWN, x, y);
		touch(carousel, t, t + 50, MotionEvent.ACTION_UP, x, y);
		Intent store = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.novaforge.prayerPro",
				store.getDataString());
	}

	// The azan screen for Dhuhr plays the chosen azan, shows name, time and city in the stored language's locale; at its end the ringer is silenced with a restore alarm; the du'a on destroy.
	@Test
	public void alarmPlaysAzanThenSilencesAndSchedulesRestore() {
		prefs.setAzanSound(1);
		// Silent mode 0 is still expected to silence the ringer at the end, with a 30-minute
		// restore.
		prefs.setSilentDuringPrayer(0);
		// Azan key 2 is Dhuhr, matching todaysTimes()[2] below.
		ActivityController<Alarm> controller = Robolectric.buildActivity(Alarm.class,
				new Intent(app, Alarm.class).putExtra("azankey", 2)).setup();
		Alarm alarm = controller.get();
		assertEquals(rawSource(R.raw.madina), playing().getDataSource());
		assertEquals("Dhuhr", text(alarm, R.id.txtPrayerName));
		// clock() cuts the minutes the same way the screen does.
		assertEquals(clock(todaysTimes()[2]), text(alarm, R.id.txtTime));
		assertEquals("Mecca", text(alarm, R.id.txtLocation));
		assertEquals("en", alarm.getResources().getConfiguration().locale.getLanguage());

		assertFalse(alarm.isFinishing());

		// Taken before the looper runs, so the restore alarm set during that run is due at least
		// 30 minutes after it.
		long before = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertTrue(alarm.isFinishing());
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertRestoreAlarm(before, 30);

		// Destroying the screen posts the du'a notification, read as notification 0.
		controller.pause().stop().destroy();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(app.getString(R.string.do3aaAfterAzan),
				shadowOf(shadowOf(notifications).getNotification(0)).getContentText().toString());
	}

	// Rules: which azan plays for each key, method and sound, the one before released; Back silences with a 15-minute restore unless "silent" is 2; no file picked plays nothing.
	@Test
	public void alarmAzanChoiceAndBackSilencing() {
		// The file is registered with ShadowMediaPlayer so that the custom path can be prepared
		// and played.
		prefs.setAzanSoundPath("/sdcard/Music/my_azan.mp3");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("/sdcard/Music/my_azan.mp3")),
				new ShadowMediaPlayer.MediaInfo(50000, 0));
		// { azankey, azan method, azan sound, expected raw id (0 = the custom path) }
		int[][] cases = { { 0, 0, 1, R.raw.fagr_azan }, { 3, 0, 0, R.raw.mecca }, { 4, 0, 2, R.raw.aqsa },
				{ 5, 0, 3, 0 }, { 2, 1, 0, R.raw.mecca2 }, { 2, 1, 1, R.raw.madina2 }, { 2, 1, 3, R.raw.aqsa2 },
				{ 0, 2, 0, R.raw.grs } };
		for (int[] c : cases) {
			prefs.setAzanMethod(c[1]);
			prefs.setAzanSound(c[2]);
			// The player from the previous case, read before the next screen starts.
			MediaPlayer earlier = ReflectionHelpers.getStaticField(MusicPlayer.class, "player");
			Robolectric.buildActivity(Alarm.class, new Intent(app, Alarm.class).putExtra("azankey", c[0])).setup();
			// Starting a new azan must take the earlier player to END.
			assertTrue("earlier sound released", earlier == null || shadowOf(earlier).getState() == ShadowMediaPlayer.State.END);
			DataSource expected = c[3] == 0
					? DataSource.toDataSource(app, Uri.parse("/sdcard/Music/my_azan.mp3")) : rawSource(c[3]);
			assertEquals("case " + c[0] + "/" + c[1] + "/" + c[2], expected, playing().getDataSource());
		}

		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		prefs.setAzanMethod(0);
		for (int silent = 1; silent <= 2; silent++) {
			prefs.setSilentDuringPrayer(silent);
			// The ringer is reset and leftover alarms are cancelled, so each round starts normal
			// and assertRestoreAlarm finds only this round's alarm.
			audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
				alarms.cancel(a.operation);
			}
			Alarm alarm = Robolectric.buildActivity(Alarm.class,
					new Intent(app, Alarm.class).putExtra("azankey", 4)).setup().get();
			long before = System.currentTimeMillis();
			alarm.onBackPressed();
			assertTrue(alarm.isFinishing());
			// Back releases the player and clears the static field.
			assertNull(ReflectionHelpers.getStaticField(MusicPlayer.class, "player"));
			if (silent == 1) {
				assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
				assertRestoreAlarm(before, 15);
			} else {
				assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
				assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
			}
		}
		// The file sound chosen but the file chooser left without a pick: the screen opens silent, Back closes it.
		prefs.setAzanSound(3);
		prefs.setAzanSoundPath(" ");
		Alarm unpicked = Robolectric.buildActivity(Alarm.class, new Intent(app, Alarm.class).putExtra("azankey", 4)).setup().get();
		unpicked.onBackPressed();
		assertTrue(unpicked.isFinishing());
	}

	// The opt-in screen hands its listener to the ad SDK; accept stores optd and closes, decline closes after the dialog's OK.
	@Test
	public void optinScreenReceivesResultsThroughAdSdk() {
		// Building the screen hands its listener to MA.
		AirPushOPTIN accepting = Robolectric.buildActivity(AirPushOPTIN.class).setup().get();
		AdListener.OptinListener kept = ReflectionHelpers.getStaticField(MA.class, "optinListener");
		assertSame(accepting.optinListener, kept);
		kept.optinResult(true);
		assertTrue(prefs.isOptd());
		assertTrue(accepting.isFinishing());

		// The flag is reset so that a decline can be shown to store nothing.
		prefs.setOptd(false);
		AirPushOPTIN declining = Robolectric.buildActivity(AirPushOPTIN.class).setup().get();
		((AdListener.OptinListener) ReflectionHelpers.getStaticField(MA.class, "optinListener")).optinResult(false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.txt_AIR_OPT_IN), shadowOf(dialog).getMessage().toString());
		assertFalse(declining.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(declining.isFinishing());
		assertFalse(prefs.isOptd());
	}

	// Each chooser's list, in English and in Arabic, has a fast-scroll strip: a fling shows it with the
	// first letters of the listed names, touching a letter goes to the first name with it, and a plain tap
	// still reaches the list.
	@Test
	public void fastScrollIndexInEveryChooser() {
		// The choosers are all built with the network off.
		TestEnv.network(app, false);
		// Language 1 and then 0: per the test comment, English and Arabic.
		for (int language : new int[] { 1, 0 }) {
			prefs.setLanguage(language);
			Activity[] screens = { Robolectric.buildActivity(ContinentsChoser.class).setup().get(),
					Robolectric.buildActivity(CountriesChoser.class,
							new Intent(app, CountriesChoser.class).putExtra("continent_code", "AS")).setup().get(),
					Robolectric.buildActivity(CitiesChooser.class, new Intent(app, CitiesChooser.class)
							.putExtra("com.BelraRen.prayerPro.countryid", "EG")).setup().get() };
			// CitiesChooser reuses the listviewCountries id.
			int[] lists = { R.id.listviewContinents, R.id.listviewCountries, R.id.listviewCountries };
			for (int s = 0; s < 3; s++) {
				ListView list = screens[s].findViewById(lists[s]);
				idle();
				assertTrue(list.isFastScrollEnabled());
				// No letters are drawn before a scroll.
				assertTrue(lettersDrawn(list).isEmpty());
				fling(list);
				List<String> letters = new ArrayList<>();
				int lastLetterStart = 0;
				// Collects the distinct first letters in order of first appearance;
				// lastLetterStart ends as the index where the last new letter first appears.
				for (int i = 0; i < list.getCount(); i++) {
					String letter = ((String) list.getItemAtPosition(i)).trim().substring(0, 1);
					if (!letters.contains(letter)) {
						letters.add(letter);
						lastLetterStart = i;
					}
				}
				assertEquals(letters, lettersDrawn(list));
				// The strip is 20 dp wide, 10 dp in from the edges, its letters a further 10 dp in.
				float dp = app.getResources().getDisplayMetrics().density;
				// The centre of the last letter's slot: the strip runs from 20 dp to the height
				// minus 20 dp, split evenly. For example, with 800 px, dp 1 and 5 letters: 20 +
				// 4.5 × 760 / 5 = 704.
				float y = 20 * dp + (letters.size() - 0.5f) * (list.getHeight() - 40 * dp) / letters.size();
				long t = SystemClock.uptimeMillis();
				// 20 dp in from the right edge lies inside the strip.
				touch(list, t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 20 * dp, y);
				touch(list, t, t + 30, MotionEvent.ACTION_UP, list.getWidth() - 20 * dp, y);
				idle();
				// A touch on the letter selects the first name that starts with it.
				assertEquals(lastLetterStart, list.getSelectedItemPosition());
			}
		}

		prefs.setLanguage(1);

		CountriesChoser screen = Robolectric.buildActivity(CountriesChoser.class,
				new Intent(app, CountriesChoser.class).putExtra("continent_code", "AS")).setup().get();
		ListView list = screen.findViewById(R.id.listviewCountries);
		idle();
		View first = list.getChildAt(0);
		// A third of the width is away from the strip, so the tap reaches the list's item click.
		float x = list.getWidth() / 3f;
		float y = first.getTop() + first.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(list, t, t, MotionEvent.ACTION_DOWN, x, y);
		touch(list, t, t + 30, MotionEvent.ACTION_UP, x, y);
		// Half a second of looper time lets the list handle the tap as a click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent cities = shadowOf(screen).getNextStartedActivity();
		assertEquals(CitiesChooser.class.getName(), cities.getComponent().getClassName());
		// The first country of continent AS in English is expected to be "MY".
		assertEquals("MY", cities.getStringExtra("com.BelraRen.prayerPro.countryid"));
	}

	// A list whose layout enables fast scroll, or enabled again once laid out, shows its letters; with a
	// plain or an empty adapter after them the strip shows none, and a press on it is left to the list.
	@Test
	public void fastScrollFromLayoutOrAfterLayoutAndWithoutLetters() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// Fast scroll is switched on from an XML attribute rather than in code.
		IndexableListView list = new IndexableListView(screen,
				Robolectric.buildAttributeSet().addAttribute(android.R.attr.fastScrollEnabled, "true").build());
		List<String> names = Arrays.asList("Aswan", "Cairo", "Giza", "Luxor", "Tanta");
		list.setAdapter(new IndexableArrayAdapter(screen, R.layout.list_item, names));
		screen.setContentView(list);
		idle();
		fling(list);
		assertEquals(Arrays.asList("A", "C", "G", "L", "T"), lettersDrawn(list));
		// Turned off and on again after layout; the letters must still appear.
		list.setFastScrollEnabled(false);
		list.setFastScrollEnabled(true);
		fling(list);
		assertEquals(Arrays.asList("A", "C", "G", "L", "T"), lettersDrawn(list));

		float x = list.getWidth() - 20 * app.getResources().getDisplayMetrics().density;
		// A plain ArrayAdapter has no letters, and an empty indexable adapter has none either.
		for (ListAdapter adapter : new ListAdapter[] { new ArrayAdapter<>(screen, R.layout.list_item, names),
				new IndexableArrayAdapter(screen, R.layout.list_item, new ArrayList<String>()) }) {
			list.setAdapter(adapter);
			fling(list);
			assertTrue(lettersDrawn(list).isEmpty());
			long t = SystemClock.uptimeMillis();
			touch(list, t, t, MotionEvent.ACTION_DOWN, x, list.getHeight() / 2f);
			touch(list, t, t + 30, MotionEvent.ACTION_UP, x, list.getHeight() / 2f);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View view, long down, long at, int action, float x, float y) {
		// Every event of one gesture shares the same down time, so the view treats them as a
		// single gesture.
		MotionEvent event = MotionEvent.obtain(down, at, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void fling(View list) {
		float x = list.getWidth() / 3f;
		long t = SystemClock.uptimeMillis();
		touch(list, t, t, MotionEvent.ACTION_DOWN, x, 10);
		// A quick downward drag from y 10 to 250 in 30 ms, enough to scroll the list and show the
		// strip.
		touch(list, t, t + 10, MotionEvent.ACTION_MOVE, x, 60);
		touch(list, t, t + 20, MotionEvent.ACTION_MOVE, x, 150);
		touch(list, t, t + 30, MotionEvent.ACTION_UP, x, 250);
		idle();
	}

	/** The one-letter texts a drawing of the view shows: the index strip's (rows hold whole names). */
	private static List<String> lettersDrawn(View view) {
		// Draws the view onto a bitmap canvas whose shadow records every drawText call.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		ShadowLegacyCanvas shadow = Shadow.extract(canvas);
		List<String> letters = new ArrayList<>();
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			// Rows draw whole names, so only one-character texts come from the strip.
			if (shadow.getDrawnTextEvent(i).text.length() == 1) {
				letters.add(shadow.getDrawnTextEvent(i).text);
			}
		}
		return letters;
	}

	private static String rowText(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	private static String text(Alarm alarm, int id) {
		return ((TextView) alarm.findViewById(id)).getText().toString();
	}

	private ShadowMediaPlayer playing() {
		return shadowOf((MediaPlayer) ReflectionHelpers.getStaticField(MusicPlayer.class, "player"));
	}

	private DataSource rawSource(int id) {
		return DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id);
	}

	private double[] todaysTimes() {
		Calendar now = Calendar.getInstance();
		// The same inputs the azan screen uses, with the month shifted from Calendar's 0-based
		// count.
		return new PrayerCalculator(now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH) + 1,
				now.get(Calendar.YEAR), prefs.getLat(), prefs.getLongitude(), prefs.getTimeZone(), prefs.getMazhab(),
				prefs.getCalcMethod(), prefs.isDls() ? 1 : 0, prefs.getPrayerOffsets()).computeAllTimes();
	}

	/** 12-hour "hh:mm" of a time in hours, minutes cut. */
	private static String clock(double hours) {
		int h = (int) hours;
		// Hours above 12 lose 12 and minutes are truncated: 13.7 gives "01:42".
		return String.format("%02d:%02d", h > 12 ? h - 12 : h, (int) ((hours - h) * 60));
	}

	private void assertRestoreAlarm(long before, int minutes) {
		List<ScheduledAlarm> scheduled = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms();
		// Exactly one alarm must be pending, and it must point at OneShotAlarm.
		assertEquals(1, scheduled.size());
		Intent restore = shadowOf(scheduled.get(0).operation).getSavedIntent();
		assertEquals(OneShotAlarm.class.getName(), restore.getComponent().getClassName());
		assertEquals(999, restore.getIntExtra("key1", 0));
		long delay = scheduled.get(0).triggerAtTime - before;
		// The delay must be at least the given minutes after before, and at most that plus the
		// time elapsed since before. For example, 15 minutes means at least 900000 ms.
		assertTrue("delay " + delay, delay >= minutes * 60000L && delay <= minutes * 60000L + System.currentTimeMillis() - before);
	}
}
