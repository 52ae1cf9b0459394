/*
 * Shows a focusable popup holding a language spinner and an OK button. The popup is anchored to
 * the main screen's parent view. The context must be a Main, which receives the OK click; the
 * spinner is public so that Main can read the choice. Call showPopup(1) before hidePopup.
 */
package com.BelraRen.prayerPro;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.BelraRen.prayerPro.settings.PrayerPreferences;

public class CountryDialog  {
	private Context context;
	private PopupWindow popup;
	private LayoutInflater inflater;
	public Spinner languageSpinner;
	PrayerPreferences prefs;

	public CountryDialog(Context c) {
		context = c;
		prefs = new PrayerPreferences(context);
		Log.d("PrayerAlertPanel", "ChangeCountryDialoge_constructor");
		Log.d("PrayerAlertPanel", "ChangeCountryDialoge_constructor_End");
	}

	/**
	 * Only 1 shows anything. Each call inflates a fresh view and replaces popup and
	 * languageSpinner.
	 */
	public void showPopup(int i) {
		if(i == 1){

			View popupView;
			if (inflater == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			popupView = inflater.inflate(R.layout.lang_dia, null);
			popup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			languageSpinner = (Spinner) popupView.findViewById(R.id.spnLang);
			Button btnOk = (Button) popupView.findViewById(R.id.btnOK);

			popup.setFocusable(true);
			btnOk.setOnClickListener((Main) context);

			// display it to the user, raised by 60% of the screen height
			int height = context.getResources().getDisplayMetrics().heightPixels;
			// With heightPixels at 1920 this gives -1152, the negative y offset from the anchor.
			double dimen = -(height * 0.6);
				popup.showAsDropDown(((Main)context).findViewById(R.id.parentMain),0, (int)dimen);
		}
	}

	

	public boolean isPopupShowing() {
		return popup != null && popup.isShowing();
	}


	
	/**
	 * popup stays null until showPopup(1) runs, so calling this first throws NullPointerException.
	 */
	public void hidePopup() {
		
		popup.dismiss();
	
	}
}
