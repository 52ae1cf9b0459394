/*
 * Tests the location screens under Robolectric. The continent, country and city choosers read the
 * bundled database and write the chosen city into PrayerPreferences. LocationActivity takes the
 * last known position, looks up an address and stores the place through a chain of dialogs. setUp
 * resets preferences to defaults with language 1 before each test, and tests that switch to 0
 * (Arabic) or 2 then expect Arabic or English names. locate runs the activity's background work on
 * a real executor, waits for it and drains the main looper, and clickDialog drains the looper
 * after every button, so assertions see finished work.
 */
package com.BelraRen.prayerPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.BelraRen.prayerPro.settings.PrayerPreferences;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationChoiceTest {

	private Application app;
	private PrayerPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = new PrayerPreferences(app);
		// Defaults come first, then language 1, so every test starts from the same stored state
		// whatever the previous test chose.
		prefs.setDefaults();
		prefs.setLanguage(1);
	}

	@AfterClass
	public static void stopStubs() {
		// Runs once after the whole class, since several tests call WebServiceStubs.start().
		WebServiceStubs.stop();
	}

	// Continents from the bundled database, sorted by English or Arabic name; a tap opens
	// CountriesChoser with the continent code; the button opens LocationActivity; Back -> Settings.
	@Test
	public void continentsChooser() {
		// setup() drives create, start and resume, so the list is filled before it is read.
		ContinentsChoser c = Robolectric.buildActivity(ContinentsChoser.class).setup().get();
		ListView list = c.findViewById(R.id.listviewContinents);
		// Language 1 lists English names alphabetically, so index 2 is Europe and its code EU is
		// sent.
		assertItems(list, "Africa", "Asia", "Europe", "North America");
		shadowOf(list).performItemClick(2);
		assertEquals("EU", shadowOf(c).getNextStartedActivity().getStringExtra("continent_code"));
		c.findViewById(R.id.imageButton1).performClick();
		assertStarted(c, LocationActivity.class);
		// Back must start Settings explicitly.
		c.onBackPressed();
		assertStarted(c, Settings.class);

		prefs.setLanguage(0);
		c = Robolectric.buildActivity(ContinentsChoser.class).setup().get();
		list = c.findViewById(R.id.listviewContinents);
		// In Arabic, the order follows the Arabic names, so Asia comes first and index 0 sends AS.
		assertItems(list, "آسيا", "أفريقيا", "أمريكا الشمالية", "أوروبا");
		shadowOf(list).performItemClick(0);
		assertEquals("AS", shadowOf(c).getNextStartedActivity().getStringExtra("continent_code"));
	}

	// A continent's countries sorted; an English or Arabic prefix filters them; a tap on
	// the filtered list opens CitiesChooser with that country's extras.
	@Test
	public void countriesChooser() {
		CountriesChoser c = countries("AF");
		ListView list = c.findViewById(R.id.listviewCountries);
		assertItems(list, "Algeria", "Egypt", "Tanzania", "Tunisia");
		((EditText) c.findViewById(R.id.searchTxt)).setText("T");
		assertItems(list, "Tanzania", "Tunisia");

		prefs.setLanguage(0);
		c = countries("AS");
		list = c.findViewById(R.id.listviewCountries);
		assertItems(list, "السعودية", "باكستان", "تركيا", "ماليزيا");
		((EditText) c.findViewById(R.id.searchTxt)).setText("ت");
		assertItems(list, "تركيا");
		shadowOf(list).performItemClick(0);
		// Turkey's madhab 1, method 4 and DLS 0 come from the country row and travel as extras, to
		// be stored later with the chosen city.
		Intent next = shadowOf(c).getNextStartedActivity();
		assertEquals(CitiesChooser.class.getName(), next.getComponent().getClassName());
		assertEquals("TR", next.getStringExtra("com.BelraRen.prayerPro.countryid"));
		assertEquals("Turkey", next.getStringExtra("com.BelraRen.prayerPro.countryname"));
		assertEquals("تركيا", next.getStringExtra("com.BelraRen.prayerPro.arcountryname"));
		assertEquals(1, next.getIntExtra("com.BelraRen.prayerPro.countryMazhab", -1));
		assertEquals(4, next.getIntExtra("com.BelraRen.prayerPro.countryWay", -1));
		assertEquals(0, next.getIntExtra("com.BelraRen.prayerPro.countryDLS", -1));
		assertEquals("AS", next.getStringExtra("com.BelraRen.prayerPro.continentcode"));
	}

	// Rule: only Arabic (language 0) lists and searches Arabic names: in Malay "Ma" leaves Malaysia, whose
	// cities then show in English.
	@Test
	public void otherLanguagesSearchAndListEnglishNames() {
		prefs.setLanguage(2);
		CountriesChoser c = countries("AS");
		ListView list = c.findViewById(R.id.listviewCountries);
		((EditText) c.findViewById(R.id.searchTxt)).setText("Ma");
		assertItems(list, "Malaysia");
		shadowOf(list).performItemClick(0);
		// The intent that CountriesChoser started is handed to a real CitiesChooser, so the extras
		// are tested end to end.
		CitiesChooser cities = Robolectric.buildActivity(CitiesChooser.class, shadowOf(c).getNextStartedActivity())
				.setup().get();
		assertItems(cities.findViewById(R.id.listviewCountries), "George Town", "Johor Bahru", "Kota Bharu",
				"Kuala Lumpur", "Kuching");
	}

	// The country's cities sorted; a prefix filters them; a tap stores the city with the
	// country's method, madhab and DLS and returns to Settings.
	@Test
	public void citiesChooser() {
		// DLS is switched on first so the test proves the country's DLS 0 overwrites it.
		prefs.setDls(true);
		Intent intent = new Intent(app, CitiesChooser.class)
				.putExtra("com.BelraRen.prayerPro.countryid", "PK")
				.putExtra("com.BelraRen.prayerPro.countryname", "Pakistan")
				.putExtra("com.BelraRen.prayerPro.arcountryname", "باكستان")
				.putExtra("com.BelraRen.prayerPro.countryMazhab", 1)
				.putExtra("com.BelraRen.prayerPro.countryWay", 1)
				.putExtra("com.BelraRen.prayerPro.countryDLS", 0);
		CitiesChooser c = Robolectric.buildActivity(CitiesChooser.class, intent).setup().get();
		ListView list = c.findViewById(R.id.listviewCountries);
		assertItems(list, "Islamabad", "Karachi", "Lahore", "Peshawar", "Quetta");
		((EditText) c.findViewById(R.id.searchTxt)).setText("La");
		assertItems(list, "Lahore");
		// The tap on row 0 of the filtered list stores Lahore, not the first city of the full
		// list, so the tap is resolved against the filtered adapter.
		shadowOf(list).performItemClick(0);

		assertEquals("Lahore", prefs.getCityName());
		assertEquals(" لاهور", prefs.getArCityName());
		assertEquals(31.5204f, prefs.getLat(), 1e-4);
		assertEquals(74.3587f, prefs.getLongitude(), 1e-4);
		// Time zone 5 comes from the city row, since the extras carry no time zone.
		assertEquals(5f, prefs.getTimeZone(), 0);
		assertEquals(1, prefs.getCalcMethod());
		assertEquals(1, prefs.getMazhab());
		assertFalse(prefs.isDls());
		assertFalse(prefs.isFirstLang());
		// The country names and the city id (Lahore's 202) have no getter used here, so they are
		// read straight from the PrayerProPrefs file.
		SharedPreferences raw = app.getSharedPreferences("PrayerProPrefs", Context.MODE_PRIVATE);
		assertEquals("Pakistan", raw.getString("country_name", null));
		assertEquals("باكستان", raw.getString("ar_country_name", null));
		assertEquals(202, raw.getInt("city", -1));
		Intent next = shadowOf(c).getNextStartedActivity();
		assertEquals(Settings.class.getName(), next.getComponent().getClassName());
		// The chooser also finishes itself, so Back from Settings does not land on it again.
		assertTrue(c.isFinishing());
	}

	// A last known fix shows its coordinates and the gazetteer's nearest address; Accept ->
	// time zone -> Proceed -> DLS -> Enable -> success -> Back stores the location.
	@Test
	public void locationFromLastKnownFix() throws Exception {
		WebServiceStubs.start();
		// An impossible zone of 99 is stored first, so the final check shows the value came from
		// the phone.
		prefs.setTimeZone(99);
		// A GPS reading of age 0 is the only last known location, and locate returns after the
		// address lookup has finished.
		LocationActivity a = locate(fix(LocationManager.GPS_PROVIDER, 30.02, 31.21, 0));
		assertEquals("30.02", text(a, R.id.txtLat));
		assertEquals("31.21", text(a, R.id.txtLong));
		assertEquals("Al Haram Street 120, Giza Governorate, Egypt", text(a, R.id.txtLocation));
		a.findViewById(R.id.btnAccept).performClick();
		// On the time-zone dialog the negative button proceeds; on the DLS dialog the positive
		// button enables DLS, which isDls() confirms below.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(a.isFinishing());
		assertEquals(30.02f, prefs.getLat(), 1e-5);
		assertEquals(31.21f, prefs.getLongitude(), 1e-5);
		// The admin area becomes the city name. Both names are trimmed because stored names can
		// carry a leading space, as the bundled Arabic ones do.
		assertEquals("Giza Governorate", prefs.getCityName().trim());
		assertEquals("Egypt", app.getSharedPreferences("PrayerProPrefs", Context.MODE_PRIVATE)
				.getString("country_name", null).trim());
		// The stored zone is the phone's raw offset converted from milliseconds to hours. For
		// example, -18 000 000 ms gives -5.
		assertEquals(TimeZone.getDefault().getRawOffset() / 3600000f, prefs.getTimeZone(), 1e-4);
		assertTrue(prefs.isDls());
		assertFalse(prefs.isFirstLang());
	}

	// With the Arabic UI: Accept stores the geocoded city under the Arabic name too, so Main names
	// that place, not the city picked earlier from the list.
	@Test
	public void gpsCityNamedOnArabicScreens() throws Exception {
		WebServiceStubs.start();
		prefs.setLanguage(0);
		// A different Arabic city name is stored first, so the Main screen must show the geocoded
		// place instead.
		prefs.setArCityName(" كوتشينغ");
		LocationActivity a = locate(fix(LocationManager.GPS_PROVIDER, 41.0082, 28.9784, 0));
		a.findViewById(R.id.btnAccept).performClick();
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		// The second negative declines DLS; this test checks only the name.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		TestEnv.network(app, false);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals("Istanbul", text(main, R.id.txtLocation1).trim());
	}

	// The time zone: Accept takes the offset typed in the field (one that doesn't parse keeps the
	// phone's), the dialog shows it, and Proceed stores it.
	@Test
	public void typedTimeZoneShownAndStored() throws Exception {
		WebServiceStubs.start();
		LocationActivity a = locate(fix(LocationManager.GPS_PROVIDER, 41.0082, 28.9784, 0));
		EditText zone = a.findViewById(R.id.edtTimeZone);
		// An empty field does not parse, so the message shows the phone's raw offset as a double,
		// such as 2.0.
		zone.setText("");
		a.findViewById(R.id.btnAccept).performClick();
		assertTimeZoneShown(TimeZone.getDefault().getRawOffset() / 3600000d);
		// Positive on the time-zone dialog returns to the screen so another value can be typed.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		zone.setText("3");
		a.findViewById(R.id.btnAccept).performClick();
		// "3" parses to 3.0, which is how a double prints when concatenated into the message.
		assertTimeZoneShown(3.0);
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(3f, prefs.getTimeZone(), 0);
	}

	// Error paths: a fix far from every gazetteer entry leaves the address "unknown"; Accept
	// without any fix only shows the "not taken" toast.
	@Test
	public void locationWithoutAddressOrFix() throws Exception {
		WebServiceStubs.start();
		// A network-provider reading at (0.5, 0.5) is still shown when GPS has none, and the place
		// far from every gazetteer entry gets the unknown text.
		LocationActivity a = locate(fix(LocationManager.NETWORK_PROVIDER, 0.5, 0.5, 0));
		assertEquals("0.5", text(a, R.id.txtLat));
		assertEquals(app.getString(R.string.unknown), text(a, R.id.txtLocation));

		// With no readings at all, every provider's last known location is null.
		a = locate();
		a.findViewById(R.id.btnAccept).performClick();
		assertEquals(app.getString(R.string.Location_not_taken), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The latitude still holds the default from setDefaults, so nothing was stored.
		assertEquals(21.426666f, prefs.getLat(), 0);
	}

	// Rule: pickBetterLocation prefers a fix more than 2 minutes newer, keeps one more than 2
	// minutes older, else the more accurate, else a newer one not less accurate, else a newer one
	// from the same provider less than 200 m less accurate.
	@Test
	public void pickBetterLocationRules() {
		// Built but not set up, since pickBetterLocation needs no lifecycle or location lookup.
		LocationActivity a = Robolectric.buildActivity(LocationActivity.class).get();
		String gps = LocationManager.GPS_PROVIDER, net = LocationManager.NETWORK_PROVIDER;
		// The reference reading is GPS, 10 m accuracy, at the base time; every case below is
		// compared against it.
		Location best = accurate(fix(gps, 1, 1, 0), 10);
		Location sameNew = fix(gps, 2, 2, 0);
		// With no current best, the new reading is returned as is.
		assertSame(sameNew, a.pickBetterLocation(sameNew, null));
		// 121 s newer is past the 2-minute limit, so a network reading 90 times less accurate (900
		// m against 10 m) still wins.
		assertPick(a, true, accurate(fix(net, 2, 2, 121_000), 900), best);
		// 121 s older loses even at 1 m accuracy.
		assertPick(a, false, accurate(fix(gps, 2, 2, -121_000), 1), best);
		// 60 s older, but 5 m beats 10 m, so the more accurate reading wins.
		assertPick(a, true, accurate(fix(net, 2, 2, -60_000), 5), best);
		// 60 s newer at equal accuracy wins, being newer and not less accurate.
		assertPick(a, true, accurate(fix(net, 2, 2, 60_000), 10), best);
		// 210 - 10 = 200 m worse from the same provider still wins, while 211 m (201 worse) below
		// loses, so exactly 200 m is allowed.
		assertPick(a, true, accurate(fix(gps, 2, 2, 60_000), 210), best);
		// The same 200 m gap from the network provider loses, because the tolerance requires the
		// same provider as best.
		assertPick(a, false, accurate(fix(net, 2, 2, 60_000), 210), best);
		assertPick(a, false, accurate(fix(gps, 2, 2, 60_000), 211), best);
		// 1 ms older at equal accuracy is neither newer nor more accurate, so best is kept.
		assertPick(a, false, accurate(fix(gps, 2, 2, -1), 10), best);
	}

	// Rule: geocode() reads an OK answer's components and location, stops at maxResults, and turns
	// ZERO_RESULTS into an empty list.
	@Test
	public void geocodeParsesReplacementServer() throws Exception {
		WebServiceStubs.start();
		LocationActivity a = Robolectric.buildActivity(LocationActivity.class).get();
		// With maxResults 1 a single address comes back. Its location is the result's own
		// (21.421), not the query's (21.422).
		List<Address> found = a.geocode(21.422, 39.826, 1);
		assertEquals(1, found.size());
		Address ad = found.get(0);
		assertEquals("Ibrahim Al Khalil Street 1", ad.getAddressLine(0));
		assertEquals("Mecca", ad.getLocality());
		assertEquals("Makkah Province", ad.getAdminArea());
		assertEquals("Saudi Arabia", ad.getCountryName());
		assertEquals(21.421, ad.getLatitude(), 1e-6);
		assertEquals(39.826, ad.getLongitude(), 1e-6);
		// maxResults 0 gives an empty list.
		assertTrue(a.geocode(21.422, 39.826, 0).isEmpty());
		// (-45, 170) gets no result and gives an empty list, not null.
		assertTrue(a.geocode(-45, 170, 1).isEmpty());
	}

	/**
	 * Routes AsyncTask work to a single-thread executor and enables every provider. It clears
	 * their last known locations, so only the given readings exist, before building the activity.
	 */
	private LocationActivity locate(Location... fixes) throws InterruptedException {
		ExecutorService background = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(background);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		for (String p : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
				LocationManager.PASSIVE_PROVIDER }) {
			shadowOf(lm).setProviderEnabled(p, true);
			// Cleared for all three providers so nothing from an earlier test survives.
			shadowOf(lm).setLastKnownLocation(p, null);
		}
		for (Location f : fixes) {
			shadowOf(lm).setLastKnownLocation(f.getProvider(), f);
		}
		LocationActivity a = Robolectric.buildActivity(LocationActivity.class).setup().get();
		// shutdown still lets queued tasks run. awaitTermination blocks until they finish and
		// fails the test after 60 s.
		background.shutdown();
		assertTrue(background.awaitTermination(60, TimeUnit.SECONDS));
		// Results posted back from the background reach the UI only when the paused main looper is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static Location fix(String provider, double lat, double lng, long ageMs) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// ageMs shifts the time from a common base: positive values are newer and negative ones
		// older. Accuracy stays unset unless accurate() adds it.
		l.setTime(1_700_000_000_000L + ageMs);
		return l;
	}

	private static Location accurate(Location l, float metres) {
		l.setAccuracy(metres);
		return l;
	}

	private static void assertPick(LocationActivity a, boolean newWins, Location fresh, Location best) {
		assertSame(newWins ? fresh : best, a.pickBetterLocation(fresh, best));
	}

	/**
	 * Clicks the latest dialog's button and drains the main looper, so the next dialog, or the
	 * finish, is in place before the following step.
	 */
	private static void clickDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertTimeZoneShown(double offset) {
		// The message is the prefix string, the offset as Java prints a double (3.0), then the
		// suffix string.
		assertEquals(app.getString(R.string.Location_timezone_is) + offset
				+ app.getString(R.string.Location_TimeZoneConfirmationMessage),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}


	private CountriesChoser countries(String continent) {
		// Passes continent_code as ContinentsChoser sends it.
		return Robolectric.buildActivity(CountriesChoser.class,
				new Intent(app, CountriesChoser.class).putExtra("continent_code", continent)).setup().get();
	}

	/**
	 * Checks the count and then each item in order against a plain string, so the adapters must
	 * hold names as strings.
	 */
	private static void assertItems(ListView list, String... names) {
		assertEquals(names.length, list.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], list.getAdapter().getItem(i));
		}
	}

	private static void assertStarted(Activity a, Class<?> target) {
		// getNextStartedActivity consumes the intent, so successive calls check successive starts.
		assertEquals(target.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
