/*
 * Shows the continents from CityRepository as a sorted, fast-scrolling list and opens
 * CountriesChoser for the tapped continent. A language preference of 0 selects Arabic names; any
 * other value selects English. The continents array is sorted in place, so a row position indexes
 * the same element when clicked. An image button opens LocationActivity, Back opens Settings, and
 * a StartApp slider is shown on each create.
 */
package com.BelraRen.prayerPro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.BelraRen.prayerPro.data.Continent;
import com.BelraRen.prayerPro.data.CityRepository;
import com.BelraRen.prayerPro.Util.indexedList.IndexableArrayAdapter;
import com.BelraRen.prayerPro.settings.PrayerPreferences;
import com.startapp.android.publish.StartAppAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class ContinentsChoser extends Activity {
	
	/**
	 * Set to the latest instance in onCreate.
	 */
	static ContinentsChoser instance;
	PrayerPreferences prefs;
	private ArrayList<String> continentNames;
	private ConnectivityManager connectivityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_continents_choser);
		
		
		prefs = new PrayerPreferences(this);
		instance = this;
		
		StartAppAd.showSlider(this);
		
		this.connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		CityRepository repository = new CityRepository(ContinentsChoser.this);
		// Declared final because the item click listener reads it after sorting.
		final Continent[] continents = repository.getContinents();
		if (prefs.getLanguage() == 0) {
			
			// String.compareTo orders by UTF-16 code units, so the sort is case-sensitive.
			Arrays.sort(continents, new Comparator() {
		        @Override
		        public int compare(Object object1, Object object2) {
		            return compareByArabic(((Continent)object1),((Continent)object2));
		        }
		        public int compareByArabic(Continent c,Continent c1) {
		            return c.arabicName.compareTo(c1.arabicName);
		        }
		    });
		    
		    continentNames = new ArrayList<String>();
		    for(int i=0;i<continents.length;i++){
		    	continentNames.add(continents[i].arabicName);
		    }
		    } else {
	
		    	Arrays.sort(continents, new Comparator() {
		    		@Override
		    		public int compare(Object object1, Object object2) {
		    			return compareByEnglish(((Continent)object1),((Continent)object2));
		    		}

		    		public int compareByEnglish(Continent c, Continent c1) {
		    			return c.englishName.compareTo(c1.englishName);
		    		}
		    	});
		    	continentNames = new ArrayList<String>();
		    	for(int i=0;i<continents.length;i++){
		    		continentNames.add(continents[i].englishName);
		    	}
		    }
		
		ImageButton locationSettingsBtn = 
				(ImageButton) findViewById(R.id.imageButton1);
		locationSettingsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(ContinentsChoser.this, LocationActivity.class);
		            startActivity(intent);
			}
		});
		
		ListView listView = (ListView) findViewById(R.id.listviewContinents);
	    // The index is built from continentNames, which already follows the sorted continents
	    // order.
	    ArrayAdapter<String> adp = new IndexableArrayAdapter(this, R.layout.list_item, continentNames);
	    listView.setFastScrollEnabled(true);
		listView.setAdapter(adp);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
					Intent intent = new Intent(ContinentsChoser.this, CountriesChoser.class);
		    		// Passes only the continent code, under the extra key "continent_code";
		    		// country details come later through CitiesChooser's extras.
		    		intent.putExtra("continent_code", continents[position].code);
		    		startActivity(intent);
				
			}
	      });
		
		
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
	public void onBackPressed() {
		// Starts Settings before super.onBackPressed finishes this activity, so Back leads to
		// Settings rather than the previous screen.
		final Intent intent = new Intent(this, Settings.class);
        startActivity(intent);
	
		super.onBackPressed();
	}
	

}
