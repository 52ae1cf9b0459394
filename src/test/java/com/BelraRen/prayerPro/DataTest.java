/*
 * Tests the two bundled-database readers under Robolectric. CityRepository's continent, country
 * and city queries are checked, as is a first launch that opens both CityRepository and
 * AzkarRepository while SQLite's journal mode is set to WAL. Every test builds fresh repositories
 * on the Robolectric application context. Country codes and city names are sorted before
 * comparison, so the assertions do not depend on the order the queries return.
 */
package com.BelraRen.prayerPro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.BelraRen.prayerPro.data.AzkarRepository;
import com.BelraRen.prayerPro.data.City;
import com.BelraRen.prayerPro.data.CityRepository;
import com.BelraRen.prayerPro.data.Country;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

	private final Context context = RuntimeEnvironment.getApplication();

	// Rule: the country queries match the continent code and an English prefix case-insensitively
	// or an Arabic prefix; an empty prefix keeps the whole continent; no match gives null.
	@Test
	public void countryQueries() {
		CityRepository repo = new CityRepository(context);
		// The bundled data holds four continents, and the queries below use EU, AF and AS.
		assertEquals(4, repo.getContinents().length);
		// An unknown continent yields null, not an empty array, so callers must check for null.
		assertArrayEquals(new String[] { "DE", "FR", "GB" }, codes(repo.getCountriesByContinent("EU")));
		assertNull(repo.getCountriesByContinent("XX"));
		// Prefix "t" finds Tanzania and Tunisia, so case is ignored. An empty prefix keeps all
		// four African countries. Egypt is not in EU, so that search returns null.
		assertArrayEquals(new String[] { "TN", "TZ" }, codes(repo.searchCountriesByEnglishPrefix("AF", "t")));
		assertEquals(4, repo.searchCountriesByEnglishPrefix("AF", "").length);
		assertNull(repo.searchCountriesByEnglishPrefix("EU", "Egypt"));
		assertArrayEquals(new String[] { "EG" }, codes(repo.searchCountriesByArabicPrefix("AF", "مص")));
		// The same Arabic prefix finds nothing in AS because Egypt is in Africa.
		assertNull(repo.searchCountriesByArabicPrefix("AS", "مص"));
	}

	// Rule: city queries read table city_<code>; English prefixes ignore case, Arabic ones match
	// after the leading space; an empty prefix keeps every city; a missing table gives null.
	@Test
	public void cityQueries() {
		CityRepository repo = new CityRepository(context);
		// Saudi Arabia's table has five rows, and the checks that follow assume Mecca is returned
		// first.
		City[] cities = repo.getCities("SA");
		assertEquals(5, cities.length);
		City mecca = cities[0];
		assertEquals("Mecca", mecca.city);
		// The returned Arabic name keeps its leading space exactly as stored.
		assertEquals(" مكة المكرمة", mecca.arabicName);
		assertEquals(101, mecca.locId);
		// Latitude and longitude come back as floats, hence the float literals and the 1e-4
		// tolerance.
		assertEquals(21.4225f, mecca.latitude, 1e-4);
		assertEquals(39.8262f, mecca.longitude, 1e-4);
		assertEquals(3, mecca.timeZone);
		// Of Egypt's five cities, only Alexandria and Aswan start with "a".
		assertArrayEquals(new String[] { "Alexandria", "Aswan" }, names(repo.searchCitiesByEnglishPrefix("EG", "a")));
		assertEquals(5, repo.searchCitiesByEnglishPrefix("EG", "").length);
		assertNull(repo.searchCitiesByEnglishPrefix("EG", "Paris"));
		assertArrayEquals(new String[] { "Giza" }, names(repo.searchCitiesByArabicPrefix("EG", "الج")));
		assertEquals(5, repo.searchCitiesByArabicPrefix("EG", "").length);
		// XX has no city table, and every query on it returns null instead of throwing.
		assertNull(repo.getCities("XX"));
		assertNull(repo.searchCitiesByEnglishPrefix("XX", "a"));
		assertNull(repo.searchCitiesByArabicPrefix("XX", "ا"));
	}

	// Rule: on first launch both bundled databases are copied into place and read back, also under the
	// write-ahead journal that devices give apps' databases.
	@Test
	public void firstLaunchCopiesUnderWriteAheadJournal() {
		// Sets the journal-mode property before either repository opens its database, so the copy
		// and the first read both happen under WAL.
		ShadowSystemProperties.override("debug.sqlite.journalmode", "WAL");
		assertEquals(4, new CityRepository(context).getContinents().length);
		// Type 1 holds eight entries in the second bundled database.
		assertEquals(8, new AzkarRepository(context).loadAzkarByType(1).length);
	}

	/**
	 * Sorting the codes makes the comparison independent of query order; names() below does the
	 * same for cities.
	 */
	private static String[] codes(Country[] countries) {
		return Arrays.stream(countries).map(c -> c.code).sorted().toArray(String[]::new);
	}

	private static String[] names(City[] cities) {
		return Arrays.stream(cities).map(c -> c.city).sorted().toArray(String[]::new);
	}
}
