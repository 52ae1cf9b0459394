/*
 * Full-screen settings screen that loads PrayerPreferences into spinners and toggles in onCreate
 * and writes them back in saveSettings on every onPause. Most stored values are spinner positions,
 * so reading and writing stay symmetric. Saving can also switch the app locale, then asks both
 * widget services to refresh and starts PrayerCalculationService. Choosing item 3 of the sound
 * spinner opens an audio chooser, and onActivityResult stores the picked URI. A network-dependent
 * banner is rebuilt on each onResume, and a wall ad is requested at creation.
 */
package com.BelraRen.prayerPro;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.BelraRen.prayerPro.services.PrayerCalculationService;
import com.BelraRen.prayerPro.settings.PrayerPreferences;
import com.BelraRen.prayerPro.widgets.AllWidgetProvider4x1;
import com.BelraRen.prayerPro.widgets.AllWidgetService;
import com.BelraRen.prayerPro.widgets.RemaingWidgetProvider4x1;
import com.BelraRen.prayerPro.widgets.RemaingWidgetService;
import com.awofxlybv.afemtstki79418.AdListener;
import com.awofxlybv.afemtstki79418.MA;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.Locale;

public class Settings extends Activity implements View.OnClickListener, AdListener {

	Button changeCityButton;
	Button adjustTimeButton;
	Spinner madhabSpinner;
	Spinner azanSilentSpinner;
	Spinner languageSpinner;
	Spinner calculationMethodSpinner;
	Spinner azanSoundSpinner;
	Spinner azanMethodSpinner;
	MA smartWallAd;

	static Settings instance;

	Spinner qyamAlertTimeSpinner;
	Spinner fridayAlertsSpinner;
	Spinner shrooqAlertTimeSpinner;

	Spinner dateSpinner;
	ToggleButton dlsToggle;
	ToggleButton azanAlertToggle;
	ToggleButton qyamAlertToggle;
	ToggleButton gom3aToggle;

	Spinner fontTypeSpinner;
	Spinner fontSizeSpinner;

	PrayerPreferences prayerPreferences;

	/**
	 * Set by a touch on the sound spinner and cleared once the chooser opens. Only a user-driven
	 * choice of item 3 opens the picker; the setSelection calls in onCreate do not.
	 */
	boolean soundPickRequested = false;
	int pendingIndex = 0;

	private ConnectivityManager connectivityManager;
	private AdView adView;
	AdListener.MraidAdListener mraidListener;

	/**
	 * Constructed with the activity as a field initializer, before onCreate runs. The activity
	 * forwards its onResume and onPause to it.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//full screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				     WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Static reference to the latest instance. It is replaced on each onCreate and cleared
		// when that instance is destroyed.
		instance = this;
		StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);
		setContentView(R.layout.settings_2);

		prayerPreferences = new PrayerPreferences(Settings.this);
		connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		// findViews must run before bindListeners and before every setSelection and setChecked
		// below, since they all use the fields it assigns.
		findViews();
		bindListeners();
		
		// These callbacks only log the loading, loaded and error events; the rest are empty.
		mraidListener = new AdListener.MraidAdListener() {
			
			@Override
			public void onAdLoadingListener() {
				Log.d("tag2", "adShowed");
			}
			
			@Override
			public void onAdLoadedListener() {
				Log.d("tag2", "adLoaded");
			}
			
			@Override
			public void onAdExpandedListner() {
				
			}
			
			@Override
			public void onAdClickListener() {
				
			}
			
			@Override
			public void onErrorListener(String adError) {
				Log.d("tag2", "adError=" + adError);
			}
			
			@Override
			public void onCloseListener() {
				
			}
			
			@Override
			public void noAdAvailableListener() {
				
			}
		};
		
		

		// Language 0 prefers the Arabic city name and falls back to cityName when it is null.
		// Other languages prefer cityName and fall back to the Arabic name. When both are null the
		// button text is set to null.
		if (prayerPreferences.getLanguage() == 0) {
			if (prayerPreferences.getArCityName() != null)
				changeCityButton.setText(prayerPreferences.getArCityName());
			else
				changeCityButton.setText(prayerPreferences.getCityName());
		} else {
			if (prayerPreferences.getCityName() == null)
				changeCityButton.setText(prayerPreferences.getArCityName());
			else
				changeCityButton.setText(prayerPreferences.getCityName());
		}

		HijriDateList hijriDateList = new HijriDateList(Settings.this);

		//set spinner positions
		madhabSpinner.setSelection(prayerPreferences.getMazhab());
		azanSilentSpinner.setSelection(prayerPreferences
						       .getSilentDuringPrayer());

		languageSpinner.setSelection(prayerPreferences.getLanguage());

		qyamAlertTimeSpinner.setSelection(prayerPreferences
							  .getQyamtanbiehTime());
		fridayAlertsSpinner.setSelection(prayerPreferences
							 .getGom3aTabkeer());
		shrooqAlertTimeSpinner.setSelection(prayerPreferences
							    .getShrooqAlertTime());
		calculationMethodSpinner.setSelection(prayerPreferences
							      .getCalcMethod());
		// Month names come from HijriDateList. The stored position is applied only after the
		// adapter is set, since a spinner without an adapter has nothing to select.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
			this, android.R.layout.simple_spinner_item,
			hijriDateList.buildMonthNames());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		dateSpinner.setAdapter(adapter);
		dateSpinner.setSelection(prayerPreferences.getPosition());

		// Mode 1 renders each entry in its own font file. Mode 2 (font sizes) sizes each entry by
		// its numeric text.
		FontAdapter fontAdapter = new FontAdapter(this,
							  R.layout.spinner_item, getResources().getStringArray(R.array.Application_font_types), 1);
		fontAdapter
		.setDropDownViewResource(R.layout.spinner_dropdown_item);
		fontTypeSpinner.setAdapter(fontAdapter);
		fontTypeSpinner.setSelection(prayerPreferences.getFontType());

		FontAdapter fontSizeAdapter = new FontAdapter(this,
								  R.layout.spinner_item, getResources().getStringArray(R.array.Application_font_sizes), 2);
		fontSizeAdapter
		.setDropDownViewResource(R.layout.spinner_dropdown_item);
		fontSizeSpinner.setAdapter(fontSizeAdapter);
		fontSizeSpinner.setSelection(prayerPreferences.getFontSize());

		dlsToggle.setChecked(prayerPreferences.isDls());
		azanAlertToggle.setChecked(prayerPreferences.isAllertAzan());
		qyamAlertToggle.setChecked(prayerPreferences.isQyamtanbieh());
		gom3aToggle.setChecked(prayerPreferences.isGom3aAlert());

		new AzanSoundAdapter(this,
							  R.layout.spinner_item, getResources().getStringArray(R.array.AzanSounds));
		// Returning false lets the spinner still handle the touch and open normally; the flag only
		// records that the next selection came from the user.
		azanSoundSpinner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				soundPickRequested = true;
				return false;
			}
		});
		azanSoundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
						   View view, int position, long id) {

				// Example: restoring a stored sound of 3 in onCreate leaves the flag false, so no
				// chooser opens. Tapping and then choosing item 3 opens it with request code 1.
				// Clearing the flag stops later selections from reopening it until the next touch.
				if (position == 3 && soundPickRequested) {
					Intent intent = new Intent();
					intent.setType("audio/mp3");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent,
										"Open Audio (mp3) file"), 1);
					soundPickRequested = false;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Applies the same check to the current position, so an item-3 selection after a
				// touch also opens the chooser through this path.
				if (azanSoundSpinner.getSelectedItemPosition() == 3 && soundPickRequested) {
					Intent intent = new Intent();
					intent.setType("audio/mp3");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent,
										"Open Audio (mp3) file"), 1);
					soundPickRequested = false;
				}

			}

		});
		// Called after the listener is registered, but the flag is still false, so restoring the
		// saved sound opens no chooser.
		azanSoundSpinner.setSelection(prayerPreferences.getAzanSound());
		azanMethodSpinner.setSelection(prayerPreferences.getAzanMethod());
		smartWallAd = new MA(this, null, false);
		smartWallAd.callSmartWallAd();
		
	}

	private void bindListeners() {
		changeCityButton.setOnClickListener(this);
	}

	private void findViews() {

		changeCityButton = (Button) findViewById(R.id.btnChangeCity);
		madhabSpinner = (Spinner) findViewById(R.id.spnMazhab);
		azanSilentSpinner = (Spinner) findViewById(R.id.spnAzanSilent);
		languageSpinner = (Spinner) findViewById(R.id.spnLang);
		calculationMethodSpinner = (Spinner) findViewById(R.id.spnCalculationMethods);
		azanSoundSpinner = (Spinner) findViewById(R.id.spnAzanSound);
		azanMethodSpinner = (Spinner) findViewById(R.id.spnAzanMethod);
		qyamAlertTimeSpinner = (Spinner) findViewById(R.id.spnQyamAlertTime);
		fridayAlertsSpinner = (Spinner) findViewById(R.id.spnFridayAlerts);
		shrooqAlertTimeSpinner = (Spinner) findViewById(R.id.spnShrooqAlertTime);
		
		dateSpinner = (Spinner) findViewById(R.id.spnDate);
		dlsToggle = (ToggleButton) findViewById(R.id.tglDLS);
		azanAlertToggle = (ToggleButton) findViewById(R.id.tglAllertForAzan);
		qyamAlertToggle = (ToggleButton) findViewById(R.id.tglAlertForQyam);
		gom3aToggle = (ToggleButton) findViewById(R.id.tglGom3a);
		fontTypeSpinner = (Spinner) findViewById(R.id.spnFontType);
		fontSizeSpinner = (Spinner) findViewById(R.id.spnFontSize);
		adjustTimeButton = (Button) findViewById(R.id.btnAdjustTime);

		// Opens the per-prayer offset list directly; onPause saves the current settings as this
		// activity leaves the foreground.
		adjustTimeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Settings.this,
							   PrayerTimesList.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		Log.d("Settings", "onResume");
		// Run on every resume, so connectivity changes while the screen was away decide whether
		// the banner shows.
		refreshAdBanner();
		super.onResume();
		startAppAd.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 1 is handled here. The URI is kept as text, and a null URI is stored
		// as the string "null" by the concatenation.
		if (resultCode == RESULT_OK) {
			// Get the Uri of the selected file
			if (requestCode == 1) {
				Uri uri = data.getData();
				prayerPreferences.setAzanSoundPath(uri + "");
				Log.d("tag2", "azanSound=" + prayerPreferences.getAzanSoundPath());
			}
		}
	}

	@Override
	protected void onPause() {
		Log.d("Settings", "onPause");
		// Saving on each pause also covers leaving for the city chooser, the offset list or the
		// audio picker, so their results start from the current selections.
		saveSettings();
		startAppAd.onPause();
		super.onPause();

	}

	@Override
	protected void onStop() {
		Log.d("Settings", "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points here. An older instance destroyed
		// after a newer onCreate therefore does not wipe the newer one.
		if (instance == this) instance = null;
		if (adView != null) adView.destroy();
		super.onDestroy();
	}

	public void saveSettings() {

		Log.d("Settings", "Saving");
		// Writes through a new PrayerPreferences object rather than the field, reading every value
		// straight from the widgets.
		final PrayerPreferences prayerPreferences = new PrayerPreferences(
			this);
		prayerPreferences.setPosition(dateSpinner.getSelectedItemPosition());

		prayerPreferences.setMazhab(madhabSpinner.getSelectedItemPosition());
		prayerPreferences.setCalcMethod(calculationMethodSpinner
						.getSelectedItemPosition());
		prayerPreferences
		.setAzanSound(azanSoundSpinner.getSelectedItemPosition());
		prayerPreferences
		.setAzanMethod(azanMethodSpinner.getSelectedItemPosition());
		prayerPreferences.setQyamtanbiehTime(qyamAlertTimeSpinner
						     .getSelectedItemPosition());
		prayerPreferences.setGom3aTabkeer(fridayAlertsSpinner
						  .getSelectedItemPosition());
		prayerPreferences.setShrooqAlertTime(shrooqAlertTimeSpinner
							 .getSelectedItemPosition());
		prayerPreferences.setSilentDuringPrayer(azanSilentSpinner
							.getSelectedItemPosition());
		prayerPreferences.setDls(dlsToggle.isChecked());

		prayerPreferences.setAllertAzan(azanAlertToggle.isChecked());
		prayerPreferences.setQyamtanbieh(qyamAlertToggle.isChecked());
		prayerPreferences.setGom3aAlert(gom3aToggle.isChecked());

		prayerPreferences.setFontType(fontTypeSpinner
					      .getSelectedItemPosition());

		prayerPreferences.setFontSize(fontSizeSpinner
					      .getSelectedItemPosition());
		// The old language is read before anything overwrites it, which is how a change is
		// detected. Stored 0 with spinner 1 sets langChanged true, stores 1 and picks "en".
		int language = prayerPreferences.getLanguage();

		int langAfterSaving = languageSpinner.getSelectedItemPosition();
		if (language == langAfterSaving) {
			prayerPreferences.setLangChanged(false);

		} else {
			prayerPreferences.setLangChanged(true);
			prayerPreferences.setLanguage(langAfterSaving);
			// Positions 0 to 4 map to ar, en, ms, in and tr. Any other position keeps the "ar"
			// default.
			String localeString = "ar";

			if (langAfterSaving == 1) {
				localeString = "en";
			}

			else if (langAfterSaving == 0) {
				localeString = "ar";

			}else if (langAfterSaving==2){
				localeString = "ms";
			}
			else if (langAfterSaving==3){
				localeString = "in";
			}
			else if (langAfterSaving==4){
				localeString = "tr";
			}

			// Changes the JVM default locale and the base context's resource configuration, which
			// affects strings loaded afterwards. Views already on screen are not re-inflated here.
			Locale locale = new Locale(localeString);
			Locale.setDefault(locale);
			Configuration config = getBaseContext().getResources().getConfiguration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(
				config,
				getBaseContext().getResources().getDisplayMetrics());

		}
		// Runs only after every preference is written, so the widget services and
		// PrayerCalculationService see the new values.
		updateWidgets();
		Intent intent = new Intent(this, PrayerCalculationService.class);
		startService(intent);
	}

	/**
	 * Collects the ids of placed widgets for each of the two providers and sends them to the
	 * matching service in EXTRA_APPWIDGET_IDS. With no widgets placed, an empty array is sent and
	 * the service is still started.
	 */
	public void updateWidgets() {
		ComponentName allWidget = new ComponentName(getApplicationContext(),
							AllWidgetProvider4x1.class);

		int[] ids = AppWidgetManager.getInstance(getApplicationContext())
			.getAppWidgetIds(allWidget);
		Intent updateIntent = new Intent(this, AllWidgetService.class);
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		startService(updateIntent);
		ComponentName nextPrayer = new ComponentName(getApplicationContext(),
							     RemaingWidgetProvider4x1.class);

		int[] nextPrayerIds = AppWidgetManager.getInstance(
			getApplicationContext()).getAppWidgetIds(nextPrayer);
		Intent updateNextIntent = new Intent(this,
							 RemaingWidgetService.class);
		updateNextIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
					      nextPrayerIds);
		startService(updateNextIntent);
	}

	/**
	 * The banner shows only when an active network is connected; otherwise the container is set to
	 * GONE. Each connected call replaces the AdView in the layout with a new one.
	 */
	public void refreshAdBanner() {
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.adslyout);
		// A null result from getActiveNetworkInfo means no active network, which hides the banner.
		if (connectivityManager != null
				&& connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isConnected()) {
			relativeLayout.setVisibility(View.VISIBLE);
			// The previous banner is removed and destroyed before a new one is added, keeping at
			// most one AdView in the container.
			if (adView != null) {
				relativeLayout.removeView(adView);
				adView.destroy();
			}
			adView = new AdView(this);

			adView.setAdUnitId("YOUR_AD_UNIT_ID");

			adView.setAdSize(AdSize.g);
			adView.setPadding(0, 0, 0, 0);
			relativeLayout.addView(adView);


			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);


		} else {
			relativeLayout.setVisibility(View.GONE);

		}

	}

	@Override
	public void onBackPressed() {

		// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing Main in the task and
		// brings Main forward. super.onBackPressed then finishes this screen, and its onPause
		// saves the settings.
		Intent intent = new Intent(this, PrayerCalculationService.class);
		startService(intent);
		startActivity(new Intent(this, Main.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		super.onBackPressed();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The city button, registered in bindListeners, opens ContinentsChoser to pick a new
		// location.
		if (id == R.id.btnChangeCity) {

			Intent intent = new Intent(this, ContinentsChoser.class);
			startActivity(intent);

		} else if (id == R.id.btnAdjustTime) {
			Intent intent = new Intent(this, PrayerTimesList.class);
			startActivity(intent);
			Log.d("tag2", "onclick");
		}


	}

	@Override
	public void noAdAvailableListener() {
	}

	/**
	 * The smartwall type is always shown, whatever type is passed in. Exceptions are printed and
	 * swallowed.
	 */
	@Override
	public void onAdCached(AdType adType) {
		try {
			smartWallAd.showCachedAd(this, AdType.smartwall);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAdError(String error) {

	}

	@Override
	public void onSDKIntegrationError(String error) {

	}

	@Override
	public void onSmartWallAdClosed() {

	}

	@Override
	public void onSmartWallAdShowing() {

	}

	/**
	 * Closed rows come straight from ArrayAdapter. Drop-down rows at position 3 get a click
	 * handler that opens the audio chooser with request code 2.
	 */
	private class AzanSoundAdapter extends ArrayAdapter {
		String[] items;

		public AzanSoundAdapter(Context context, int resource, String[] items) {
			super(context, resource, items);
			this.items = items;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) super.getView(position, convertView, parent);

			return view;
		}

		@Override
		public View getDropDownView(final int position, View convertView,
						    ViewGroup parent) {
			TextView view = (TextView) super.getView(position, convertView, parent);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (position == 3) {
						Intent intent = new Intent();
						intent.setType("audio/mp3");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(Intent.createChooser(intent,
											"Open Audio (mp3) file"), 2);
					}
				}
			});

			return view;
		}

	}

	/**
	 * mode selects the styling: 1 sets a typeface per entry, and any other value parses the entry
	 * as a text size.
	 */
	private class FontAdapter extends ArrayAdapter {
		String[] items;
		int mode;

		public FontAdapter(Context context, int resource, String[] items, int mode) {
			super(context, resource, items);
			this.items = items;
			this.mode = mode;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) super.getView(position, convertView, parent);
			if (mode == 1) {
				// The font is loaded from assets/fonts on every call, including each time a row is
				// rebuilt.
				Typeface typeface = Typeface.createFromAsset(Settings.this.getAssets(), "fonts/"
							    + getFontFileName(position));
				view.setTypeface(typeface);
			} else {
				// The entry text must be an integer: "18" gives 18 sp, and non-numeric text throws
				// NumberFormatException.
				view.setTextSize(Integer.parseInt(items[position]));
			}
			view.setText(items[position]);
			return view;
		}

		@Override
		public View getDropDownView(final int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) super.getDropDownView(position, convertView, parent);
			if (mode == 1) {
				Typeface typeface = Typeface.createFromAsset(Settings.this.getAssets(), "fonts/"
							    + getFontFileName(position));
				view.setTypeface(typeface);
			} else {
				view.setTextSize(Integer.parseInt(items[position]));
			}
			view.setText(items[position]);
			return view;
		}

		/**
		 * Positions 0 to 2 name their font files. Any other position falls back to the position-0
		 * file.
		 */
		public String getFontFileName(int position) {
			String path = "ae_AlMothnna_bold.ttf";
			switch (position) {
				case 0: {
					path = "ae_AlMothnna_bold.ttf";
					break;
				}
				case 1: {
					path = "mohammad.ttf";
					break;
				}
				case 2: {
					path = "SC_DUBAI.ttf";
					break;
				}

				default:
					break;
			}
			return path;
		}

	}

}
