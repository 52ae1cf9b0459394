/*
 * Drives the app's main screen, a three-page swiper with the day's prayer times and a live
 * countdown to the next prayer, a qibla compass, and azkar texts rendered as HTML.
 * computePrayerTimes fills prayerTimes (decimal hours, Fajr to Isha) and qiblaAngle from the
 * stored preferences. The time labels, the countdown, the highlighted row, the mosque artwork and
 * the compass all read those two fields, so they must be computed before any of these run. A
 * one-second timer posts to a main-thread handler that refreshes the countdown, while onResume
 * rebuilds the layout in the chosen language, recomputes the times, and either shows bundled
 * mosque artwork or fetches a nearby mosque photo from Flickr on a background thread. The back key
 * on the first page may show a rating prompt, open a store page or show an ad on its way out.
 */
package com.BelraRen.prayerPro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.BelraRen.prayerPro.data.AzkarRepository;
import com.BelraRen.prayerPro.data.Zekr;
import com.BelraRen.prayerPro.calculation.PrayerCalculator;
import com.BelraRen.prayerPro.calculation.QiblaCalculator;
import com.BelraRen.prayerPro.services.PrayerCalculationService;
import com.BelraRen.prayerPro.settings.PrayerPreferences;
import com.awofxlybv.afemtstki79418.AdListener;
import com.awofxlybv.afemtstki79418.MA;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends Activity implements OnClickListener,AdListener{
	private String tag = "Main";
	PrayerPreferences prefs;
	TextView nextHoursText,nextMinutesText,nextSecondsText;
	ImageButton prayersButton;
	ImageButton qiblaButton;
	ImageButton azkarButton;
	ImageButton settingsButton;
	ImageButton aboutButton;
	
	ImageView nextPrayerImage;
	ImageView mosqueImage;
	ImageView backImage;
	ImageView backKberaImage;
	
	TextView fajrText;
	TextView shrooqText;
	TextView dhuhrText;
	TextView asrText;
	TextView maghribText;
	TextView ishaText;
	TextView locationText;
	TextView dateText;
	WebView azkarWebView;
	TextView qiblaText;
	
	RelativeLayout qiblaContainer;
	RelativeLayout fajrLayout;
	RelativeLayout shrooqLayout;
	RelativeLayout zuhrLayout;
	RelativeLayout asrLayout;
	RelativeLayout maghribLayout;
	RelativeLayout ishaLayout;
	
	Handler handler;
	private Timer clockTimer;
	/**
	 * Decimal hours in 24-hour form, read at indices 0 Fajr, 1 Shrooq, 2 Dhuhr, 3 Asr, 4 Maghrib,
	 * 5 Isha; 13.75 means 13:45. computePrayerTimes replaces the whole array.
	 */
	double[] prayerTimes;
	Animation mosqueAnimation;
	Animation skiesAnimation;
	Zekr[] azkarList;
	/**
	 * Position of the shown zekr within azkarList; loadAzkar resets it to 0 and the next and
	 * previous buttons keep it between 0 and length - 1.
	 */
	int zekrIndex = 0;
	ImageButton morningAzkarButton,eveningAzkarButton,prayerAzkarButton,nextZekrButton,prevZekrButton;
	
	/**
	 * Configration on the popup dialog
	 * */
	CountryDialog dlg;
	
	/**
	 * Read only by onBackPressed, where a value of 1 swallows one back press and is reset to 0.
	 */
	int pendingPageBack;
	/**
	 * Seek-bar progress minus 50, shared between the bar listener and the Save button of whichever
	 * offset dialog is open.
	 */
	int alarmOffset;
	
	/**
	 * Qibla bearing from QiblaCalculator for the stored coordinates; the compass listener draws it
	 * and prints it with two decimals.
	 */
	double qiblaAngle;
	
	/**
	 * Cached by MainPagerAdapter on its first page inflation and reused for later pages.
	 */
	LayoutInflater inflater;
	
	/**
	 * Sensors
	 * */
    private Sensor orientationSensor;
    /**
     * Static, and fetched again in onResume; orientationSensor stays null on devices without an
     * orientation sensor, and every register and unregister call checks for that.
     */
    private static SensorManager sensorManager;
    private MyCompassView compassView;

	PrayerCalculator calculator;

	/**
	 * Page wrapper built in setupPage for page 2 from the chosen font and sizes; every azkar
	 * button reuses it, so it must exist before those buttons are wired.
	 */
	String htmlHead,htmlFoot;
	int fontSize;
	String fontFile;
	private ConnectivityManager cnm;
	/**
	 * Written by the background thread in loadFlickrPhoto while it reads and parses the search
	 * result.
	 */
	String flickrResponse;
	URL photoUrl;
	String flickrUrl;
	String photoId;
	String photoSecret;
	String photoServer;
	String photoFarm;
	/**
	 * Last decoded photo; reset to null at the start of each load.
	 */
	Bitmap mosqueBitmap;
	
	private ViewPager pager;
	private PagerAdapter pagerAdapter;
	
	MA adManager;
	OptinListener optinListener;
	static Main instance;
	MraidAdListener mraidListener;

	
	/**
	 * Order matters here: the window feature and full-screen flags go before any setContentView,
	 * the language is applied before the main layout is inflated, and the timer starts only after
	 * the views are found.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android accepts requestWindowFeature only before content is set, and setLanguage below
		// already calls setContentView, so these two lines must stay first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
	    instance = this;
	    
		// prefs must exist first, since setLanguage and every later step read it.
		prefs = new PrayerPreferences(this);

		//set the language
		setLanguage(prefs.getLanguage());		//0:ar 1:en
		
		/**
		 * Sensors
		 * */
		cnm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    // getDefaultSensor returns null when the device has no orientation sensor; the pager
	    // listener then shows a toast instead of registering.
	    sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	    orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	    
	    // Receives the outcome of the opt-in prompt: acceptance is stored with setOptd, refusal
	    // shows a dialog that cannot be cancelled and whose OK closes the activity.
	    optinListener = new OptinListener() {

			@Override
			public void showingDialog() {
			}
			
			@Override
			public void optinResult(boolean optinIn) {
				if(optinIn)
				{
					prefs.setOptd(true);	
				}
				else
				{
					Toast.makeText(Main.this, "You have to accepte the EULA.", Toast.LENGTH_SHORT).show();
					AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
					builder.setMessage(getResources().getString(R.string.txt_AIR_OPT_IN))
					       .setCancelable(false)
					       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   
					        	   finish();
					           }
					       });
					AlertDialog alert = builder.create();	
					alert.show();
				}
				
			}	
		};

		// setLanguage has already inflated this layout once; inflating it again replaces every
		// view, so the views are looked up and wired again right after.
		setContentView(R.layout.main);
		findMainViews();
		setTabListeners();
		loadAnimations();
		// The country popup is shown from onWindowFocusChanged on first launch; its OK button
		// reports back through onClick.
		dlg = new CountryDialog(this);

		
		showPage(0);
		setPageChangeListener();
		
		
		
		//this will fired once per second and will call the updateNextPrayer method
		handler = new Handler() 
		{ 
            // Created on the main thread, so handleMessage runs there and may touch views even
            // though the timer fires on its own thread.
            @Override 
            public void handleMessage(Message msg) 
            {
            	updateNextPrayer(); 
            } 
		};
		  // Fires at once and then every 1000 ms on the timer's background thread; each tick only
		  // posts a message, so the countdown refreshes once a second on the main thread until
		  // onDestroy cancels the timer.
		  clockTimer = new Timer();
		  clockTimer.schedule(new TimerTask() {@Override
		  public void run() { 
			  Message msg = handler.obtainMessage();
			  msg.obj = true;
		     handler.sendMessage(msg);
		  }}, new Date(), 1000);


		  // The ad call is skipped on the very first launch, while the country popup is still due.
		  if(!prefs.isFirstOpen()){
			  
			 if(adManager==null){
				 adManager = new MA(this, this, true); 
			 }
				 adManager.callSmartWallAd();
			 
		  }		  
		  
		  // Started on each creation; the offset dialog starts it again after an offset changes.
		  startService(new Intent(this, PrayerCalculationService.class));
		  	
		  MA.setOptinListener(optinListener);
		  
	    }
	
	    
	    /**
	     * The ad listener callbacks below are empty, so ad events change nothing on this screen.
	     */
	    @Override
		public void onAdCached(AdType adtype) {
		}
		
		@Override
		public void noAdAvailableListener() {
		}

		@Override
		public void onAdError(String err) {
		}

		@Override
		public void onSDKIntegrationError(String err) {
		}

		@Override
		public void onSmartWallAdClosed() {
		}

		@Override
		public void onSmartWallAdShowing() {
		}
		
		
	
	/**
	 * Maps the stored font choice to an asset under fonts/: 0 and any unknown value give the bold
	 * default, 1 and 2 the other two files.
	 */
	public String fontFileName(int id)
	{
		String fontFile = "ae_AlMothnna_bold.ttf";
		switch (id) {
		case 0:
			fontFile = "ae_AlMothnna_bold.ttf";
			break;
			
		case 1:
			fontFile = "mohammad.ttf";
			break;
			
		case 2:
			fontFile = "SC_DUBAI.ttf";
			break;
		}
		
		return fontFile;
	}

	/**
	 * Shows the bundled sky and mosque pair for the next prayer and hides the photo view; Shrooq
	 * and Dhuhr share the second pair. Needs prayerTimes, since currentPrayerIndex reads it.
	 */
	private void updateMosqueImages() {
		backImage.setVisibility(View.INVISIBLE);
		mosqueImage.setVisibility(View.VISIBLE);
		backKberaImage.setVisibility(View.VISIBLE);
	    
		switch (currentPrayerIndex()) {
			case 0:
				backKberaImage.setImageResource(R.drawable.p1);
				mosqueImage.setImageResource(R.drawable.mos1);
					break;
			case 1:
			case 2:
				backKberaImage.setImageResource(R.drawable.p2);
				mosqueImage.setImageResource(R.drawable.mos2);
				break;			
			case 3:
				backKberaImage.setImageResource(R.drawable.p3);
				mosqueImage.setImageResource(R.drawable.mos3);
				break;			
			case 4:
				backKberaImage.setImageResource(R.drawable.p4);
				mosqueImage.setImageResource(R.drawable.mos4);
				break;			
			case 5:
				backKberaImage.setImageResource(R.drawable.p5);
				mosqueImage.setImageResource(R.drawable.mos5);
				break;
			}
		
		// Restarting both animations on each call keeps the artwork moving after a photo load has
		// cleared them.
		backKberaImage.startAnimation(skiesAnimation);
		mosqueImage.startAnimation(mosqueAnimation);
	}

	
	/**
	 * Looks up the views of the main layout that sit outside the pages; it must run again after
	 * every setContentView, since old references point to a discarded view tree.
	 */
	private void findMainViews() {
		/**
		 * Bottom bar buttons
		 * */
		aboutButton = (ImageButton) findViewById(R.id.btnAbout);
		azkarButton = (ImageButton) findViewById(R.id.btnAzkar);
		prayersButton = (ImageButton) findViewById(R.id.btnPrayers);
		qiblaButton = (ImageButton) findViewById(R.id.btnQiubla);
		settingsButton = (ImageButton) findViewById(R.id.btnSettings);
		
		/**
		 * Backgrounds
		 * */
		backImage = (ImageView) findViewById(R.id.imgback);
		backKberaImage = (ImageView) findViewById(R.id.imgback_kbera);
		mosqueImage = (ImageView) findViewById(R.id.imgMosque);
		
		/**
		 * Swiping
		 * */
		pager = (ViewPager)findViewById(R.id.pager);
        // A fresh adapter makes the pager inflate its pages again, and each inflation calls
        // setupPage.
        pagerAdapter = new MainPagerAdapter();
        pager.setAdapter(pagerAdapter);
	}

	 /**
	  * Binds the views of one freshly inflated page: 0 prayer times, 1 compass, 2 azkar. Views
	  * found through the activity's findViewById are reachable only because instantiateItem adds v
	  * to the pager before calling here.
	  */
	 public void setupPage(int page, View v){
	        if(page==0){

			nextHoursText = (TextView) v.findViewById(R.id.txtnexttime_hours);
			nextMinutesText = (TextView) v.findViewById(R.id.txtnexttime_minutes);
			nextSecondsText = (TextView) v.findViewById(R.id.txtnexttime_seconds);
			
			nextPrayerImage = (ImageView) v.findViewById(R.id.imgnextprayer);
			fajrText = (TextView) findViewById(R.id.txtFagr);
			dhuhrText = (TextView) findViewById(R.id.txtDohr);
			asrText = (TextView) findViewById(R.id.txtAsr);
			maghribText = (TextView) findViewById(R.id.txtMagh);
			ishaText = (TextView) findViewById(R.id.txtEsha);
			shrooqText = (TextView) findViewById(R.id.txtShrooq);
			
			locationText = (TextView)v.findViewById(R.id.txtLocation1);
			dateText = (TextView)v.findViewById(R.id.txtDate);
			
			fajrLayout = (RelativeLayout) findViewById(R.id.relfagr);
			shrooqLayout = (RelativeLayout) findViewById(R.id.relShrooq);
			zuhrLayout = (RelativeLayout) findViewById(R.id.relzhr);
			asrLayout = (RelativeLayout) findViewById(R.id.relasr);
			maghribLayout = (RelativeLayout) findViewById(R.id.rlmaghreb);
			ishaLayout = (RelativeLayout) findViewById(R.id.rlesha);
			
        	// Espacio is used for Latin city names in bold, KacstTitle for Arabic names and the
        	// date.
        	Typeface yosefFont = Typeface.createFromAsset(getAssets() , "fonts/Espacio.ttf");
        	Typeface nishkaFont = Typeface.createFromAsset(getAssets() , "fonts/KacstTitle.ttf");
        	
        	// The default size; it drops to 20 whenever the Arabic city name is shown.
        	locationText.setTextSize(33);

        	
        	// The date label shows the month name at the stored position; a position outside the
        	// list makes get throw IndexOutOfBoundsException.
        	HijriDateList list = new HijriDateList(this);        	
        	//get location
        	if(prefs.getLanguage()==0)
        	{
        		dateText.setText(list.buildMonthNames().get(prefs.getPosition()).toString());
        		dateText.setTypeface(nishkaFont);
        		
        		// In Arabic (language 0) the stored Arabic city name wins and the city name is the
        		// fallback; other languages prefer the city name and fall back to the Arabic one.
        		if(prefs.getArCityName()!= null)
            	{
            		locationText.setText(prefs.getArCityName());
            		locationText.setTypeface(nishkaFont);
            		locationText.setTextSize(20);
            	}
            	else
            	{
            		locationText.setText(prefs.getCityName());
            		locationText.setTypeface(yosefFont, Typeface.BOLD);
            	}
        		
        		
        	}
        	else
        	{
        		dateText.setText(list.buildMonthNames().get(prefs.getPosition()).toString());
	        	locationText.setTypeface(yosefFont, Typeface.BOLD);
	        	
	        	if(prefs.getCityName()==null)
            	{
            		locationText.setText(prefs.getArCityName());
            		locationText.setTypeface(nishkaFont);
            		locationText.setTextSize(20);
            	}
            	else
            	{
            		locationText.setText(prefs.getCityName());
            		locationText.setTypeface(yosefFont, Typeface.BOLD);
            	}
	        	
        	}
        	
			
			
			// Each row opens the offset dialog for its prayer, indexed the same way as
			// prayerTimes.
			fajrLayout.setOnClickListener(createTabClickListener(0));
			shrooqLayout.setOnClickListener(createTabClickListener(1));
			zuhrLayout.setOnClickListener(createTabClickListener(2));
			asrLayout.setOnClickListener(createTabClickListener(3));
			maghribLayout.setOnClickListener(createTabClickListener(4));
			ishaLayout.setOnClickListener(createTabClickListener(5));
			
	        // Both the prayer page and the compass page call loadAds, and each call adds one more
	        // banner to the shared container.
	        loadAds();
			// Reads prayerTimes, which must already hold values from computePrayerTimes.
			updatePrayerTimeTexts();
			
	        }
	        else if(page==1){
	        	qiblaContainer = (RelativeLayout) v.findViewById(R.id.rlQiblaContainer);
	        	qiblaText = (TextView) v.findViewById(R.id.Qibla_no);
	        	// A compass view is created on each inflation; it receives angles from
	        	// sensorListener, which is registered only while this page is selected.
	        	compassView = new MyCompassView(this);
	        	qiblaContainer.addView(compassView);
	        	
	        	loadAds();
	        }
	        else if(page==2){
	        fontFile = fontFileName(prefs.getFontType());
			// Stored size 0 gives 20px, 1 gives 30px and 2 gives 40px; the virtue text below is
			// 5px smaller, at 15, 25 or 35.
			fontSize = (prefs.getFontSize()+1)*10+10;
			int sandFontSize = fontSize-5;
			
			 // The @font-face rule points into the asset folder for the chosen font; the text is
			 // white, justified and right-to-left, the repeat count yellow, and the #sand block
			 // uses the smaller size.
			 htmlHead = "<html><head><style type=\"text/css\">"
			+ "@font-face {" + "font-family: MyFont;" + "src: url(\"file:///android_asset/fonts/"+fontFile+"\")"+ "}"
			+ "body {" 
			+ "font-family: MyFont;"
			+ "font-size: "+fontSize+"px;"
			+ "text-align: justify; "
			+ "color:white;"
			+ "direction:rtl;"
			+ "}"
			+ "#repeatNo{"
			+ "color:yellow;"
			+ "}"+"#sand{"
			+ "font-size: "+sandFontSize+"px;"
			+ "}"
			+ "</style></head><body>";
			 htmlFoot = "</body></html>";
			
			/**
			 * Azkar Section
			 * */
			azkarWebView = (WebView)findViewById(R.id.txtAzkarContent);
			findViewById(R.id.zekrType).setVisibility(View.VISIBLE);
			morningAzkarButton = (ImageButton) findViewById(R.id.azkarAlsaba7);
			eveningAzkarButton = (ImageButton) findViewById(R.id.azkarAlmasa2);
			prayerAzkarButton = (ImageButton) findViewById(R.id.azkarAlsalah);
			nextZekrButton = (ImageButton) findViewById(R.id.next);
			prevZekrButton = (ImageButton) findViewById(R.id.prev);
			// Type 1 is the list the prayer-azkar button also loads; index 0 is read just below,
			// so an empty list would throw here.
			loadAzkar(1);
			
			Log.d("tag2",  "font=url(\"file:///android_asset/fonts/"+fontFile+"\")");
			// The WebView is transparent over the page background.
			azkarWebView.setBackgroundColor(Color.TRANSPARENT);
			
			// Each zekr shows its text, the localized repeat label with its count, and its virtue;
			// the buttons later use a tighter variant with <b> and a single <br>.
			String content = "<p>"+azkarList[0].content+"</p>"
			+ "<p id=\"repeatNo\" >"+getResources().getString(R.string.repeatation)+azkarList[0].repeatCount+"</p>"
			+ "<br><br>"
			+ "<p id=\"sand\" >"+azkarList[0].virtue+"</p>";
			
			String html = htmlHead + content + htmlFoot;
			
			// The page is loaded from the string itself with no base URL, as UTF-8 HTML.
			azkarWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			setupAzkarButtons();
			
	        }

	    }
	 
	 /**
	  * Builds the click handler for one prayer row; id follows the prayerTimes indices and picks
	  * which stored offset the dialog edits and saves.
	  */
	 private OnClickListener createTabClickListener(final int id){
		 
		 return new OnClickListener() {
				public void onClick(View v) {
					// Popup for adjusting the time offset of a prayer
					final Dialog dialog = new Dialog(Main.this);

					dialog.setContentView(R.layout.custom_dialog);
					dialog.setTitle(getResources().getString(R.string.dlg_3_title));

					// set up seek bar for the time offset
					final TextView offsetText = (TextView) dialog
							.findViewById(R.id.txtTime);
					final SeekBar bar = (SeekBar) dialog
							.findViewById(R.id.seekBarTime);

					Button saveButton = (Button) dialog.findViewById(R.id.btnSave);
					Button cancelButton = (Button) dialog
							.findViewById(R.id.btnCancel);
					// The listener is attached before the bar moves to the stored offset, so that
					// move fills the label and alarmOffset through onProgressChanged.
					dialog.show();

					bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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
									// Progress 50 means no offset; progress 35 gives -15 and
									// progress 62 gives +12.
									alarmOffset = progress - 50;
									offsetText.setText(progress - 50 + "");
								}
							});
					// The bar opens at the prayer's stored offset, so Save untouched keeps it.
					alarmOffset = prefs.getPrayerOffsets()[id];
					bar.setProgress(50 + alarmOffset);
					
					saveButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The saved value is the offset the dialog shows.
							switch(id)
							{
							// Ids 0 to 5 map to the setter of the matching prayer; any other id
							// stores nothing.
							case 0:
								prefs.setFajr(alarmOffset);
								break;
							case 1:
								prefs.setShrooq(alarmOffset);
								break;
							case 2:
								prefs.setZuhr(alarmOffset);
								break;
							case 3:
								prefs.setAsr(alarmOffset);
								break;
							case 4:
								prefs.setMaghrib(alarmOffset);
								break;
							case 5:
								prefs.setIsha(alarmOffset);
								break;
							}
							//dismiss the dialog
							dialog.dismiss();
							//update the UI
							computePrayerTimes();
							updatePrayerTimeTexts();
							
							// The times are recomputed with the new offset before the labels are
							// redrawn, and the calculation service is started again once the
							// offset is stored.
							Intent intent = new Intent(Main.this, PrayerCalculationService.class);
						    startService(intent);
						}
					});
					
					cancelButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				
				
			}
				};
				
	 }
	 
	 /**
	  * Wires the three list buttons and the arrows; each list button reloads its type, which
	  * resets zekrIndex, highlights itself, clears the other two and shows the first zekr.
	  */
	 private void setupAzkarButtons() {
		// Morning loads type 2, evening type 3 and the prayer button type 1.
		morningAzkarButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadAzkar(2);
				
				morningAzkarButton.setBackgroundResource(R.drawable.sabah_azkar_sel_4);
				eveningAzkarButton.setBackgroundResource(android.R.color.transparent);
				prayerAzkarButton.setBackgroundResource(android.R.color.transparent);
				
				String content = "<p>"+azkarList[0].content+"</p>"
				+ "<b id=\"repeatNo\" >"+getResources().getString(R.string.repeatation)+azkarList[0].repeatCount+"</b>"
				+ "<br>"
				+ "<p id=\"sand\" >"+azkarList[0].virtue+"</p>";
				
				String html = htmlHead + content + htmlFoot;
				
				azkarWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
				
			}
		});
		 
		 eveningAzkarButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadAzkar(3);
					
					morningAzkarButton.setBackgroundResource(android.R.color.transparent);
					eveningAzkarButton.setBackgroundResource(R.drawable.masaa_azkar_sel_4);
					prayerAzkarButton.setBackgroundResource(android.R.color.transparent);
					
					String content = "<p>"+azkarList[0].content+"</p>"
							+ "<b id=\"repeatNo\" >"+getResources().getString(R.string.repeatation)+azkarList[0].repeatCount+"</b>"
							+ "<br>"
							+ "<p id=\"sand\" >"+azkarList[0].virtue+"</p>";
							
							String html = htmlHead + content + htmlFoot;
							
							azkarWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
				}
			});
		 
		 prayerAzkarButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadAzkar(1);
					
					morningAzkarButton.setBackgroundResource(android.R.color.transparent);
					eveningAzkarButton.setBackgroundResource(android.R.color.transparent);
					prayerAzkarButton.setBackgroundResource(R.drawable.azkar_sel_4);
					
					String content = "<p>"+azkarList[0].content+"</p>"
					+ "<b id=\"repeatNo\" >"+getResources().getString(R.string.repeatation)+azkarList[0].repeatCount+"</b>"
					+ "<br>"
					+ "<p id=\"sand\" >"+azkarList[0].virtue+"</p>";
					
					String html = htmlHead + content + htmlFoot;
					
					azkarWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
				}
			});
		 
		 nextZekrButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stops at the last zekr; a click there changes nothing.
					if(zekrIndex<azkarList.length-1)
					{
						zekrIndex++;
						
						String content = "<p>"+azkarList[zekrIndex].content+"</p>"
								+ "<b id=\"repeatNo\" >"+getResources().getString(R.string.repeatation)+azkarList[zekrIndex].repeatCount+"</b>"
								+ "<br>"
								+ "<p id=\"sand\" >"+azkarList[zekrIndex].virtue+"</p>";
								
								String html = htmlHead + content + htmlFoot;
								
								azkarWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
						Log.d("tag2", "zekr="+zekrIndex);
					}
					
				}
			});
		 
		 prevZekrButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stops at the first zekr; a click there changes nothing.
					if(zekrIndex>0)
					{
						zekrIndex--;
						
						String content = "<p>"+azkarList[zekrIndex].content+"</p>"
								+ "<b id=\"repeatNo\" >"+getResources().getString(R.string.repeatation)+azkarList[zekrIndex].repeatCount+"</b>"
								+ "<br>"
								+ "<p id=\"sand\" >"+azkarList[zekrIndex].virtue+"</p>";
								
								String html = htmlHead + content + htmlFoot;
								
								azkarWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
					}
					
				}
			});
	}

	/**
	 * The five bottom-bar buttons route to onClick; this wiring is needed again after each
	 * setContentView.
	 */
	private void setTabListeners() {
		prayersButton.setOnClickListener(this);
		qiblaButton.setOnClickListener(this);
		azkarButton.setOnClickListener(this);
		aboutButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
	}

	/**
	 * Runs after onCreate and on every return from another screen such as Settings, so it
	 * reapplies the language, recomputes the times and reloads the background each time.
	 */
	@Override
	protected void onResume() {
		Log.d("Main", "onResume");
		  super.onResume();


	      sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		  orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);


		  // setLanguage rebuilds the whole layout, so the animations are reloaded and the pager is
		  // reset to page 0 after it.
		  setLanguage(prefs.getLanguage());		//0:ar 1:en
		  loadAnimations();
		  showPage(0); 
		  setPageChangeListener();
		  
		  // The flag is cleared once read, after the language has been applied a second time.
		  if (prefs.isLangChanged()) {
			  
			  setLanguage(prefs.getLanguage());
			  prefs.setLangChanged(false);
			  
			  Log.d("MAIN", "language changed ... ops");
		} else {
			
			Log.d("MAIN", "no language change");
			
		}
		  
		// updateMosqueImages reads prayerTimes through currentPrayerIndex, so the times are
		// computed first.
		computePrayerTimes();
		updateMosqueImages();
		
		
		/**
		 * Flickr API part
		 * */

		if(!isNetworkAvailable())
		{		
			mosqueImage.setVisibility(View.VISIBLE);
			backKberaImage.setVisibility(View.VISIBLE);
			updateMosqueImages();

		}
		else
		{
			// With a network the bundled artwork stays visible until a photo arrives, and stays if
			// none does.
			loadFlickrPhoto();
		}
		}
	

	/**
	 * Fetches one mosque photo near the stored coordinates on a new thread and hands the bitmap to
	 * a handler created here; the caller must be a thread with a Looper, the main thread here,
	 * which is where that handler then runs and changes the views.
	 */
	public void loadFlickrPhoto()
	{
		flickrResponse = null;
		// Asks the search API for a single photo tagged mosque near the stored latitude and
		// longitude, ordered by interestingness, as plain JSON without a callback wrapper.
		flickrUrl = "http://api.flickr.com/services/rest/?method=flickr.photos.search&per_page=1" +
				"&api_key=YOUR_FLICKR_API_KEY&format=json" +
				"&lat="+prefs.getLat()+"&lon="+prefs.getLongitude()+"" +
				"&tags=mosque&sort=interestingness-desc&nojsoncallback=1";

		mosqueBitmap = null;
		
		// A bitmap in msg.obj replaces the animated artwork with the photo; the animations are
		// cleared first so the hidden views stop animating.
		final Handler bitmaphandler = new Handler() { 
	           public void handleMessage(Message msg) { 
	        	   
	        	   if(msg.obj!=null)
	        	   {
	        		   backKberaImage.clearAnimation();
	    			   mosqueImage.clearAnimation();
	    			   
	        		   backImage.setVisibility(View.VISIBLE);
	        		   backImage.setImageBitmap((Bitmap)msg.obj);
	        		   
	        		   mosqueImage.setVisibility(View.GONE);
	        		   backKberaImage.setVisibility(View.GONE);
	        	   }
	        	   else{
	        		   
	        		   backImage.setVisibility(View.GONE);
	        		   mosqueImage.setVisibility(View.VISIBLE);
	        		   backKberaImage.setVisibility(View.VISIBLE);
	        		   updateMosqueImages();
	        	   }
	        	 
	        	  super.handleMessage(msg);
	           } 
	        };
	        
	        
	        Runnable runMe=  new Runnable() 
	        { 
	           public void run() 
	           { 
	        	   try {
	        		   
	        		   // Without a Wi-Fi or mobile connection the thread ends quietly and the
	        		   // bundled artwork stays.
	        		   if(!hasDataConnection())
	        		   {
	        			  
	        			   return;
	        		   }   
	
	        		   // fetching the file
	        			HttpClient client = new DefaultHttpClient();  
	        			// The request blocks, which is why this work runs off the main thread.
	        			HttpGet request = new HttpGet(flickrUrl);  
	        			HttpResponse response = client.execute(request);
	        			HttpEntity entity = response.getEntity();
	        			
	        			if (entity != null) {
	        			    InputStream instream = entity.getContent();
	        			    InputStreamReader inputStreamReader = new InputStreamReader(instream);
	        			    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
	        			    StringBuilder stringBuilder = new StringBuilder();

	        			    String line = null;
	        			    // Reads the whole body line by line into flickrResponse.
	        			    while ((line = bufferedReader.readLine()) != null) {
	        			        stringBuilder.append(line + "\n");
	        			    }
	        			    bufferedReader.close();
	        			    flickrResponse = stringBuilder.toString();
	        			}  
	        			client.getConnectionManager().shutdown();
	        			
	        			//take the first photo
	        		   JSONObject json = new JSONObject(flickrResponse);
	        		   // Only photos.photo[0] is used; an empty result makes getJSONObject(0)
	        		   // throw JSONException, caught below with the artwork left in place.
	        		   JSONObject firstPhoto = json.getJSONObject("photos").getJSONArray("photo").getJSONObject(0);
	        		   photoId = firstPhoto.getString("id");
	        		   photoSecret = firstPhoto.getString("secret");
	        		   photoServer = firstPhoto.getString("server");
	        		   photoFarm = firstPhoto.getString("farm");

	        			// fetching the photo jpg file from flickr
	        		   String phUrl = "http://farm"+photoFarm+".static.flickr.com/"+
	        				   			photoServer+"/"+
	        				   			photoId+"_"+photoSecret+"."+"jpg";
	        		   
					   // The image address is built from that photo's farm, server, id and secret,
					   // as a jpg.
					   photoUrl = new URL(phUrl);
					   
					   HttpURLConnection conn= (HttpURLConnection)photoUrl.openConnection();        
				        conn.setDoInput(true);
				        conn.connect();
				        InputStream is = conn.getInputStream();

				        // decodeStream returns null for data it cannot decode, and then no message
				        // is sent.
				        mosqueBitmap = BitmapFactory.decodeStream(is);
				        conn.disconnect();
				        
				        if(mosqueBitmap!=null)
				        {
				        	   Message msg = bitmaphandler.obtainMessage();
				        	   msg.obj = mosqueBitmap;
				        	   bitmaphandler.sendMessage(msg);     
				        }
	        	   } catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
	           } 
	        }; 
	        
	        // A plain thread with no reference kept; it ends after one attempt.
	        Thread t = new Thread(runMe);
	        t.start();
			}

	
	/**
	 * Checks only the active network, unlike hasDataConnection, which scans every Wi-Fi and mobile
	 * network.
	 */
	public boolean isNetworkAvailable() {  
	    ConnectivityManager connectivityManager   
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
	    if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null &&   
	            connectivityManager.getActiveNetworkInfo().isConnected())
	    {
	    	 Log.e("Network Testing", "***Available***");  
			    return true; 
		} 
	    Log.e("Network Testing", "***Not Available***");  
	    return false;  
	}  
	    
	/**
	 * Runs on each focus gain: on first launch the country popup is shown once, defaults are
	 * stored and the times refreshed; while the language was never chosen, ContinentsChoser is
	 * started unless the popup is showing.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d("Main", "onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);


		//check if the user did not choose his country yet
		if(hasFocus&&prefs.isFirstOpen())
		{
			Log.d("Main", "CASE 1");
			
			if(!dlg.isPopupShowing())
			{
				dlg.showPopup(1);
				// First-open is cleared at once, so the popup does not return on the next focus
				// change.
				prefs.setFirstOpen(false);
				prefs.setDefaults();
				// The times on screen were computed before the defaults existed.
				computePrayerTimes();
				updatePrayerTimeTexts();
			}
		}
		
		//check if need to show languages
		if(hasFocus&&prefs.isFirstLang())
		{
			Log.d("Main", "CASE 3");
			
			if(!dlg.isPopupShowing())
			{
				startActivity(new Intent(Main.this, ContinentsChoser.class));
			}
		}
		
		
	}
	
	  /**
	   * Back on page 1 or 2 steps one page left. On page 0: unranked with a connection shows the
	   * rating dialog; from 16:00 on with a connection opens the publisher's store search and
	   * closes; otherwise shows a cached ad and closes.
	   */
	  @Override
	  public void onBackPressed() {
		   
		  if(pendingPageBack==1)
		  {
			  //check if no page back needed
			  pendingPageBack = 0;
		  }
		  else
		  {
			  if(pager.getCurrentItem()==0) {
				   Calendar date= Calendar.getInstance();
					 Calendar date4pm = Calendar.getInstance();
					 date4pm.set(Calendar.MINUTE, 0);
					 // date4pm is today at 16:00 with the current seconds, so date.after(date4pm)
					 // is true from 16:00 onward.
					 date4pm.set(Calendar.HOUR_OF_DAY, 16);
					 
				  
					// The rating prompt takes priority over the afternoon store link.
					if(!prefs.isRank()&&hasDataConnection())
				    {
				    	new AlertDialog.Builder(this)
				        .setIcon(android.R.drawable.ic_dialog_alert)
				        .setTitle(getResources().getString(R.string.dlg_4_Rank))
				        .setMessage(getResources().getString(R.string.dlg_4_Message))
				        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {

				            	//rank mark
								prefs.setRank(true);

								Intent i = new Intent(Intent.ACTION_VIEW); 
								
								// If no app handles the market scheme, startActivity throws and
								// the web store address is opened instead. The OK path leaves the
								// activity open; only Later closes it.
								try {
				            	i.setData(Uri.parse("market://details?id=com.BelraRen.prayerPro"));
								startActivity(i); 
								
								try {
									// The ad attempt has its own catch, so its failure does not
									// trigger the web fallback.
									adManager.showCachedAd(Main.this, AdType.smartwall);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								
								} catch (Exception e) {
								    //catches the exception
								    i.setData(Uri.parse("http://market.android.com/details?id=com.BelraRen.prayerPro"));
											startActivity(i);
								}
				            }
				        })
				        .setNeutralButton(getResources().getString(R.string.dlg_4_Later), new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) { 
				            	
				            	try {
				            		adManager.showCachedAd(Main.this, AdType.smartwall);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
				            	// Main.super calls Activity.onBackPressed, which finishes the
				            	// activity without re-entering this override.
				            	Main.super.onBackPressed();               	

				            }
				        })
				        .show();
				    }
					else if (date.after(date4pm)&&hasDataConnection())
					{
						
	                     // Same market-scheme fallback as the rating dialog, here for a store
	                     // search by publisher.
	                     Intent i = new Intent(Intent.ACTION_VIEW);
	                     try {
	                           i.setData(Uri.parse("market://search?q=pub:Mind Track"));
	                           startActivity(i);
	                     } catch (Exception e) {
	                           i.setData(Uri.parse("http://play.google.com/store/search?q=pub:Mind Track"));
	                           startActivity(i);
	                     }
	                     
						 //close the app 
						Main.super.onBackPressed();
						
					}
					else{
						// Any failure of the ad call is logged and the activity closes anyway.
						try {
							adManager.showCachedAd(Main.this, AdType.smartwall);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						Main.super.onBackPressed();
					}
				    
			  }
			  else{
				  // Pages 1 and 2 step back toward page 0.
				  pager.setCurrentItem(pager.getCurrentItem()-1);
			  }
		  }
	  }
	  
	/**
	 * Stops the countdown and the compass, then detaches the background drawables from their
	 * views.
	 */
	@Override
	protected void onDestroy() {
		Log.d("Main","onDestroy");
		// Cancelling stops further ticks from posting countdown messages once the activity is
		// going away.
		clockTimer.cancel();
		clockTimer = null;
	  // onPause has already unregistered the listener; doing it again is harmless.
	  if (orientationSensor != null)
      {
      sensorManager.unregisterListener(sensorListener);
	      }



	  recycleImage((ImageView)findViewById(R.id.imgMosque));
	  recycleImage((ImageView)findViewById(R.id.imgback_kbera));
	  recycleView(findViewById(R.id.imgback));

	  System.gc();
	  Log.d("tag2", "day="+new Date().getDay());
		super.onDestroy();
	}
	
    /**
     * Clears the drawable's callback and removes it from the view, so the drawable no longer
     * refers back to that view.
     */
    private void recycleImage(ImageView im) {
		if (im.getDrawable() != null) 
		{
				im.getDrawable().setCallback(null);
				im.setImageDrawable(null);
		}
	}
	
	/**
	 * Clears the background callback of v and, for a group, of every descendant, then removes all
	 * children.
	 */
	private void recycleView(View v) {
			if (v.getBackground() != null) {
				v.getBackground().setCallback(null);
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					recycleView(((ViewGroup) v).getChildAt(i));
				}
				((ViewGroup) v).removeAllViews();
			}
	}
	

	/**
	 * True when any WIFI or MOBILE network is connected.
	 */
	public boolean hasDataConnection() {
		// Connected if any Wi-Fi or mobile network reports connected; networks of any other type
		// are ignored.
		NetworkInfo[] netInfoArray = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();

			boolean connected = false;
			for (NetworkInfo netInfo : netInfoArray) { 
				if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
					if (netInfo.isConnected())
						connected = true; 
				if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
					if (netInfo.isConnected())
						connected = true; 
			} 
			return connected;
	} 

	
	/**
	 * *****************Language********************
	 * **/

	public void setLanguage(int lang){
		
		// lang must be 0 to 4: 0 ar, 1 en, 2 ms, 3 in, 4 tr. Any other value leaves languageToLoad
		// null, and the Locale constructor then throws NullPointerException.
		String languageToLoad = null;
		
		switch(lang)
		{

		case 0:languageToLoad = "ar";Log.d(tag, "Arabic");
			break;
		case 1:languageToLoad = "en";Log.d(tag, "English");
		   break;
		case 2:languageToLoad = "ms";Log.d(tag, "Malay");
		   break;
		case 3:languageToLoad = "in";
			break;
		case 4:languageToLoad = "tr";
		}
		
		 // The locale is set as the default and written into the base context's configuration, so
		 // resources looked up from now on come in that language.
		 Locale locale = new Locale(languageToLoad); 
		 Locale.setDefault(locale);
		 Configuration config = getBaseContext().getResources().getConfiguration();
		 config.locale = locale;
		 getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		 
		 // Views inflated earlier keep their old strings, so the main layout is inflated again and
		 // every lookup, listener and pager setup is redone.
		 setContentView(R.layout.main);
		 findMainViews();
		 setTabListeners(); //needed for making the button work (Prayers,Settings,..)
		  showPage(0); 
		  setPageChangeListener();
		  // The azkar list is reset to type 1 together with the rebuilt layout.
		  loadAzkar(1);

	}

	/**
	 * Builds a calculator for today's date from the stored location, time zone, school, method,
	 * daylight-saving flag and per-prayer offsets, then stores all times and the qibla bearing.
	 */
	public void computePrayerTimes() {
		 //compute the calculator
		 Calendar date = Calendar.getInstance();
		 int day = date.get(Calendar.DAY_OF_MONTH);
		 // Calendar months start at 0, so January is passed as 1.
		 int month = date.get(Calendar.MONTH)+1;
		 int year = date.get(Calendar.YEAR);
		 
		 calculator = new PrayerCalculator(
				 day
				 , month
				 , year
				 , prefs.getLat()
				 , prefs.getLongitude()
				 , prefs.getTimeZone()
				 , prefs.getMazhab()
				 , prefs.getCalcMethod()
				 , prefs.isDls()?1:0
				 , prefs.getPrayerOffsets());

		 
		 /**
		  * Prayer times and qibla angle
		  *  **/
		 
		 prayerTimes = calculator.computeAllTimes();
		 // The bearing depends only on the stored coordinates.
		 qiblaAngle = QiblaCalculator.qiblaDirection(prefs.getLat(), prefs.getLongitude());
		 
	}
	
	/***
	 * Shows the prayer times in 12-hour format
	 * **/
	
	private void updatePrayerTimeTexts() {
		//hours adjusting
		
		int hours;
		int minutes;
		// Converts each decimal hour to 12-hour text: 13.75 gives 1 and (13.75 - 1 - 12) * 60 =
		// 45, shown as 01:45; 12.5 keeps 12 and shows 12:30; minutes are truncated, so 4.999 shows
		// 04:59.
		if((int)prayerTimes[0]<=12)
		{
			hours = (int) prayerTimes[0];
			minutes = (int) ((prayerTimes[0]-hours)*60);
		}
		else{
			hours = (int)prayerTimes[0]-12;
			minutes = (int) ((prayerTimes[0]-hours-12)*60);
		}
		
		String min=minutes+"";String hour=hours+"";
		// Hours and minutes below 10 get a leading zero.
		if(minutes<=9) min="0"+minutes;if(hours<=9) hour="0"+hours;
		fajrText.setText(hour+":"+min);
		
		
		// The same conversion repeats for Shrooq, Dhuhr, Asr, Maghrib and Isha.
		if((int)prayerTimes[1]<=12)
		{
			hours = (int) prayerTimes[1];
			minutes = (int) ((prayerTimes[1]-hours)*60);
		}
		else{
			hours = (int)prayerTimes[1]-12;
			minutes = (int) ((prayerTimes[1]-hours-12)*60);
		}
		
		min=minutes+"";hour=hours+"";
		if(minutes<=9) min="0"+minutes;if(hours<=9) hour="0"+hours;
		shrooqText.setText(hour+":"+min);
		
		if((int)prayerTimes[2]<=12)
		{
			hours = (int) prayerTimes[2];
			minutes = (int) ((prayerTimes[2]-hours)*60);
		}
		else{
			hours = (int)prayerTimes[2]-12;
			minutes = (int) ((prayerTimes[2]-hours-12)*60);
		}
		
		min=minutes+"";hour=hours+"";
		if(minutes<=9) min="0"+minutes;if(hours<=9) hour="0"+hours;
		dhuhrText.setText(hour+":"+min);
		
		if((int)prayerTimes[3]<=12)
		{
			hours = (int) prayerTimes[3];
			minutes = (int) ((prayerTimes[3]-hours)*60);
		}
		else{
			hours = (int)prayerTimes[3]-12;
			minutes = (int) ((prayerTimes[3]-hours-12)*60);
		}
		
		min=minutes+"";hour=hours+"";
		if(minutes<=9) min="0"+minutes;if(hours<=9) hour="0"+hours;
		asrText.setText(hour+":"+min);
		
		if((int)prayerTimes[4]<=12)
		{
			hours = (int) prayerTimes[4];
			minutes = (int) ((prayerTimes[4]-hours)*60);
		}
		else{
			hours = (int)prayerTimes[4]-12;
			minutes = (int) ((prayerTimes[4]-hours-12)*60);
		}
		
		min=minutes+"";hour=hours+"";
		if(minutes<=9) min="0"+minutes;if(hours<=9) hour="0"+hours;
		maghribText.setText(hour+":"+min);
		
		if((int)prayerTimes[5]<=12)
		{
			hours = (int) prayerTimes[5];
			minutes = (int) ((prayerTimes[5]-hours)*60);
		}
		else{
			hours = (int)prayerTimes[5]-12;
			minutes = (int) ((prayerTimes[5]-hours-12)*60);
		}
		
		min=minutes+"";hour=hours+"";
		if(minutes<=9) min="0"+minutes;if(hours<=9) hour="0"+hours;
		ishaText.setText(hour+":"+min);
	}
	

	
	/***
	 * Highlights the row of the given prayer
	 * **/
	
	private void highlightTab(int prayerIndex) {
		// Gives the selector background to the row of prayerIndex and clears the other five; any
		// other index leaves all rows unchanged.
		switch (prayerIndex) {
		case 0:
			fajrLayout.setBackgroundResource(R.drawable.selector);
			// Color.TRANSPARENT is 0, and a resource id of 0 removes the background.
			shrooqLayout.setBackgroundResource(Color.TRANSPARENT);
			zuhrLayout.setBackgroundResource(Color.TRANSPARENT);
			asrLayout.setBackgroundResource(Color.TRANSPARENT);
			maghribLayout.setBackgroundResource(Color.TRANSPARENT);
			ishaLayout.setBackgroundResource(Color.TRANSPARENT);
			break;

		case 1:
			fajrLayout.setBackgroundResource(Color.TRANSPARENT);
			shrooqLayout.setBackgroundResource(R.drawable.selector);
			zuhrLayout.setBackgroundResource(Color.TRANSPARENT);
			asrLayout.setBackgroundResource(Color.TRANSPARENT);
			maghribLayout.setBackgroundResource(Color.TRANSPARENT);
			ishaLayout.setBackgroundResource(Color.TRANSPARENT);
			break;
			
		case 2:
			fajrLayout.setBackgroundResource(Color.TRANSPARENT);
			shrooqLayout.setBackgroundResource(Color.TRANSPARENT);
			zuhrLayout.setBackgroundResource(R.drawable.selector);
			asrLayout.setBackgroundResource(Color.TRANSPARENT);
			maghribLayout.setBackgroundResource(Color.TRANSPARENT);
			ishaLayout.setBackgroundResource(Color.TRANSPARENT);
			
			break;
		case 3:
			fajrLayout.setBackgroundResource(Color.TRANSPARENT);
			shrooqLayout.setBackgroundResource(Color.TRANSPARENT);
			zuhrLayout.setBackgroundResource(Color.TRANSPARENT);
			asrLayout.setBackgroundResource(R.drawable.selector);
			maghribLayout.setBackgroundResource(Color.TRANSPARENT);
			ishaLayout.setBackgroundResource(Color.TRANSPARENT);
			break;		
		case 4:
			fajrLayout.setBackgroundResource(Color.TRANSPARENT);
			shrooqLayout.setBackgroundResource(Color.TRANSPARENT);
			zuhrLayout.setBackgroundResource(Color.TRANSPARENT);
			asrLayout.setBackgroundResource(Color.TRANSPARENT);
			maghribLayout.setBackgroundResource(R.drawable.selector);
			ishaLayout.setBackgroundResource(Color.TRANSPARENT);
			break;	
		case 5:
			fajrLayout.setBackgroundResource(Color.TRANSPARENT);
			shrooqLayout.setBackgroundResource(Color.TRANSPARENT);
			zuhrLayout.setBackgroundResource(Color.TRANSPARENT);
			asrLayout.setBackgroundResource(Color.TRANSPARENT);
			maghribLayout.setBackgroundResource(Color.TRANSPARENT);
			ishaLayout.setBackgroundResource(R.drawable.selector);
			break;

		default:
			break;
		}
	}

	/**
	 * Called every second by the timer handler: picks the next prayer, shows its title image and
	 * the hours, minutes and seconds left, and highlights its row.
	 */
	private void updateNextPrayer() {
		//get the next prayer index to get the related image
		
		int image = R.drawable.title_asr;
		// Asr has no case below because the title image already starts as Asr.
		int prayerIndex = currentPrayerIndex();
		
		switch (prayerIndex) {
		case 0:
			image = R.drawable.title_fagr;
			break;
			
		case 1:
			image = R.drawable.title_shrooq;
			break;
			
		case 2:
			image = R.drawable.title_dohr;
			break;
			
		case 3:
			//Asr
			//same as initialized
			break;
			
		case 4:
			image = R.drawable.title_maghrib;
			break;
			
		case 5:
			image = R.drawable.title_isha;
			break;		
		}
		int hours,minutes,seconds;
		// The decimal hour is split into whole hour and minutes: 15.25 gives 15 and 15.
		int[] time = remainingTime((int)prayerTimes[prayerIndex],
				(int)((prayerTimes[prayerIndex]-(int)prayerTimes[prayerIndex])*60));
		hours = time[0];
		minutes = time[1];
		seconds = time[2];
		
		String min=minutes+"";String hour=hours+"";String sec=seconds+"";
		if(minutes<=9) min="0"+minutes;if(hours<=9) hour="0"+hours;if(seconds<=9) sec="0"+seconds;
		
		// The page 0 views are null until that page is set up; the resulting exception is caught
		// and logged, so earlier ticks change nothing on screen.
		try {
		nextPrayerImage.setImageResource(image);
		nextHoursText.setText(hour);
		nextMinutesText.setText(min);
		nextSecondsText.setText(sec);
		highlightTab(prayerIndex);
	}  
	catch (Exception e) {

		Log.d("Main", "< * * * * * 3>"+e.toString()); 
	}	
		  }
	
	/**
	 * get the index of the next prayer
	 * @return	[0=fagr,1=shrooq,...,5=isha]
	 * */
	private int currentPrayerIndex() {
		// Picks the first prayer whose whole hour is at or after the current hour. The minute
		// check below then moves past a prayer already passed within that same hour, or due in
		// this minute, where its countdown has reached zero. With Fajr at 4.5 (04:30) and the
		// clock at 04:40 (or 04:30), the loop stops at index 0, 30 - 40 <= 0, so index 1 is
		// returned.
		int currentHour = new Date().getHours();
		
		// When no prayer's hour is at or after the current one, as at 23:00, index 0 is kept and
		// the next day's Fajr counts as next.
		int prayerIndex = 0;
		for (int i = 0; i < prayerTimes.length; i++) {
			if (((int) prayerTimes[i]) >= currentHour) {
				prayerIndex = i;
				break;
			}
		}
		
		// Passing Isha within its own hour wraps the index from 6 back to 0, Fajr.
		int minutes = new Date().getMinutes();
		//adding this small part as equal means wait the next prayer
		if(currentHour==(int) prayerTimes[prayerIndex])
			if((int)((prayerTimes[prayerIndex] - (int) prayerTimes[prayerIndex])*60)-minutes<=0)
				if(++prayerIndex==6)  prayerIndex=0;
			return prayerIndex;
	}
	
	/**
	 * {hours,mins,secs}
	* */
	private int[] remainingTime(int hours,int mins)
	{
		// Returns {hours, minutes, seconds} until hours:mins today, or tomorrow when hours is
		// before the current hour. At 21:10:15 toward 04:30, this gives 24 - 21 + 4 = 7 hours, 30
		// - 10 - 1 = 19 minutes and 59 - 15 = 44 seconds.
		int[] time = new int[3];
		Date date= new Date();
		int chours = date.getHours();
		int cmins = date.getMinutes();
		int csecs = date.getSeconds();
		
		// With the prayer in the current hour, toward 04:30 at 04:20:10 this gives 0 hours, 30 -
		// 20 - 1 = 9 minutes and 59 - 10 = 49 seconds.
		if(hours-chours>=0) time[0]=hours-chours;
		else{
			time[0]=24-chours+hours;
		}
		// The seconds left in the current minute borrow one minute, and a negative minute
		// difference borrows one hour: toward 05:30 at 04:40:15, 1 hour and -11 minutes become
		// 0 hours and 49 minutes, and 44 seconds.
		time[1]=mins-cmins-1;
		if(time[1]<0) {time[0]--; time[1]+=60;}
		
		time[2]=59-csecs;
		return time;
 
	}
	
	
	/**
	 * Loaded again after each language change; updateMosqueImages starts them on the artwork
	 * views.
	 */
	private void loadAnimations() {
		skiesAnimation = AnimationUtils.loadAnimation(this, R.anim.skies_slow);
		mosqueAnimation = AnimationUtils.loadAnimation(this, R.anim.mosque_slow);
	}
	
	/**
	 * Reads the azkar of type id from AzkarRepository into azkarList; the buttons use 1 for
	 * prayer, 2 for morning and 3 for evening.
	 */
	private void loadAzkar(int id)
	{
		Log.d(tag, "Read azkar");
		AzkarRepository azkar = new AzkarRepository(getApplicationContext());
		azkarList = azkar.loadAzkarByType(id);
		// a new list is always shown from its first zekr
		zekrIndex = 0;
	}
	
	/***
	 * HORIZONTAL SWIPING 
	 **/
	
	 private class MainPagerAdapter extends PagerAdapter {
	        /**
	         * Three pages: prayers, compass and azkar.
	         */
	        @Override
	        public int getCount() {
	            return 3;
	        }

	      
	        /**
	         * Inflates the layout for page, adds it to the pager and binds it through setupPage;
	         * adding comes first so the activity-wide lookups in setupPage can find the new views.
	         */
	        @Override
	        public Object instantiateItem(View container, int page) {
	            View v = null;
	            if(inflater == null){
	            	inflater = (LayoutInflater)container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            }
	            switch (page) {
	            case 0:
	            	v = inflater.inflate(R.layout.main_prayers, null);
	                break;
	            case 1:
	            	v = inflater.inflate(R.layout.main_qiubla, null);
	                break;
	            case 2:
	            	v = inflater.inflate(R.layout.main_azkar, null);
	                break;
	            case 3:
	            	v = inflater.inflate(R.layout.settings_2, null);
	                break;
	            }
	            
	            
	    		((ViewPager)container).addView(v, 0);
	    		setupPage(page,v);
	    		
	            return v;
	        }

	        @Override
	        public void destroyItem(View container, int position, Object object) {
	            ((ViewPager)container).removeView((View) object);
	        }

	        @Override
	        public boolean isViewFromObject(View view, Object object) {
	            // Each page is keyed by its own view, the object that instantiateItem returns.
	            return view == object;
	        }

	        /**
	         * No pager state is saved or restored.
	         */
	        @Override public Parcelable saveState() { return null; }
	    }
	 
	 /**
	  * Smooth scroll to page; after a new adapter this also sets the page the pager opens on.
	  */
	 private void showPage(int page){
	    	pager.setCurrentItem(page, true);
	    }
	 
	 	/**
	 	 * On each page change the selected page's container gets the dark background and the
	 	 * others turn transparent; the orientation listener is registered only on the compass page
	 	 * and removed on the other two.
	 	 */
	 	private void setPageChangeListener() {
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			    @Override
			    public void onPageScrolled(int page, float val, int pixValue) {

			    }

			    @Override
			    public void onPageSelected(int page) {
			        switch (page) {
			            case 0:
			            	RelativeLayout ll = (RelativeLayout)findViewById(R.id.rlPrayers);
			            	ll.setBackgroundResource(android.R.drawable.screen_background_dark);
			            	
			            	ll = (RelativeLayout)findViewById(R.id.rlQiubla);
			            	ll.setBackgroundResource(android.R.color.transparent);
			            	
			            	ll = (RelativeLayout)findViewById(R.id.rlAzkar);
			            	ll.setBackgroundResource(android.R.color.transparent);
			            	
			            	 if (orientationSensor != null) {
			                     sensorManager.unregisterListener(sensorListener);
			                 }

			                break;
			            case 1:
			            	ll = (RelativeLayout)findViewById(R.id.rlPrayers);
			            	ll.setBackgroundResource(android.R.color.transparent);
			            	
			            	ll = (RelativeLayout)findViewById(R.id.rlQiubla);
			            	ll.setBackgroundResource(android.R.drawable.screen_background_dark);
			            	
			            	ll = (RelativeLayout)findViewById(R.id.rlAzkar);
			            	ll.setBackgroundResource(android.R.color.transparent);
			            	
			            	
		            	    if (orientationSensor != null) {
			                    sensorManager.registerListener(sensorListener, orientationSensor,SensorManager.SENSOR_DELAY_NORMAL);
			                    Log.d("Compass MainActivity", "Registerered for ORIENTATION Sensor");
			                } else {
			                    Log.d("Compass MainActivity", "Registerered for ORIENTATION Sensor");
			                    Toast.makeText(Main.this, "ORIENTATION Sensor not found", Toast.LENGTH_LONG).show();
			                }
			                break;
			                
			            case 2:
			            	ll = (RelativeLayout)findViewById(R.id.rlPrayers);
			            	ll.setBackgroundResource(android.R.color.transparent);
			            	
			            	ll = (RelativeLayout)findViewById(R.id.rlQiubla);
			            	ll.setBackgroundResource(android.R.color.transparent);
			            	
			            	ll = (RelativeLayout)findViewById(R.id.rlAzkar);
			            	ll.setBackgroundResource(android.R.drawable.screen_background_dark);
			            	
			            	if (orientationSensor != null) {
			                    sensorManager.unregisterListener(sensorListener);
			                }
			                break;
			        }
			    }

			    @Override
			    public void onPageScrollStateChanged(int state) {

			    }
			});
		}
		 
	
	 /**
	  * Sensor listener for compass.
	  * **/
	 private SensorEventListener sensorListener = new SensorEventListener() {

         // values[0] of an orientation event is the azimuth in degrees; the compass gets it
         // together with the qibla bearing, and the label shows that bearing with two decimals.
         @Override
         public void onSensorChanged(SensorEvent event) {
            // compassView and qiblaText are null until page 1 is set up; the exception is logged
            // and the event dropped.
            try{
            	
             float azimuth = event.values[0];

             compassView.setAngles(azimuth, (float)qiblaAngle);
             
             String qText = String.format("%.2f", (float)qiblaAngle);
             qiblaText.setText(qText+" N");
    		} catch (Exception e) {
    			Log.d("tag2", "error on sensoechanged="+e);
    		}
         }

         @Override
         public void onAccuracyChanged(Sensor sensor, int accuracy) {
         }
     };
     
	/**
	 * Bottom-bar buttons switch pages or open Settings and About; btnOK belongs to the country
	 * popup and applies, then stores, the chosen language.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnPrayers) {
			 showPage(0);
		}else if (v.getId() == R.id.btnQiubla){ 
			 showPage(1);
		}
		else if (v.getId() == R.id.btnAzkar){
			 showPage(2);
			}
		else if (v.getId() == R.id.btnSettings) {
			startActivity(new Intent(this, Settings.class));
		}else if (v.getId() == R.id.btnAbout) {
			startActivity(new Intent(this, AboutActivity.class));
		}
		else if (v.getId() == R.id.btnOK){
			dlg.hidePopup();
			// setLanguage rebuilds the layout before the choice is stored.
			setLanguage(dlg.languageSpinner.getSelectedItemPosition());
			prefs.setLanguage(dlg.languageSpinner.getSelectedItemPosition());
		}
	}


	@Override
    protected void onPause() {
  	  super.onPause();
  	  // The qibla page stops listening in the background; onResume shows page 0 again, and
  	  // selecting the qibla page registers the listener anew.
  	  if (orientationSensor != null) {
  		  sensorManager.unregisterListener(sensorListener);
  	  }
    }

 
	    
	/**
	 * Adds a new banner to the ad container when the active network is connected, and hides the
	 * container otherwise.
	 */
	public void loadAds(){
		
		RelativeLayout adsContainer = (RelativeLayout)findViewById(R.id.adslyout);
		
		if(cnm!=null && cnm.getActiveNetworkInfo()!=null && cnm.getActiveNetworkInfo().isConnected()){	

			if(adManager==null){
				 adManager = new MA(this, this, true); 
			 }
			
			 adManager.call360Ad(this, 0, false, mraidListener);
			 
			adsContainer.setVisibility(View.VISIBLE);
			
			AdView adView = new AdView(this);
			adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
			adView.setAdSize(AdSize.g);
			adView.setPadding(0, 0, 0, 0);
			adsContainer.addView(adView);
	        AdRequest adRequest = new AdRequest.Builder().build();
	        adView.loadAd(adRequest);
		} else {
				adsContainer.setVisibility(View.GONE);
			}
		}

	
}
