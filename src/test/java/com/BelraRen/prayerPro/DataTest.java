package com.BelraRen.prayerPro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.BelraRen.prayerPro.data.City;
import com.BelraRen.prayerPro.data.CityRepository;
import com.BelraRen.prayerPro.data.Country;
import com.BelraRen.prayerPro.settings.PrayerPreferences;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

	private final Context context = RuntimeEnvironment.getApplication();

	// Rule: the country queries match the continent code and an English prefix case-insensitively
	// or an Arabic prefix; an empty prefix keeps the whole continent; no match gives null.
	@Test
	public void countryQueries() {
		CityRepository repo = new CityRepository(context);
		assertEquals(4, repo.getContinents().length);
		assertArrayEquals(new String[] { "DE", "FR", "GB" }, codes(repo.getCountriesByContinent("EU")));
		assertNull(repo.getCountriesByContinent("XX"));
		assertArrayEquals(new String[] { "TN", "TZ" }, codes(repo.searchCountriesByEnglishPrefix("AF", "t")));
		assertEquals(4, repo.searchCountriesByEnglishPrefix("AF", "").length);
		assertNull(repo.searchCountriesByEnglishPrefix("EU", "Egypt"));
		assertArrayEquals(new String[] { "EG" }, codes(repo.searchCountriesByArabicPrefix("AF", "مص")));
		assertNull(repo.searchCountriesByArabicPrefix("AS", "مص"));
	}

	// Rule: city queries read table city_<code>; English prefixes ignore case, Arabic ones match
	// after the leading space; an empty prefix keeps every city; a missing table gives null.
	@Test
	public void cityQueries() {
		CityRepository repo = new CityRepository(context);
		City[] cities = repo.getCities("SA");
		assertEquals(5, cities.length);
		City mecca = cities[0];
		assertEquals("Mecca", mecca.city);
		assertEquals(" مكة المكرمة", mecca.arabicName);
		assertEquals(101, mecca.locId);
		assertEquals(21.4225f, mecca.latitude, 1e-4);
		assertEquals(39.8262f, mecca.longitude, 1e-4);
		assertEquals(3, mecca.timeZone);
		assertArrayEquals(new String[] { "Alexandria", "Aswan" }, names(repo.searchCitiesByEnglishPrefix("EG", "a")));
		assertEquals(5, repo.searchCitiesByEnglishPrefix("EG", "").length);
		assertNull(repo.searchCitiesByEnglishPrefix("EG", "Paris"));
		assertArrayEquals(new String[] { "Giza" }, names(repo.searchCitiesByArabicPrefix("EG", "الج")));
		assertEquals(5, repo.searchCitiesByArabicPrefix("EG", "").length);
		assertNull(repo.getCities("XX"));
		assertNull(repo.searchCitiesByEnglishPrefix("XX", "a"));
		assertNull(repo.searchCitiesByArabicPrefix("XX", "ا"));
	}

	// Rule: setDefaults stores Mecca and the app's starting choices; unset keys fall back as the
	// screens expect (Hijri position 3, first open, language changed, azan path " ").
	@Test
	public void preferenceDefaultsAndFallbacks() {
		PrayerPreferences prefs = new PrayerPreferences(context);
		assertEquals(3, prefs.getPosition());
		assertEquals(" ", prefs.getAzanSoundPath());
		assertTrue(prefs.isFirstOpen() && prefs.isLangChanged() && prefs.isFirstLang());
		assertNull(prefs.getCityName());
		assertEquals(0, prefs.getCalcMethod());
		assertEquals(0, prefs.getSilentDuringPrayer());

		prefs.setDefaults();
		SharedPreferences raw = context.getSharedPreferences("PrayerProPrefs", Context.MODE_PRIVATE);
		assertEquals("Saudi Arabia", raw.getString("country_name", null));
		assertEquals(context.getString(R.string.defCountry), raw.getString("ar_country_name", null));
		assertEquals("Mecca", prefs.getCityName());
		assertEquals(21.426666f, prefs.getLat(), 0);
		assertEquals(39.831665f, prefs.getLongitude(), 0);
		assertEquals(3f, prefs.getTimeZone(), 0);
		assertEquals(3, prefs.getCalcMethod());
		assertEquals(2, prefs.getSilentDuringPrayer());
		assertEquals(0, prefs.getMazhab());
		assertFalse(prefs.isDls() || prefs.isOptd() || prefs.isRank());
		assertTrue(prefs.isAllertAzan() && prefs.isQyamtanbieh() && prefs.isGom3aAlert());
	}

	// Rule: getPrayerTimes returns the stored offsets in prayer order from the keys fagr, shrooq,
	// zuher, asr, maghrib and isha.
	@Test
	public void prayerOffsetsInOrder() {
		String[] keys = { "fagr", "shrooq", "zuher", "asr", "maghrib", "isha" };
		SharedPreferences.Editor raw = context.getSharedPreferences("PrayerProPrefs", Context.MODE_PRIVATE).edit();
		for (int i = 0; i < keys.length; i++) {
			raw.putInt(keys[i], i - 2);
		}
		raw.commit();
		assertArrayEquals(new int[] { -2, -1, 0, 1, 2, 3 }, new PrayerPreferences(context).getPrayerTimes());
	}

	private static String[] codes(Country[] countries) {
		return Arrays.stream(countries).map(c -> c.code).sorted().toArray(String[]::new);
	}

	private static String[] names(City[] cities) {
		return Arrays.stream(cities).map(c -> c.city).sorted().toArray(String[]::new);
	}
}
