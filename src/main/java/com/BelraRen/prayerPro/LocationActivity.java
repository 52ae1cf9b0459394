/*
 * Finds the device position from the GPS and network location providers, shows its coordinates and
 * a reverse-geocoded address, and lets the user save them with a time zone and a daylight-saving
 * choice into PrayerPreferences. Last known fixes and later updates go to onLocationFound, which
 * posts the coordinates to messageHandler and starts a GeocodeTask. That task calls the Google
 * Geocoding web service on a background thread and posts back either the address or an error text,
 * and the handler updates the views and the city, country and coordinate fields on the main
 * thread. Accept saves the position and runs a chain of dialogs: time zone, then DLS, then
 * success, which ends with finish().
 */
package com.BelraRen.prayerPro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.BelraRen.prayerPro.settings.PrayerPreferences;
import com.awofxlybv.afemtstki79418.AdListener;
import com.awofxlybv.afemtstki79418.MA;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationActivity extends Activity {
	TextView locationText;
	TextView longitudeText;
	TextView latitudeText;
	Button acceptButton;
	EditText timeZoneField;
	ToggleButton dlsToggle;
	PrayerPreferences prefs;
	/**
	 * Created in onCreate on the main thread, so messages sent from GeocodeTask's background
	 * thread are handled there. Codes: 1 carries the address text, 2 the "lat,long" text, 11 an
	 * error text.
	 */
	private Handler messageHandler;
	/**
	 * Set true only when case 2 of messageHandler parses both coordinates; until then Accept shows
	 * a toast and saves nothing.
	 */
	boolean locationFound = false;
	MA smartWallAd;
	private LocationManager locationManager;
	/**
	 * Overwritten from the address text by message 1, or with a single space by message 11.
	 */
	protected String country = "Not detected";
	protected String city = "Not detected";
	protected double latitude;
	protected double longitude;
	/**
	 * Hours from UTC, fractional for zones such as half-hour offsets.
	 */
	private double timeZoneOffset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_location);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		bindViews();
		prefs = new PrayerPreferences(this);
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String[] arr= null;
				int length;	
				switch (msg.what) {
				// The address text has the form "line, admin area, country", so the last two comma
				// pieces become city and country. For "Main St 5, Giza, Egypt" the split gives
				// three pieces, city " Giza" and country " Egypt", each keeping the space that
				// followed the comma.
				case 1:
					locationText.setText((String) msg.obj);
					locationText.setTextColor(Color.BLACK);
				 arr = ((String) msg.obj).split(",");
				length = arr.length;
				city=arr[length-2];
				country=arr[length-1];
				Log.d("tag2", "country="+country);
					break;
				// The text is built by onLocationFound from two doubles, whose string form does
				// not depend on locale, so it parses back. A parse failure sets locationFound to
				// false, so Accept refuses.
				case 2:
					 String str = (String) msg.obj;                                       
				        StringTokenizer st = new StringTokenizer(str, ","); 
				        String lat = st.nextToken();
				        String longtd = st.nextToken();
					latitudeText.setText(lat);
					longitudeText.setText(longtd);
					try{
					  latitude = Double.parseDouble(lat);
			            longitude = Double.parseDouble(longtd);
					locationFound = true;}
					catch(Exception e){
						locationFound=false;
						Log.d("Location Activity", "parse Error catched");
					}
					
					break;
				// Geocoding failed: the text is shown in red and city and country become a single
				// space, which Accept would store as they are if coordinates were found.
				case 11:
                    locationText.setText((String) msg.obj);                    
					locationText.setTextColor(Color.RED);
					city =" ";
					country=" ";
					break;
				}
			}
		};
		// getRawOffset is in milliseconds and leaves out daylight saving, so dividing by 3,600,000
		// gives hours: 7,200,000 gives 2.0 and 19,800,000 gives 5.5.
		timeZoneOffset = Calendar.getInstance().getTimeZone().getRawOffset()/ (1000d*60*60);
		timeZoneField.setText(""+timeZoneOffset);
		Log.d("Time zone", "="+timeZoneOffset);
		smartWallAd=new MA(this, null, true);
		smartWallAd.callSmartWallAd();
	}

	private void bindViews() {

		locationText = (TextView) findViewById(R.id.txtLocation);
		latitudeText = (TextView) findViewById(R.id.txtLat);
		longitudeText = (TextView) findViewById(R.id.txtLong);
		acceptButton = (Button) findViewById(R.id.btnAccept);
		timeZoneField = (EditText) findViewById(R.id.edtTimeZone);
		dlsToggle = (ToggleButton) findViewById(R.id.toggleButton1);

		acceptButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Updates stop once Accept is pressed, so the values saved are the ones shown at
				// that moment; they start again only when onResume runs.
				locationManager.removeUpdates(locationListener);
				if (locationFound != true) {
					Toast.makeText(
							LocationActivity.this,
							getResources().getString(
									R.string.Location_not_taken),
							Toast.LENGTH_SHORT).show();
				} else {
					
prefs.setCountryName(country);
prefs.setCityName(city);
// The city name and the Arabic city name both get the same geocoded text.
prefs.setArCityName(city);
Log.d("tag2", "city="+prefs.getCityName()+" "+city);
					prefs.setLat((float) latitude);
					prefs.setLongitude((float) longitude);
					// If the user goes on through Proceed, this value is replaced by the choice
					// made in showDlsDialog.
					prefs.setDls(dlsToggle.isChecked());
					// The offset typed in the field replaces the one it had, when it parses.
					try {
						timeZoneOffset = Double.parseDouble(timeZoneField.getText().toString());
					} catch (NumberFormatException e) {
						Log.d("Location Activity", "time zone not parsed");
					}
					// Proceed in this dialog saves the time zone and opens the DLS dialog, whose
					// buttons open the success dialog that finishes the activity.
					showTimeZoneDialog();
				}

			}
		});

	}

	/**
	 * Not cancelable, so the user must pick a button; either one stores the DLS flag and opens the
	 * success dialog.
	 */
	private void showDlsDialog() {
		AlertDialog.Builder dls = new AlertDialog.Builder(this);
		dls.setMessage(getResources().getString(
				R.string.Location_DLS_Confirmation_Message));
		dls.setPositiveButton(getResources().getString(R.string.Location_Enaple),
				new DialogInterface.OnClickListener() {
                 
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.setDls(true);
						showSuccessDialog();

					}
                 
				});
		dls.setNegativeButton(getResources().getString(R.string.Location_Disable),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.setDls(false);
						showSuccessDialog();
					}
				});

		dls.setCancelable(false);

		dls.show();
	}

	private void showTimeZoneDialog() {
		AlertDialog.Builder timeZoneDialog = new AlertDialog.Builder(this);
		timeZoneDialog.setMessage(getResources().getString(
				R.string.Location_timezone_is)
				+ timeZoneOffset
				+ getResources().getString(
						R.string.Location_TimeZoneConfirmationMessage));
		// The time zone is saved only by Proceed. The value saved is the offset computed in
		// onCreate, or the one typed in the field before Accept.
		timeZoneDialog.setPositiveButton(
				getResources().getString(R.string.Location_changeTimeZone),
				new DialogInterface.OnClickListener() {

					// The button only dismisses the dialog, leaving the user on the screen to edit
					// the time zone field and press Accept again, which reads the field anew.
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}

				});
		timeZoneDialog.setNegativeButton(
				getResources().getString(R.string.Location_Proceed),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.setTimeZone((float) timeZoneOffset);
						showDlsDialog(); 
					}
				});

		timeZoneDialog.setCancelable(false);
		timeZoneDialog.show();
	}

	/**
	 * Last dialog of the chain; its button marks the city as changed and clears the first-language
	 * flag before closing the activity.
	 */
	private void showSuccessDialog() {
		AlertDialog.Builder success = new AlertDialog.Builder(this);
		success.setMessage(getResources().getString(R.string.Location_successfully));
		success.setNeutralButton(
				getResources().getString(R.string.Location_BackToSettings),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.setCityChanged(true);
						prefs.setFirstLang(false);
						LocationActivity.this.finish();

					}
				});

		success.setCancelable(false);

		success.show();
	}

	@Override
	protected void onStart() {
		super.onStart();

		LocationManager locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

	}

	@Override
	protected void onResume() {
		// Each resume restarts the search, so coming back to the screen registers fresh updates
		// and resets the shown values.
		super.onResume();
			requestLocation();
	}

	@SuppressLint("NewApi")
	private void onLocationFound(Location location) {
			Message.obtain(messageHandler, 2, new StringBuilder()
					.append(location.getLatitude()).append(",")
					.append(location.getLongitude()).toString())
					.sendToTarget();
			reverseGeocode(location);
		}
	

	/**
	 * Registers updates with every enabled provider and uses their last known fixes at once: two
	 * fixes go through pickBetterLocation, a single one is used alone, and the passive provider's
	 * last fix is tried only when neither gives one. With no fix the views stay on unknown until
	 * the listener reports a location.
	 */
	private void requestLocation() {
		// Dropping earlier registrations first keeps each resume from stacking another set of
		// updates on the listener.
		locationManager.removeUpdates(locationListener);
		// clear previous data
		longitudeText.setText(R.string.unknown);
		latitudeText.setText(R.string.unknown);
		locationText.setText(R.string.unknown);

		final Location gpsLocation = getProviderLocation(
				LocationManager.GPS_PROVIDER, R.string.not_support_gps);
		final Location networkLocation = getProviderLocation(
				LocationManager.NETWORK_PROVIDER, R.string.not_support_network);

		if (gpsLocation != null && networkLocation != null) {
			onLocationFound(pickBetterLocation(gpsLocation, networkLocation));
		} else if (gpsLocation != null) {
			onLocationFound(gpsLocation);
		} else if (networkLocation != null) {
			onLocationFound(networkLocation);
		} else if (LocationManager.PASSIVE_PROVIDER != null
				&& locationManager
						.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
			Location passiveLocation = locationManager
					.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			if (passiveLocation != null) {
				onLocationFound(passiveLocation);
			}
		}
	}

	/**
	 * For an enabled provider, asks for updates to locationListener every 1000 ms or 10 metres and
	 * returns its last known fix, which may be null; for a disabled one, shows errorId as a long
	 * toast and returns null.
	 */
	private Location getProviderLocation(String provider, int errorId) {
		if (locationManager.isProviderEnabled(provider)) {
			locationManager.requestLocationUpdates(provider, 1000, 10,
					locationListener);
			return locationManager.getLastKnownLocation(provider);
		} else {
			Toast.makeText(this, errorId, Toast.LENGTH_LONG).show();
			return null;
		}
	}

	/**
	 * Picks the better of a new Location reading and the current Location
	 * fix
	 * 
	 * @param newLocation
	 *            The new Location that you want to evaluate
	 * @param currentBestLocation
	 *            The current Location fix, to which you want to compare the new
	 *            one
	 */
	protected Location pickBetterLocation(Location newLocation,
			Location currentBestLocation) {
		if (currentBestLocation == null) {
			return newLocation;
		}
		// Check whether the new location fix is newer or older
		long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
		// Two minutes is 120,000 ms; a new fix taken three minutes later gives timeDelta 180,000
		// and wins without any accuracy check.
		boolean isSignificantlyNewer = timeDelta > 1000 * 60 * 2;
		boolean isSignificantlyOlder = timeDelta < -1000 * 60 * 2;
		boolean isNewer = timeDelta > 0;

		// If it's been more than two minutes since the current location, use
		// the new location
		if (isSignificantlyNewer) {
			return newLocation;
			// If the new location is more than two minutes older, use the
			// current one
		} else if (isSignificantlyOlder) {
			return currentBestLocation;
		}

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation
				.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = equalStrings(newLocation.getProvider(),
				currentBestLocation.getProvider());

		// Determine location quality using a combination of timeliness and
		// accuracy
		if (isMoreAccurate) {
			return newLocation;
		} else if (isNewer && !isLessAccurate) {
			return newLocation;
		} else if (isNewer && !isSignificantlyLessAccurate
				&& isFromSameProvider) {
			return newLocation;
		}
		return currentBestLocation;
	}

	/** Checks equality between strings that might be null */
	private boolean equalStrings(String one, String two) {
		return one == null ? two == null : one.equals(two);
	}

	/**
	 * Runs the lookup off the main thread; a new task is created for every fix, including each
	 * update from the listener.
	 */
	private void reverseGeocode(final Location location) {
		GeocodeTask task = new GeocodeTask(this);
		task.execute(location);
	}

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onLocationChanged(Location location) {
			// Every update repeats the full path: new coordinates are posted and another geocode
			// request starts.
			onLocationFound(location);
		}
	};

	/**
	 * Background lookup of one address; its result reaches the views only through messageHandler.
	 */
	private class GeocodeTask extends AsyncTask<Location, Void, Void> {
		Context context;

		public GeocodeTask(Context context) {
			super();
			this.context = context;
		}

		@Override
		protected Void doInBackground(Location... params) {
			Location location = params[0];
			try {
				List<Address> address = geocode(location.getLatitude(),
						location.getLongitude(), 1);
				// A null or empty list sends no message, so the location text keeps what it
				// showed.
				if (address != null && address.size() > 0) {
					Address addr = address.get(0);
					Log.d("tag2", "address bas="+addr);
					// Builds "address line, admin area, country"; case 1 of the handler takes city
					// and country from the last two comma pieces of this text.
					String addrText = String.format(
							"%s, %s, %s",
							addr.getAddressLine(0), addr.getAdminArea(),
							addr.getCountryName());
					Log.d("tag2", "address TEXT="+addrText);
					
					Message.obtain(messageHandler, 1, addrText).sendToTarget();
				}
				
			} catch (Exception e) {
				// Exceptions that escape geocode end here and send message 11 with the hint to
				// check the internet connection.
				Log.d("tag2", "error"+e);
				Message.obtain(
						messageHandler,
						11,
						getResources().getString(
								R.string.Location_Be_Sure_you_are_internet_connected))
						.sendToTarget();
			}
			return null;
		}

	}

	/**
	 * Calls the Google Geocoding JSON endpoint for the coordinates in the device language and
	 * builds at most maxResults Address objects. It returns null when the request or parsing fails
	 * before the list is created, an empty list when status is not OK or nothing matches, the list
	 * built so far if parsing fails partway, and otherwise the full list.
	 */
	public List<Address> geocode(double latitude, double longitude,
			int maxResults) {
		// Locale.ENGLISH keeps a dot as the decimal separator, and %f prints six decimals, so
		// 30.04442 is sent as 30.044420.
		String url = String.format(Locale.ENGLISH,
				"https://maps.googleapis.com/maps/api/geocode/json?latlng=%1$f,%2$f&sensor=false&language="
						+ Locale.getDefault().getLanguage(), latitude, longitude);
		Log.d("tag2", "url=" + url);
		HttpGet request = new HttpGet(url);
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter("http.useragent",
				"Mozilla/5.0 (Java) Gecko/20081007 java-geocoder");
		// Connection timeout 5 seconds and read timeout 25 seconds, both given in milliseconds.
		client.getParams().setIntParameter("http.connection.timeout", 5000);
		client.getParams().setIntParameter("http.socket.timeout", 25000);

		List<Address> results = null;
		try {
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			String json = EntityUtils.toString(entity, HTTP.UTF_8);
			JSONObject jsonObject = new JSONObject(json);

			results = new ArrayList<Address>();
			if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
				JSONArray resultList = jsonObject.getJSONArray("results");
				if (resultList.length() > 0) {
					for (int i = 0; i < resultList.length(); i++) {
						if (i >= maxResults) {
							break;
						}
						JSONObject result = resultList.getJSONObject(i);
						Address address = new Address(Locale.getDefault());

						JSONArray components = result
								.getJSONArray("address_components");

						String streetNumber = "";
						String route = "";
						for (int k = 0; k < components.length(); k++) {
							JSONObject component = components.getJSONObject(k);
							JSONArray types = component.getJSONArray("types");

							for (int j = 0; j < types.length(); j++) {
								String type = types.getString(j);
								if (type.equals("locality")) {
									address.setLocality(component
											.getString("long_name"));
								} else if (type.equals("country")) {
									address.setCountryName(component
											.getString("long_name"));
								} else if (type
										.equals("administrative_area_level_1")) {
									address.setAdminArea(component
											.getString("long_name"));
								} else if (type.equals("street_number")) {
									streetNumber = component
											.getString("long_name");
								} else if (type.equals("route")) {
									route = component.getString("long_name");
								}
							}
						}
						address.setAddressLine(0, route + " " + streetNumber);
						address.setLatitude(result.getJSONObject(
								"geometry").getJSONObject("location")
								.getDouble("lat"));
						address.setLongitude(result.getJSONObject(
								"geometry").getJSONObject("location")
								.getDouble("lng"));
						results.add(address);
					}
				}
			}

		} catch (ClientProtocolException e) {
			Log.e("tag2",
					"Error calling Google geocode webservice.", e);
		} catch (IOException e) {
			Log.e("tag2",
					"Error calling Google geocode webservice.", e);
		} catch (JSONException e) {
			Log.e("tag2",
					"Error parsing Google geocode webservice response.", e);
		}
		// Reached on success and after each caught error, so the client's connections are shut
		// down in those cases.
		client.getConnectionManager().shutdown();

		return results;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops updates when the screen leaves view; onResume registers them again.
		locationManager.removeUpdates(locationListener);
		try{
			smartWallAd.showCachedAd(this, AdListener.AdType.smartwall);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
