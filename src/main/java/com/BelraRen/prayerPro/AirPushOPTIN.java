/*
 * Shows an opt-in screen and registers a listener that receives the user's accept or decline
 * result. When the user accepts, the choice is stored in preferences and the activity closes. When
 * the user declines, a toast is followed by a dialog that can't be cancelled, and its OK button
 * closes the activity.
 */
package com.BelraRen.prayerPro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.BelraRen.prayerPro.settings.PrayerPreferences;
import com.awofxlybv.afemtstki79418.AdListener;
import com.awofxlybv.afemtstki79418.MA;

public class AirPushOPTIN  extends Activity {
	PrayerPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs= new PrayerPreferences(this);
		
		setContentView(R.layout.activity_air_push_optin);
		// prefs is assigned first, so the callback below can safely write to it.
		MA.setOptinListener(optinListener);
	}

	// custom listener for the OptIn Screen
	AdListener.OptinListener optinListener = new AdListener.OptinListener() {

		@Override
		public void showingDialog() {
			
		};

		@Override
		public void optinResult(boolean result) {

			if (result) {

				Toast.makeText(AirPushOPTIN.this, "You have accepted the EULA.",
						Toast.LENGTH_SHORT).show();
				
				// The acceptance is saved before finish, so it persists after this screen closes.
				prefs.setOptd( true);
				finish();
				} else {

				Toast.makeText(AirPushOPTIN.this,
						"You have not accepted the EULA.", Toast.LENGTH_SHORT)
						.show();
				
				
				// setCancelable(false) keeps Back and outside touches from dismissing the notice,
				// which leaves OK as the only way to close the activity from here.
				AlertDialog.Builder builder = new AlertDialog.Builder(AirPushOPTIN.this);
		    	builder.setMessage(getResources().getString(R.string.txt_AIR_OPT_IN))
		    	.setCancelable(false)
		    	.setPositiveButton("OK", new DialogInterface.OnClickListener (){
					@Override
					public void onClick(DialogInterface dialog, int id) {
						finish();
						
					}
		    	});
				
		    	AlertDialog alert = builder.create();
		    	alert.show();
			}
		}
	};


}
