/*
 * Robolectric tests that drive the Settings activity against the real PrayerPreferences. Each test
 * starts from the same stored values, builds Settings through an ActivityController, and then
 * changes spinners and toggles or clicks buttons. It then reads back the preferences, the JVM
 * default Locale and the intents recorded by the shadow activity. Saving happens on pause, so a
 * test pauses the controller before it checks anything stored and resumes it before the next
 * change. Settings changes the default Locale, which is global JVM state, so tearDown puts back
 * the locale captured when the test instance was made.
 */
package com.BelraRen.prayerPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.BelraRen.prayerPro.services.PrayerCalculationService;
import com.BelraRen.prayerPro.settings.PrayerPreferences;
import com.BelraRen.prayerPro.widgets.AllWidgetService;
import com.BelraRen.prayerPro.widgets.RemaingWidgetService;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * JUnit makes a new instance for each test, so this holds the default locale from before that
	 * test's setUp.
	 */
	private final Locale saved = Locale.getDefault();
	private PrayerPreferences prefs;

	@Before
	public void setUp() {
		prefs = new PrayerPreferences(RuntimeEnvironment.getApplication());
		// Defaults come first and then language item 1, which is en in the mapping checked by
		// languageItemsMapToLocales, so each test starts from the same values and from English.
		prefs.setDefaults();
		prefs.setLanguage(1);
	}

	@After
	public void tearDown() {
		Locale.setDefault(saved);
	}

	// Every control loads from the prefs and is saved on pause; a new language applies its
	// locale and sets the flag; widgets and PrayerCalculationService are refreshed; online, each
	// resume replaces the banner.
	@Test
	public void controlsLoadFromPrefsAndSaveOnPause() {
		// The network is connected, so the resumes below take the online path that puts a banner
		// into adslyout, which is checked at the end.
		TestEnv.network(RuntimeEnvironment.getApplication(), true);
		// Each value set here is checked back in loaded below, in spinner order, with language 1
		// coming from setUp; the toggles get a mix so that both states are read.
		prefs.setMazhab(1);
		prefs.setSilentDuringPrayer(1);
		prefs.setCalcMethod(4);
		prefs.setAzanSound(2);
		prefs.setAzanMethod(2);
		prefs.setQyamtanbiehTime(2);
		prefs.setGom3aTabkeer(1);
		prefs.setShrooqAlertTime(1);
		prefs.setPosition(5);
		prefs.setDls(true);
		prefs.setAllertAzan(false);
		prefs.setQyamtanbieh(false);
		prefs.setGom3aAlert(false);
		prefs.setFontType(2);
		prefs.setFontSize(1);
		prefs.setLangChanged(false);
		ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
		Settings s = controller.get();
		int[] spinners = { R.id.spnMazhab, R.id.spnAzanSilent, R.id.spnLang, R.id.spnCalculationMethods,
				R.id.spnAzanSound, R.id.spnAzanMethod, R.id.spnQyamAlertTime, R.id.spnFridayAlerts,
				R.id.spnShrooqAlertTime, R.id.spnDate, R.id.spnFontType, R.id.spnFontSize };
		// For example, index 9 is spnDate, expected at position 5 from setPosition(5), and index 2
		// is spnLang at 1 from setUp.
		int[] loaded = { 1, 1, 1, 4, 2, 2, 2, 1, 1, 5, 2, 1 };
		for (int i = 0; i < spinners.length; i++) {
			assertEquals("spinner " + i, loaded[i], spinner(s, spinners[i]).getSelectedItemPosition());
		}
		int[] toggles = { R.id.tglDLS, R.id.tglAllertForAzan, R.id.tglAlertForQyam, R.id.tglGom3a };
		boolean[] checked = { true, false, false, false };
		for (int i = 0; i < toggles.length; i++) {
			assertEquals("toggle " + i, checked[i], ((ToggleButton) s.findViewById(toggles[i])).isChecked());
			// Clicking flips each toggle after its loaded state is checked, so the saved values
			// must be the inverse: DLS false and the three alerts true.
			s.findViewById(toggles[i]).performClick();
		}
		// Every entry differs from loaded at the same index, so a control that is not saved keeps
		// its old value and fails the stored check; spnLang moves to 4, which is tr.
		int[] chosen = { 0, 2, 4, 1, 1, 0, 1, 2, 0, 2, 1, 2 };
		for (int i = 0; i < spinners.length; i++) {
			spinner(s, spinners[i]).setSelection(chosen[i]);
		}
		// Spinner selection callbacks are posted to the main looper; idling runs them before the
		// pause saves.
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause();

		int[] stored = { prefs.getMazhab(), prefs.getSilentDuringPrayer(), prefs.getLanguage(),
				prefs.getCalcMethod(), prefs.getAzanSound(), prefs.getAzanMethod(), prefs.getQyamtanbiehTime(),
				prefs.getGom3aTabkeer(), prefs.getShrooqAlertTime(), prefs.getPosition(), prefs.getFontType(),
				prefs.getFontSize() };
		for (int i = 0; i < spinners.length; i++) {
			assertEquals("stored " + i, chosen[i], stored[i]);
		}
		assertFalse(prefs.isDls());
		assertTrue(prefs.isAllertAzan() && prefs.isQyamtanbieh() && prefs.isGom3aAlert());
		// Both the JVM default and the activity's own resources must have switched to tr.
		assertEquals("tr", Locale.getDefault().getLanguage());
		assertEquals("tr", s.getBaseContext().getResources().getConfiguration().locale.getLanguage());
		assertTrue(prefs.isLangChanged());
		ShadowActivity shadow = shadowOf(s);
		// getNextStartedService pops services in start order, so these checks also fix the order:
		// both widget services first, then PrayerCalculationService.
		assertEquals(AllWidgetService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
		assertEquals(RemaingWidgetService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
		assertEquals(PrayerCalculationService.class.getName(),
				shadow.getNextStartedService().getComponent().getClassName());
		// Saving again with the language unchanged clears the flag.
		controller.resume().pause();
		assertFalse(prefs.isLangChanged());
		// Setup and the resume above each ran the online path, so one child after both means the
		// banner was replaced rather than added a second time.
		assertEquals(1, ((ViewGroup) s.findViewById(R.id.adslyout)).getChildCount());
	}

	// Rule: language items 0-4 apply the locales ar, en, ms, in, tr.
	@Test
	public void languageItemsMapToLocales() {
		String[] codes = { "ar", "en", "ms", "in", "tr" };
		ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
		// The start is item 1 from setUp and the loop runs from 4 down to 0, so each selection
		// differs from the one before and every pause sees a change.
		for (int i = codes.length - 1; i >= 0; i--) {
			spinner(controller.get(), R.id.spnLang).setSelection(i);
			controller.pause();
			// Locale equality compares the whole locale, so the language must be applied with no
			// country or variant.
			assertEquals(new Locale(codes[i]), Locale.getDefault());
			assertEquals(i, prefs.getLanguage());
			controller.resume();
		}
	}

	// Azan sound item 3 opens the mp3 chooser only after a touch; its result is stored.
	@Test
	public void ownAzanSoundIsChosenAfterTouch() {
		Settings s = Robolectric.buildActivity(Settings.class).setup().get();
		Spinner sound = spinner(s, R.id.spnAzanSound);
		// A selection made in code with no touch before it must not open the chooser.
		sound.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(s).getNextStartedActivityForResult());
		// The spinner goes back to 0 first, so the later setSelection(3) is a change and fires the
		// selection callback again; selecting the current item fires none.
		sound.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long now = SystemClock.uptimeMillis();
		// An ACTION_DOWN at (5, 5), inside the spinner, is the touch that allows the next
		// selection of item 3 to open the chooser.
		sound.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		sound.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();

		ShadowActivity.IntentForResult started = shadowOf(s).getNextStartedActivityForResult();
		// Request code 1 is the code the result below must come back under for it to be stored.
		assertEquals(1, started.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
		Intent inner = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());
		assertEquals("audio/mp3", inner.getType());
		// receiveResult finds the started request by this intent and delivers RESULT_OK with the
		// picked content URI under code 1.
		shadowOf(s).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/audio/media/7")));
		// The URI is stored as its full string.
		assertEquals("content://media/external/audio/media/7", prefs.getAzanSoundPath());
	}

	// Change city opens ContinentsChoser, Adjust times PrayerTimesList, Back returns to Main.
	@Test
	public void buttonsAndBackLeadOn() {
		Settings s = Robolectric.buildActivity(Settings.class).setup().get();
		s.findViewById(R.id.btnChangeCity).performClick();
		assertEquals(ContinentsChoser.class.getName(),
				shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		s.findViewById(R.id.btnAdjustTime).performClick();
		assertEquals(PrayerTimesList.class.getName(),
				shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		s.onBackPressed();
		Intent main = shadowOf(s).getNextStartedActivity();
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		// CLEAR_TOP must be set, so Back returns to a Main already in the task instead of stacking
		// a new one, and Settings must finish itself.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(s.isFinishing());
	}

	private static Spinner spinner(Activity a, int id) {
		return (Spinner) a.findViewById(id);
	}
}
