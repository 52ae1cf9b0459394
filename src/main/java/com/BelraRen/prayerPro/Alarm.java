/*
 * Runs the prayer-time alarm screen: onCreate reads the prayer index from the "azankey" extra,
 * wakes the screen, plays an azan chosen from the stored preferences and builds a two-page
 * ViewPager holding the prayer time and a list of azkar. The pages are inflated lazily by
 * PrayerPagerAdapter, whose instantiateItem calls initPage to bind the text views and web view
 * that refreshPrayerTimes and the azkar buttons later write. When playback completes, on back from
 * the first page and in onDestroy, setSilenceMode may silence the ringer and schedule a
 * OneShotAlarm broadcast. setLanguage replaces the whole content view, so everything bound to
 * views is redone after it.
 */
package com.BelraRen.prayerPro;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.BelraRen.prayerPro.audio.MusicPlayer;
import com.BelraRen.prayerPro.data.AzkarRepository;
import com.BelraRen.prayerPro.data.Zekr;
import com.BelraRen.prayerPro.calculation.PrayerCalculator;
import com.BelraRen.prayerPro.services.OneShotAlarm;
import com.BelraRen.prayerPro.settings.PrayerPreferences;
import com.awofxlybv.afemtstki79418.AdListener;
import com.awofxlybv.afemtstki79418.AdView;
import com.awofxlybv.afemtstki79418.MA;
import com.startapp.android.publish.StartAppAd;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class Alarm extends Activity implements OnClickListener {

	/**
	 * Index into prayerTimes taken from the launching intent; 0 selects the Fajr recording and
	 * text, 2 to 5 the other prayers, and any other value leaves the time and name texts unset.
	 */
	private int prayerIndex;
	ImageButton btnPrayers, btnAzkar;
	SeekBar volumeBar;
	AudioManager audioManager;
	private ViewPager pager;
	/**
	 * Decimal hours from PrayerCalculator.computeAllTimes; slots 0, 2, 3, 4 and 5 are shown as
	 * Fajr, Zuhr, Asr, Maghrib and Isha, and getCurrentPrayerIndex wraps back to 0 after slot 5.
	 */
	double[] prayerTimes;
	WakeLock wakeLock;
	
	MA adManager;

	private PagerAdapter pagerAdapter;
	WebView webView;
	RelativeLayout relFajr, relZuhr, relAsr, relMaghrib, relIsha;
	TextView txtTime, txtPrayerName, txtLocation;
	LayoutInflater inflater;
	Animation skiesAnim, mosqueAnim;
	Zekr[] zekrs;
	ImageView mosqueImage;
	ImageView backgroundImage;
	ImageButton nextButton, prevButton;
	/**
	 * Position of the zekr shown on the azkar page; the next and prev buttons keep it within 0 to
	 * zekrs.length - 1.
	 */
	int zekrIndex = 0;
	/**
	 * Built in initPage for page 1 and reused by both navigation buttons, so they must not run
	 * before that page has been instantiated.
	 */
	String htmlHead, htmlFoot;
	NotificationManager notificationManager;
	PrayerPreferences prefs;
	PrayerCalculator prayerCalc;
	private String logTag = "Main";
	private StartAppAd startAppAd = new StartAppAd(this);
	private AdView adView;
	/**
	 * Only created when azan alerts are off; onDestroy clears its pending finish so the delayed
	 * callback cannot run on a destroyed activity.
	 */
	private Handler handler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content view is set, which happens later
		// inside setLanguage.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.rail_in_from_left,
				R.anim.rail_out_to_right);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time rather than only keeping it
		// on; the lock is acquired near the end of onCreate.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
				"My wakelook");
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Lets the alarm screen appear over the lock screen and stay lit while it is shown.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		double density = this.getResources().getDisplayMetrics().density;
		Log.d("Alarm", "<o> <o> <o> <o> density = " + density + " "+getResources().getString(R.string.dinsity));
		
		prefs = new PrayerPreferences(this);
		adManager = new MA(this, null, true);
		adManager.call360Ad(this, 0, false, null);
		

		
		// A missing extra falls back to 0, which is treated as Fajr.
		prayerIndex = getIntent().getIntExtra("azankey", 0);
		Log.d("TAG2", "index="+prayerIndex);
		
			if (prefs.isAllertAzan()) {
				// Azan method 0 plays the full azan: Fajr always uses its own recording, and the
				// other prayers use sound 0 to 2 from resources or, for any other sound value, the
				// file path the user picked.
				if (prefs.getAzanMethod() == 0) {
					Log.d("oneShotAlarm", "pp.getAzanSound() "
							+ prefs.getAzanSound());
					if (prayerIndex != 0) {
						// in case of Azaan
						adManager.callSmartWallAd();
						if (prefs.getAzanSound() == 0) {
							MusicPlayer.playResource(this, R.raw.mecca, false);
						} else if (prefs.getAzanSound() == 1) {
							MusicPlayer.playResource(this, R.raw.madina, false);
						} else if (prefs.getAzanSound() == 2) {
							MusicPlayer.playResource(this, R.raw.aqsa, false);
						} else {
							MusicPlayer.playUri(this, prefs.getAzanSoundPath());
						}
					} else {
						// In case of Fajr Azan
						MusicPlayer.playResource(this, R.raw.fagr_azan, false);
					}
				} else if (prefs.getAzanMethod() == 1) {
					// Method 1 uses the second set of recordings; any sound value other than 0 or
					// 1 falls through to aqsa2.
					if (prefs.getAzanSound() == 0) {
						MusicPlayer.playResource(this, R.raw.mecca2, false);
					} else if (prefs.getAzanSound() == 1) {
						MusicPlayer.playResource(this, R.raw.madina2, false);
					} else {
						MusicPlayer.playResource(this, R.raw.aqsa2, false);
					}
				} else {
					// Any method other than 0 or 1 plays the same single resource whatever sound
					// is selected.
					MusicPlayer.playResource(this, R.raw.grs, false);
				}
				// Registered after playback has started; when the sound ends it drops the wake
				// lock if the 8-second timeout has not already done so, silences the ringer unless
				// the silent setting is 2, and closes the screen.
				MusicPlayer
						.setOnCompletionListener(new OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer player) {
								if (wakeLock.isHeld()) {
									wakeLock.release();
								}
								if (prefs.getSilentDuringPrayer() != 2) {

									setSilenceMode(true);
								}
								finish();
							}
						});
			} else {
				// With azan alerts off nothing plays, and the screen closes itself after 40
				// seconds, unless it is destroyed first.
				handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();

					}
				}, 40000);
			

		}

		// setLanguage calls setContentView, so it has to run before the views are bound and the
		// pager is configured.
		setLanguage(prefs.getLanguage());
		bindViews();
		loadAnimations();
		setClickListeners();
		setPage(0);
		setPageChangeListener();
		// The timeout releases the lock by itself after 8000 ms even if playback never completes.
		wakeLock.acquire(8000);
		Random r = new Random();
		// nextInt(10) returns 0 to 9, so values 0 to 4 give the slider about half of the time.
		if(r.nextInt(10)<5)
		{
			StartAppAd.showSlider(this);
		}

	}

	// Silences the ringer and schedules a broadcast to OneShotAlarm after 30 or 15 minutes.
	protected void setSilenceMode(boolean silent) {
		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		AlarmManager alarmManager = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);
		if (silent) {
			Log.d("Alarm", "NORMAL ----- > SILENCE");
			// Skips the write when the ringer is already silent.
			if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
				audioManager
						.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			}
			Log.d("Alarm", "SILENCE----TIMER----->NORMAL");
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// Silent setting 0 gives 30 minutes and any other value 15; callers skip this method
			// entirely for setting 2. Called at 12:10 with setting 0, the broadcast is set for
			// 12:40.
			calendar.add(Calendar.MINUTE,
					prefs.getSilentDuringPrayer() == 0 ? 30 : 15);
			Intent alarmIntent = new Intent(Alarm.this, OneShotAlarm.class)
					.putExtra("key1", 999);
			// The same intent, request code 50 and flags 0 yield an equal PendingIntent on each
			// call, so AlarmManager.set replaces the earlier alarm instead of adding another when
			// this runs from completion, back and onDestroy.
			alarmManager
					.set(AlarmManager.RTC_WAKEUP,
							calendar.getTimeInMillis(),
							PendingIntent.getBroadcast(Alarm.this, 50,
									alarmIntent, 0));
		} else {

			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}
	}

	private void bindViews() {
		btnPrayers = (ImageButton) findViewById(R.id.btnPrayers);
		btnAzkar = (ImageButton) findViewById(R.id.btnAzkar);
		backgroundImage = (ImageView) findViewById(R.id.imgback);
		mosqueImage = (ImageView) findViewById(R.id.imgMosque);

		pager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new PrayerPagerAdapter();
		pager.setAdapter(pagerAdapter);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		final int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Hardware volume keys then change the same music stream that the seek bar writes, keeping
		// both in range 0 to max.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		volumeBar = (SeekBar) findViewById(R.id.progressBar1);
		volumeBar.setMax(max);
		volumeBar.setProgress(currentVolume);
		// The listener is attached after the initial setProgress, so loading the current volume
		// does not write it back to the stream.
		volumeBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						Log.d("Alarm", "set alarm to" + progress);
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
								progress, 0);

					}
				});
	}

	/**
	 * Called by the pager adapter each time a page view is inflated; position 0 binds the prayer
	 * texts and refreshes the times, position 1 builds the azkar HTML and its navigation.
	 */
	public void initPage(int position, View containerView) {
		if (position == 0) {
			txtPrayerName = (TextView) containerView
					.findViewById(R.id.txtPrayerName);
			txtTime = (TextView) containerView.findViewById(R.id.txtTime);
			txtLocation = (TextView) containerView
					.findViewById(R.id.txtLocation);
			
			// These rows are looked up in the activity, not in containerView, so they resolve only
			// once the page has been added to the pager.
			relFajr = (RelativeLayout) findViewById(R.id.relfagr);
			relZuhr = (RelativeLayout) findViewById(R.id.relzhr);
			relAsr = (RelativeLayout) findViewById(R.id.relasr);
			relMaghrib = (RelativeLayout) findViewById(R.id.rlmaghreb);
			relIsha = (RelativeLayout) findViewById(R.id.rlesha);
			refreshPrayerTimes();
		} else if (position == 1) {
			webView = (WebView) findViewById(R.id.txtAzkarContent);
			String fontName = getFontFileName(prefs.getFontType());
			// Font size setting 0 gives 20px, 1 gives 30px and 2 gives 40px; the virtue text under
			// #sand is 5px smaller.
			int fontSize = 10 + ((prefs.getFontSize() + 1) * 10);
			htmlHead = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;"
					+ "src: url(\"file:///android_asset/fonts/"
					+ fontName
					+ "\")}" // end of @font-face section
					+ "body { margin:5,2,2,2;"
					+ "font-family: MyFont;font-size: "
					+ fontSize
					+ "px;text-align: justify; "
					+ "color:white;direction:rtl;}"// end body tag
					+ "#repeatNo{color:yellow;}"
					+ "#sand{font-size: "
					+ (fontSize - 5) + "px;}"
					+ "</style></head><body>";
			htmlFoot = "</body></html>";
			webView = (WebView) findViewById(R.id.txtAzkarContent);
			nextButton = (ImageButton) findViewById(R.id.next);
			prevButton = (ImageButton) findViewById(R.id.prev);
			// Type 1 is the only azkar set this screen loads; the list must hold at least one
			// entry because zekrs[0] is read directly below.
			loadZekrs(1);
			
			adView = (AdView) findViewById(R.id.myAdView);
			adView.setVisibility(View.VISIBLE);
			 
			 // A transparent background lets the animated sky and mosque images show through the
			 // text.
			 webView.setBackgroundColor(Color.TRANSPARENT);
			String content = "<p>" + zekrs[0].content + "</p>"
					+ "<p id=\"repeatNo\" >"
					+ getResources().getString(R.string.repeatation)
					+ zekrs[0].repeatCount + "</p>" + "<br><br>"
					+ "<p id=\"sand\" >" + zekrs[0].virtue + "</p>";
			String html = htmlHead + content + htmlFoot;
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

			nextButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// At the last zekr the click does nothing, so the index never passes the array
					// end.
					if (zekrIndex < zekrs.length - 1) {
						zekrIndex++;
						String content = "<p>" + zekrs[zekrIndex].content
								+ "</p><b id=\"repeatNo\" >"
								+ getResources().getString(R.string.repeatation)
								+ zekrs[zekrIndex].repeatCount + "</b><br>"
								+ "<p id=\"sand\" >" + zekrs[zekrIndex].virtue
								+ "</p>";

						String html = htmlHead + content + htmlFoot;
						webView.loadDataWithBaseURL(null, html, "text/html",
								"UTF-8", null);
						Log.d("tag2", "zekr=" + zekrIndex);
					}
				}
			});

			prevButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// At the first zekr the click does nothing, so the index never drops below
					// zero.
					if (zekrIndex > 0) {
						zekrIndex--;
						String content = "<p>" + zekrs[zekrIndex].content
								+ "</p><b id=\"repeatNo\" >"
								+ getResources().getString(R.string.repeatation)
								+ zekrs[zekrIndex].repeatCount + "</b><br>"
								+ "<p id=\"sand\" >" + zekrs[zekrIndex].virtue
								+ "</p>";

						String html = htmlHead + content + htmlFoot;
						webView.loadDataWithBaseURL(null, html, "text/html",
								"UTF-8", null);
					}
				}
			});
		} 
		
	}

	private void loadZekrs(int type) {
		Log.d(logTag, "Read azkar");
		AzkarRepository azkarRepository = new AzkarRepository(
				getApplicationContext());
		// Replaces the whole array each time it is called; both initPage and setLanguage call it.
		zekrs = azkarRepository.loadAzkarByType(type);
	}

	public String getFontFileName(int fontType) {
		String fontFileName = "ae_AlMothnna_bold.ttf";
		// Any font type other than 1 or 2 keeps the default file.
		switch (fontType) {
		case 0:
			fontFileName = "ae_AlMothnna_bold.ttf";
			break;
		case 1:
			fontFileName = "mohammad.ttf";
			break;
		case 2:
			fontFileName = "SC_DUBAI.ttf";
			break;

		}
		return fontFileName;
	}

	private void setClickListeners() {
		btnPrayers.setOnClickListener(this);
		btnAzkar.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		Log.d("Main", "onResume");
		super.onResume();
		startAppAd.onResume();
		// A language change flagged elsewhere is applied once and the flag cleared, so later
		// resumes skip the view rebuild.
		if (prefs.isLangChanged()) {
			setLanguage(prefs.getLanguage());
			prefs.setLangChanged(false);
			Log.d("MAIN", "language changed ... ops");
		}else Log.d("MAIN", "no language change");
		// Times and background are recomputed on every resume, so a screen left open across a
		// prayer boundary shows current values.
		refreshPrayerTimes();
		updateBackground();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		startAppAd.onPause();
	}
	@Override
	protected void onStop() {
		Log.d("tag2","onStop");
		
		super.onStop();
		
	}
	
	@Override
	public void onBackPressed() {
		int currentPos = pager.getCurrentItem();
		if (currentPos == 0) {
			// The completion listener is cleared before stopping so stopping playback does not
			// trigger its finish and silence logic a second time.
			if (prefs.isAllertAzan()) {
				MusicPlayer.setOnCompletionListener(null);
				MusicPlayer.stopPlayback(this);
			}

			finish();
			super.onBackPressed();
			// Runs after finish; the silence step still executes because finish only schedules the
			// activity's end.
			if (prefs.getSilentDuringPrayer() != 2) {

				setSilenceMode(true);
			}
		} else {
			// On the azkar page back returns to the prayer page instead of leaving the screen.
			pager.setCurrentItem(pager.getCurrentItem() - 1);
			setPageChangeListener();
		}
	}
	
	@Override
	protected void onDestroy() {
		Log.d("Main", "onDestroy");
		
		// Called on every destroy, including after the completion listener or back press already
		// did it; the rescheduled alarm replaces the earlier one.
		if (prefs.getSilentDuringPrayer() != 2) {

			setSilenceMode(true);
		}


		// Notification id 0 replaces any earlier notification from showNotification rather than
		// stacking them.
		showNotification("Prayer Pro", getString(R.string.do3aaAfterAzan));
		if (handler != null) handler.removeCallbacksAndMessages(null);
		
		super.onDestroy();
	}
	
	public void setLanguage(int langCode) {
		Log.d("main", "<<<<<<RESET APP LANG>>>>>>");
		String languageToLoad = null;
		
		// Only codes 0 to 4 set a language; any other code leaves languageToLoad null, so callers
		// must pass a value in that range.
		switch (langCode) {
		case 0: {
			languageToLoad = "ar";
			break;
		}
		case 1: {
			languageToLoad = "en";
			break;
		}
		case 2: {
			languageToLoad = "ms";
			break;
		}
		case 3: {
			languageToLoad = "in";
			break;
		}
		case 4: {
			languageToLoad = "tr";
			break;
		}
		}
		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		Configuration config = getBaseContext().getResources().getConfiguration();
		config.locale = locale;
		// Updating the base context configuration makes the following setContentView inflate
		// strings for the new locale.
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
	    // Replacing the content view discards the old views, so every binding, listener and the
	    // azkar list are set up again below.
	    setContentView(R.layout.main_alarm);
	    bindViews();
		setClickListeners();
		setPage(0);
		setPageChangeListener();
		loadZekrs(1);
		
	}

	public void refreshPrayerTimes() {
		Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based, so 1 is added; daylight saving is passed as 1 when on
		// and 0 when off.
		prayerCalc = new PrayerCalculator(
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.YEAR), prefs.getLat(),
				prefs.getLongitude(), prefs.getTimeZone(),
				prefs.getMazhab(), prefs.getCalcMethod(),
				!prefs.isDls() ? 0 : 1, prefs.getPrayerOffsets());
		prayerTimes = prayerCalc.computeAllTimes();

		// When page 0 has not been instantiated yet, its text views are still null and the update
		// throws; the error is logged and the times are applied when initPage runs.
		try {
			updatePrayerTimesView();
		} catch (Exception ex) {
			Log.d(logTag, "<><> ERROR PRAYER VIEWS STILL NOT LOADED"
					+ ex.toString());
		}
	}

	private void updatePrayerTimesView() {

		Log.d(logTag, "updateDailyPrayerTimesView_start");
		int fajrHour = 0;
		int fajrMin = 0;
		int zuhrHour = 0;
		int zuhrMin = 0;
		int asrHour = 0;
		int asrMin = 0;
		int maghrebHour = 0;
		int maghrebMin = 0;
		int eshaHour = 0;
		int eshaMin = 0;
		// ==============================================================
		// Fajr time ====================================================
		// ==============================================================

		if ((int) prayerTimes[0] <= 12) {
			fajrHour = (int) prayerTimes[0];
			fajrMin = (int) ((prayerTimes[0] - fajrHour) * 60);
		} else {
			fajrHour = (int) prayerTimes[0] - 12;
			fajrMin = (int) ((prayerTimes[0] - fajrHour - 12) * 60);
		}
		String m = String.valueOf(fajrMin);
		String h = String.valueOf(fajrHour);
		if (fajrMin < 10)
			m = "0" + fajrMin;
		if (fajrHour < 10)
			h = "0" + fajrHour;
		String fajrTime = "" + h + ":" + m;

		// ==============================================================
		// Zuhr time ====================================================
		// ==============================================================

		if ((int) prayerTimes[2] <= 12) {
			zuhrHour = (int) prayerTimes[2];
			zuhrMin = (int) ((prayerTimes[2] - zuhrHour) * 60);
		} else {
			zuhrHour = (int) prayerTimes[2] - 12;
			zuhrMin = (int) ((prayerTimes[2] - zuhrHour - 12) * 60);
		}
		m = String.valueOf(zuhrMin);
		h = String.valueOf(zuhrHour);
		if (zuhrMin < 10)
			m = "0" + zuhrMin;
		if (zuhrHour < 10)
			h = "0" + zuhrHour;
		String zuhrTime = "" + h + ":" + m;

		//
		// ==============================================================
		// Asr time
		// ==============================================================

		if ((int) prayerTimes[3] <= 12) {
			asrHour = (int) prayerTimes[3];
			asrMin = (int) ((prayerTimes[3] - asrHour) * 60);
		} else {
			asrHour = (int) prayerTimes[3] - 12;
			asrMin = (int) ((prayerTimes[3] - asrHour - 12) * 60);
		}
		m = String.valueOf(asrMin);
		h = String.valueOf(asrHour);
		if (asrMin < 10)
			m = "0" + asrMin;
		if (asrHour < 10)
			h = "0" + asrHour;
		String asrTime = "" + h + ":" + m;
		//
		// ==============================================================
		// Magrib time
		// ==============================================================

		if ((int) prayerTimes[4] <= 12) {
			maghrebHour = (int) prayerTimes[4];
			maghrebMin = (int) ((prayerTimes[4] - maghrebHour) * 60);
		} else {
			maghrebHour = (int) prayerTimes[4] - 12;
			maghrebMin = (int) ((prayerTimes[4] - maghrebHour - 12) * 60);
		}
		m = String.valueOf(maghrebMin);
		h = String.valueOf(maghrebHour);
		if (maghrebMin < 10)
			m = "0" + maghrebMin;
		if (maghrebHour < 10)
			h = "0" + maghrebHour;
		String maghrebTime = "" + h + ":" + m;

		//
		// ==============================================================
		// Esha time
		// ==============================================================

		if ((int) prayerTimes[5] <= 12) {
			eshaHour = (int) prayerTimes[5];
			eshaMin = (int) ((prayerTimes[5] - eshaHour) * 60);
		} else {
			eshaHour = (int) prayerTimes[5] - 12;
			eshaMin = (int) ((prayerTimes[5] - eshaHour - 12) * 60);
		}

		m = String.valueOf(eshaMin);
		h = String.valueOf(eshaHour);
		if (eshaMin < 10)
			m = "0" + eshaMin;
		if (eshaHour < 10)
			h = "0" + eshaHour;
		String eshaTime = "" + h + ":" + m;
		
		// Slot 1 is never displayed here, and any index outside 0, 2, 3, 4 and 5 leaves the
		// previous text in place.
		switch (prayerIndex) {
		case 0:
			txtTime.setText(fajrTime);
			txtPrayerName.setText(getResources().getText(R.string.salah_fagr));
			break;
		case 2:
			txtTime.setText(zuhrTime);
			txtPrayerName.setText(getResources().getText(R.string.salah_Dohr));
			break;
		case 3:
			txtTime.setText(asrTime);
			txtPrayerName.setText(getResources().getText(R.string.salah_asr));
			break;
		case 4:
			txtTime.setText(maghrebTime);
			txtPrayerName.setText(getResources().getText(R.string.salah_magh));
			break;
		case 5:
			txtTime.setText(eshaTime);
			txtPrayerName.setText(getResources().getText(R.string.salah_isha));
			break;
		}

		//
		// ==============================================================
		// Location Name
		// ==============================================================

		Typeface tfEng = Typeface.createFromAsset(getAssets(),
				"fonts/Espacio.ttf");
		Typeface tfAr = Typeface.createFromAsset(getAssets(),
				"fonts/KacstTitle.ttf");
		// English names use size 33 in bold; whenever the Arabic name is shown it switches to the
		// Arabic font at size 20.
		txtLocation.setTextSize(33);
		// Arabic language prefers the Arabic city name and falls back to the English name when it
		// is null; other languages prefer the English name and fall back to the Arabic one.
		if (prefs.getLanguage() == 0) {
			// if language is arabic
			if (prefs.getArCityName() != null) {
				txtLocation.setText(prefs.getArCityName());
				txtLocation.setTypeface(tfAr);
				txtLocation.setTextSize(20);
			} else {
				txtLocation.setText(prefs.getCityName());
				txtLocation.setTypeface(tfEng, Typeface.BOLD);
			}
		} else {
			txtLocation.setTypeface(tfEng, Typeface.BOLD);
			if (prefs.getCityName() == null) {
				txtLocation.setText(prefs.getArCityName());
				txtLocation.setTypeface(tfAr);
				txtLocation.setTextSize(20);
			} else {
				txtLocation.setText(prefs.getCityName());
				txtLocation.setTypeface(tfEng, Typeface.BOLD);
			}
		}

		Log.d(logTag, "updateDailyPrayerTimesView_End");

	}

	// Index of the first prayer time not yet passed in the current hour, wrapping to 0.
	private int getCurrentPrayerIndex() {
		int hour = new Date().getHours();
		int ret = 0;
		int i;

		// If every time lies before the current hour, ret stays 0 and the result points at Fajr.
		for (i = 0; i < prayerTimes.length; i++) {
			if ((int) prayerTimes[i] >= hour) {
				ret = i;
				break;
			}
		}
		int mins = new Date().getMinutes();

		// Only a time in the current hour is checked by minutes: with prayerTimes[2] = 12.5 at
		// 12:40, 30 - 40 < 0 moves ret to 3; moving past slot 5 wraps to 0.
		if ((hour == (int) prayerTimes[ret])) {
			if ((((prayerTimes[ret] - (int) prayerTimes[ret]) * 60) - mins) < 0) {
				ret++;
				if (ret == 6) {
					ret = 0;
				}
			}
		}
		return ret;
	}

	private void setPage(int index) {
		// Smooth-scrolls to the page, then registers the page listener again.
		pager.setCurrentItem(index, true);
		setPageChangeListener();
	}

	private void setPageChangeListener() {
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The selected page's tab area gets the dark translucent background and the other
				// becomes transparent.
				switch (position) {
				case 0:
					findViewById(R.id.rlPrayers)
							.setBackgroundResource(android.R.drawable.screen_background_dark_transparent);

					findViewById(R.id.rlAzkar)
							.setBackgroundResource(android.R.color.transparent);
					break;
				case 1:
					findViewById(R.id.rlPrayers)
							.setBackgroundResource(android.R.color.transparent);
					findViewById(R.id.rlAzkar)
							.setBackgroundResource(android.R.drawable.screen_background_dark_transparent);
					break;
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnPrayers) {
			setPage(0);
			// The volume bar is shown only with the prayer page and hidden on the azkar page.
			volumeBar.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.btnAzkar) {
			setPage(1);
			volumeBar.setVisibility(View.INVISIBLE);
		}
	}

	private void loadAnimations() {
		// Must run before onResume, since updateBackground starts these animations on every
		// resume.
		skiesAnim = AnimationUtils.loadAnimation(this, R.anim.skies_slow);
		mosqueAnim = AnimationUtils.loadAnimation(this, R.anim.mosque_slow);
	}

	private void updateBackground() {

		// Slots 1 and 2 share the same images; an index outside 0 to 5 keeps the previous images.
		switch (getCurrentPrayerIndex()) {
		case 0: {
			backgroundImage.setImageResource(R.drawable.p1);
			mosqueImage.setImageResource(R.drawable.mos1);
			break;
		}

		case 2:
		case 1: {
			backgroundImage.setImageResource(R.drawable.p2);
			mosqueImage.setImageResource(R.drawable.mos2);
			break;
		}
		case 3: {
			backgroundImage.setImageResource(R.drawable.p3);
			mosqueImage.setImageResource(R.drawable.mos3);
			break;
		}
		case 4: {
			backgroundImage.setImageResource(R.drawable.p4);
			mosqueImage.setImageResource(R.drawable.mos4);
			break;
		}
		case 5: {
			backgroundImage.setImageResource(R.drawable.p5);
			mosqueImage.setImageResource(R.drawable.mos5);
			break;
		}
		}
		backgroundImage.startAnimation(skiesAnim);
		mosqueImage.startAnimation(mosqueAnim);
	}

	@Override
	public void finish() {

		// The call after super.finish sits in a try block so an exception there is only printed
		// and the exit transition is still applied.
		super.finish();
		try {

			adManager.showCachedAd(Alarm.this, AdListener.AdType.smartwall);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The exit animation reverses the entry transition set in onCreate.
		overridePendingTransition(R.anim.rail_in_from_right,
				R.anim.rail_out_to_left);

	}
	public void showNotification(String title, String message) {
		Notification notification = new Notification(R.drawable.ic_launcher,
				"Prayer Pro", System.currentTimeMillis());
		// Tapping the notification opens Main, and FLAG_AUTO_CANCEL removes it after the tap.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				this, 0, new Intent(this, Main.class), 0);
		notification.setLatestEventInfo(this, title, message, pendingIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notificationManager.notify(0, notification);
	}

	private class PrayerPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity is the match
			// test.
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			int resId = 0;
			if (inflater == null) {
				inflater = (LayoutInflater) container.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			// Only positions 0 and 1 exist, matching getCount; the inflated layout is then filled
			// by initPage.
			switch (position) {
			case 0:
				resId = R.layout.main_prayers_2;
				break;
			case 1:
				resId = R.layout.main_azkar;
				break;
			}

			View view = inflater.inflate(resId, null);

			((ViewPager) container).addView(view, 0);

			initPage(position, view);

			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager keeps no adapter state across recreation; pages are
			// rebuilt from preferences.
			return null;
		}

		@Override
		public int getCount() {
			return 2;
		}

	}

}
