/*
 * Shows the countries of one continent, passed in the starting intent under "continent_code", as a
 * list sorted and labelled by Arabic or English name according to the language preference, and
 * opens CitiesChooser for the tapped country. The countries array and the displayNames list are
 * kept parallel, so a list position indexes straight into countries. onCreate fills both from
 * CityRepository, and each edit of the search field replaces both with a prefix search result and
 * sets a new adapter. onCreate also hides the keyboard, wires the list and search listeners, and
 * finally loads the banner when a network is connected.
 */
package com.BelraRen.prayerPro;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BelraRen.prayerPro.data.CityRepository;
import com.BelraRen.prayerPro.data.Country;
import com.BelraRen.prayerPro.Util.indexedList.IndexableArrayAdapter;
import com.BelraRen.prayerPro.settings.PrayerPreferences;
import com.awofxlybv.afemtstki79418.AdListener;
import com.awofxlybv.afemtstki79418.MA;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class CountriesChoser extends Activity {
	/**
	 * Labels shown in the list, one per element of countries and in the same order; rebuilt
	 * together with countries whenever the search text changes.
	 */
	private ArrayList<String> displayNames;

	EditText searchField;

	private ListView countriesList;

	PrayerPreferences prefs;

	private AdView adView;

	AdRequest adRequest;

	/**
	 * Current rows of the list, sorted by the displayed name; replaced on each search so it
	 * matches the adapter last set on countriesList.
	 */
	Country countries[];

	private ConnectivityManager connectivityManager;

	/**
	 * Created in onCreate only when prefs.isOptd() returns true; otherwise it stays null.
	 */
	MA smartWallAd;

	String continentCode;

	/**
	 * Turns a tap on a list row into an Intent for CitiesChooser carrying that country's code,
	 * names, mazhab, way, DLS value and continent code as extras. It relies on index matching
	 * countries, which holds because every adapter is built from a displayNames made from the same
	 * array in the same order.
	 */
	public class CountryClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> listView, View view, int index,
				long id) {
			// Any exception here, including one from smartWallAd when it was never created, is
			// printed and the navigation below still runs.
			try {
				smartWallAd.showCachedAd(CountriesChoser.this, AdListener.AdType.smartwall);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent newIntent = new Intent(CountriesChoser.this,
					CitiesChooser.class);
			newIntent.putExtra("com.BelraRen.prayerPro.countryid",
					countries[index].code);
			newIntent.putExtra("com.BelraRen.prayerPro.countryname",
					countries[index].englishName);
			newIntent.putExtra("com.BelraRen.prayerPro.arcountryname",
					countries[index].arabicName);
			newIntent.putExtra("com.BelraRen.prayerPro.countryMazhab",
					countries[index].mazhab);
			newIntent.putExtra("com.BelraRen.prayerPro.countryWay",
					countries[index].way);
			newIntent.putExtra("com.BelraRen.prayerPro.countryDLS",
					countries[index].dls);
			newIntent.putExtra("com.BelraRen.prayerPro.continentcode",
					countries[index].continentCode);
			CountriesChoser.this.startActivity(newIntent);

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.countries);
		prefs = new PrayerPreferences(this);
		// Static handle to the most recently created instance; each onCreate overwrites it.
		instance = this;
		connectivityManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		CityRepository cr = new CityRepository(this);
		Bundle bundle = getIntent().getExtras();
		// The activity needs extras holding "continent_code"; if getExtras() returns null this
		// line throws.
		continentCode = bundle.getString("continent_code");
		StartAppAd.showSlider(this);
		countries = cr.getCountriesByContinent(continentCode);
		
		if(prefs.isOptd()){
		smartWallAd=new MA(this, null, true);
		smartWallAd.callSmartWallAd();}
		// Language 0 sorts by and shows arabicName. Every other value uses englishName.
		if(prefs.getLanguage()==0){
			Arrays.sort(countries, new Comparator() {

				@Override
				public int compare(Object objectFirst, Object objectSecond) {
					return compareByName((Country) objectFirst,
							(Country) objectSecond);
				}

				public int compareByName(Country first, Country second) {
					return first.arabicName.compareTo(second.arabicName);
				}

			});
			// Filled after the sort so that position i holds the label of countries[i].
			displayNames = new ArrayList<String>();

			for (int i = 0; i < countries.length; i++) {
				displayNames.add(countries[i].arabicName);
			}
		}else{
		Arrays.sort(countries, new Comparator() {

			@Override
			public int compare(Object objectFirst, Object objectSecond) {
				return compareByName((Country) objectFirst,
						(Country) objectSecond);
			}

			public int compareByName(Country first, Country second) {
				return first.englishName.compareTo(second.englishName);
			}
 
		});

		displayNames = new ArrayList<String>();

		for (int i = 0; i < countries.length; i++) {
			displayNames.add(countries[i].englishName);
		}}
		// Built from displayNames rather than countries, so the list shows names while taps
		// resolve through the shared index.
		ArrayAdapter<String> adapter = new IndexableArrayAdapter(
				getApplicationContext(), R.layout.list_item, displayNames);

		countriesList = (ListView) findViewById(R.id.listviewCountries);
		searchField = (EditText) findViewById(R.id.searchTxt);
		searchField.setImeOptions(EditorInfo.IME_ACTION_DONE); 
		searchField.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}
			
		});
		
		InputMethodManager imm =
		        (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard when the screen opens, so it is not shown just because the
		// search field exists.
		imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
		countriesList.setAdapter(adapter);
		countriesList.setFastScrollEnabled(true);
		countriesList.setOnItemClickListener(new CountryClickListener());

		searchField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Each change runs a fresh prefix search for the whole text within the continent,
				// so deleting characters widens the result again; typing "Al" then "Alg" queries
				// with "Al" and then with "Alg".
				String searchedPrefix = searchField.getText().toString();

				try {
					// The search treats language 0 as Arabic and every other value as English,
					// as the list shows them.
					if (prefs.getLanguage() != 0) { // english
						// The repository is queried twice, once to test for null and once for the
						// array kept. When it returns null, countries and displayNames keep their
						// previous content and the adapter below is rebuilt from them unchanged.
						if (cr.searchCountriesByEnglishPrefix(continentCode,
								searchedPrefix) != null) {
							countries = cr.searchCountriesByEnglishPrefix(continentCode,
									searchedPrefix);
							// Sorted the same way as in onCreate so positions line up with the
							// labels built next.
							Arrays.sort(countries, new Comparator() {
 
										@Override
										public int compare(Object objectFirst,
												Object objectSecond) {
											return compareByName(
													(Country) objectFirst,
													(Country) objectSecond);
										}

										public int compareByName(
												Country first, Country second) {
											return first.englishName
													.compareTo(second.englishName);
										}
 
									});
							displayNames = new ArrayList<String>();

							for (int i = 0; i < countries.length; i++) {
								displayNames.add(countries[i].englishName);
							}
						}
					} else {
						if (cr.searchCountriesByArabicPrefix(continentCode,
								searchedPrefix) != null) {
							countries = cr.searchCountriesByArabicPrefix(continentCode,
									searchedPrefix);
							Arrays.sort(countries, new Comparator() {
 
										@Override
										public int compare(Object objectFirst,
												Object objectSecond) {
											return compareByName(
													(Country) objectFirst,
													(Country) objectSecond);
										}

										public int compareByName(
												Country first, Country second) {
											return first.arabicName
													.compareTo(second.arabicName);
										}
 
									});
							displayNames = new ArrayList<String>();

							for (int i = 0; i < countries.length; i++) {
								displayNames.add(countries[i].arabicName);
							}
						}
					}
					// A new adapter is set on every edit rather than the old one being refreshed.
					ArrayAdapter<String> adapter = new IndexableArrayAdapter(
							getApplicationContext(), R.layout.list_item,
							displayNames);
					countriesList.setAdapter(adapter);
				} catch (Exception e) {
					Log.d("tag2", "error=" + e);
				}

			}

		});
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning false lets the default handling of the action run after the keyboard
				// is hidden.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm2.hideSoftInputFromWindow(
							searchField.getWindowToken(), 0);
				}
				return false;
			}
		});
		loadBannerAd();
	}

	/**
	 * Adds a banner view to the adslyout container and requests an ad only when the
	 * ConnectivityManager reports an active, connected network; otherwise the container is set to
	 * GONE so it takes no space. Each call adds a new view to the layout.
	 */
	public void loadBannerAd() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.adslyout);
		if (connectivityManager != null
				&& connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isConnected()) {
			layout.setVisibility(View.VISIBLE);
			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(AdSize.g);
			adView.setPadding(0, 0, 0, 0);
			layout.addView(adView);
			adRequest = new AdRequest.Builder().build();

			adView.loadAd(adRequest);
		} else {
			layout.setVisibility(View.GONE);
		}
	}

	static CountriesChoser instance;

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

}
