/*
 * Lists the cities of one country, named in the launching intent's extras, and lets the user
 * narrow them by name prefix. When a city is tapped, it saves the city's location and the
 * country's calculation settings in PrayerPreferences. onCreate chooses English or Arabic names
 * once and sorts the cities array by that name. It then builds cityNames in the same order, so
 * list row i shows cities[i]. Each search edit replaces both collections with a sorted prefix
 * match, and loadAds shows a banner only while a network is connected.
 */
package com.BelraRen.prayerPro;

import android.app.Activity;
import android.content.Context;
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

import com.BelraRen.prayerPro.data.City;
import com.BelraRen.prayerPro.data.CityRepository;
import com.BelraRen.prayerPro.Util.indexedList.IndexableArrayAdapter;
import com.BelraRen.prayerPro.settings.PrayerPreferences;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

public class CitiesChooser extends Activity {

	PrayerPreferences prefs;
	private ListView listView;
	private ArrayList<String> cityNames;
	/**
	 * Kept in the same order as cityNames, so a clicked row position selects the matching City;
	 * replaced on every successful search.
	 */
	City[] cities;
	EditText searchText;
	/**
	 * Either "en" or "ar" after onCreate; it decides which name field is shown and sorted and
	 * which repository prefix search runs.
	 */
	String language = "en";
	/**
	 * This and the country fields below come from intent extras and are only written to
	 * preferences when a city is clicked.
	 */
	public int countryDls;
	public int countryWay;
	public int madhab;
	public String countryName;
	public String arCountryName;
	public String continentCode;
	String countryId;
	private ConnectivityManager connectivityManager;
	private AdView adView;
	AdRequest adRequest;
	static CitiesChooser instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("CITy Chooser", "onCreat______________citi choser");
		setContentView(R.layout.activity_cities_chooser);
		prefs = new PrayerPreferences(this);
		// Holds the most recently created chooser in a static field, until it is destroyed.
		instance = this;
		this.connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Missing int extras fall back to 0, so an intent without them gives calculation method 0,
		// madhab 0 and daylight saving off.
		countryId = getIntent().getStringExtra("com.BelraRen.prayerPro.countryid");
		countryName = getIntent().getStringExtra("com.BelraRen.prayerPro.countryname");
		arCountryName = getIntent().getStringExtra("com.BelraRen.prayerPro.arcountryname");
		madhab = getIntent().getIntExtra("com.BelraRen.prayerPro.countryMazhab", 0);
		countryWay = getIntent().getIntExtra("com.BelraRen.prayerPro.countryWay", 0);
		countryDls = getIntent().getIntExtra("com.BelraRen.prayerPro.countryDLS", 0);
		continentCode = getIntent().getStringExtra("com.BelraRen.prayerPro.continentcode");
		
		final CityRepository repository = new CityRepository(CitiesChooser.this);
		
		cities = repository.getCities(countryId);
		
		// English names when no Arabic names exist or the chosen language is not Arabic
		if (cities[0].arabicName == null
				|| (cities[0].arabicName != null
						&& cities[0].city != null 
						&& prefs.getLanguage() !=0)) {
			
			language = "en";
		
			// String.compareTo orders by UTF-16 code units, so the sort is case-sensitive: "Zarqa"
			// comes before "amman".
			Arrays.sort(cities, new Comparator() {
				@Override
				public int compare(Object object1, Object object2) {
					return compareByEnglish(((City) object1),
							((City) object2));
				}
	
				public int compareByEnglish(City c, City c1) {
					return c.city.compareTo(c1.city);
				}
			});
			
			cityNames = new ArrayList<String>();
			for (int i = 0; i < cities.length; i++) {
				cityNames.add(cities[i].city);
			}
	
		} else {
			language = "ar";
			Arrays.sort(cities, new Comparator() {
				@Override
				public int compare(Object object1, Object object2) {
					return compareByArabic(((City) object1),
							((City) object2));
				}
	
				public int compareByArabic(City c, City c1) {
					return c.arabicName.compareTo(c1.arabicName);
				}
			});
	
			cityNames = new ArrayList<String>();
			for (int i = 0; i < cities.length; i++) {
				cityNames.add(cities[i].arabicName);
			}
	
		}
		
	    // The same name list drives the fast-scroll index, so it must be built in sorted order
	    // before the adapter is created.
	    ArrayAdapter<String> adp = new IndexableArrayAdapter(this,  R.layout.list_item, cityNames);
	    listView = (ListView) findViewById(R.id.listviewCountries);
		listView.setAdapter(adp);
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(new CityClickListener());
		searchText = (EditText) findViewById(R.id.searchTxt);
		// Keeps the soft keyboard hidden when the screen opens, so the full list is visible until
		// the user taps the search box.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
		
		searchText.addTextChangedListener(new TextWatcher() {

	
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
				try {
					// The whole current text is used as the prefix on every edit, not only the
					// changed characters.
					String prefix = searchText.getText().toString();
					
					if (language.equals("en")) {
						// A null result leaves cities and cityNames as they were, so the previous
						// list is shown again.
						if(repository.searchCitiesByEnglishPrefix(countryId, prefix) != null ){
							
							cities = repository.searchCitiesByEnglishPrefix(countryId, prefix);
							
							Arrays.sort(cities, new Comparator() {
								@Override
								public int compare(Object object1, Object object2) {
									return compareByEnglish(((City) object1),
											((City) object2));
								}
					
								public int compareByEnglish(City c, City c1) {
									return c.city.compareTo(c1.city);
								}
							});
							
							cityNames = new ArrayList<String>();
							for (int i = 0; i < cities.length; i++) {
								cityNames.add(cities[i].city);
							}
						}
						
						
					} else {
						if(repository.searchCitiesByArabicPrefix(countryId, prefix) != null ){
							cities = repository.searchCitiesByArabicPrefix(countryId, prefix);
							
							Arrays.sort(cities, new Comparator() {
								@Override
								public int compare(Object object1, Object object2) {
									return compareByArabic(((City) object1),
											((City) object2));
								}
					
								public int compareByArabic(City c, City c1) {
									return c.arabicName.compareTo(c1.arabicName);
								}
							});
					
							cityNames = new ArrayList<String>();
							for (int i = 0; i < cities.length; i++) {
								cityNames.add(cities[i].arabicName);
							}

						}
					}
					
					// A fresh adapter is set on each edit; the application context is used because
					// this runs inside the watcher.
					ArrayAdapter<String> adp = new IndexableArrayAdapter(getApplicationContext(), R.layout.list_item, cityNames);
					listView.setAdapter(adp);
				}

				catch (Exception e) {
					Log.d("tag2", "problem in search city=" + e);
				}
				
			}
		});
		
		searchText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done only hides the keyboard; returning false lets the default editor handling
				// continue.
				if(actionId == EditorInfo.IME_ACTION_DONE){
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
				}
                return false;
            }
        });
		
		loadAds();
		
	}
	
	
	/**
	 * Saves the country values first and then the fields of cities[position], so the position must
	 * refer to the array currently shown.
	 */
	public class CityClickListener implements
	AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {

			prefs.setCalcMethod(countryWay);
			// Stored as a boolean: 0 becomes false, any other value true.
			prefs.setDls(countryDls != 0);
			prefs.setArCountryName(arCountryName);
			prefs.setCountryName(countryName);
			prefs.setMazhab(madhab);
			prefs.setCityName(cities[position].city);
			prefs.setArCityName(cities[position].arabicName);
			prefs.setLat(cities[position].latitude);
			prefs.setLongitude(cities[position].longitude);
			prefs.setCity(cities[position].locId);
			prefs.setTimeZone(cities[position].timeZone);
			// Marks the location as changed in preferences alongside the new city data.
			prefs.setCityChanged(true);
			prefs.setFirstLang(false);
			
			// Finishes this chooser and then starts Settings with CLEAR_TOP; any exception from
			// starting it is swallowed.
			CitiesChooser.this.finish();
			 try {
            	 Intent intent = new Intent(CitiesChooser.this, Settings.class)
                 .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	startActivity(intent);
    	    } catch (Exception e) {
    	    	
    	    }
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points to this instance, so a newer
		// chooser's reference is kept.
		if (instance == this) instance = null;
		super.onDestroy();
	}

	public void loadAds(){
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.adslyout);

        // The banner area is hidden when there is no connectivity manager, no active network, or
        // the active network is not connected.
        if (connectivityManager == null
        		|| connectivityManager.getActiveNetworkInfo() == null
        		|| !connectivityManager.getActiveNetworkInfo().isConnected()) {
        	rl.setVisibility(RelativeLayout.GONE);
    	}
        else{
        	rl.setVisibility(RelativeLayout.VISIBLE);
        	// A new AdView is created and added on each call; onCreate calls this once.
        	adView = new AdView(this);
        	adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        	adView.setAdSize(AdSize.g);
        	adView.setPadding(0,0 ,0,0);
        	rl.addView(adView);
        	adRequest = new AdRequest.Builder().build();
        	adView.loadAd(adRequest);  
        	
        }
		
		// Show the StartApp slider roughly 70% of the time
		Random rand = new Random();
		// nextInt(10) returns 0 to 9, and the values 0 to 6 show the slider.
		int n = rand.nextInt(10);
		if (n < 7) {
			StartAppAd.showSlider(this);
		}

	
	}

}
