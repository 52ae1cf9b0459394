/*
 * Shows six prayer rows with their stored minute offsets. Tapping a row opens a seek-bar dialog
 * that edits that row's offset. The seek bar listener writes the value into the shared alarmOffset
 * field, and Save passes it to the matching PrayerPreferences setter. Save then refreshes the list
 * and starts PrayerCalculationService. A wall ad is requested in onCreate and shown from
 * onAdCached.
 */
package com.BelraRen.prayerPro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.BelraRen.prayerPro.services.PrayerCalculationService;
import com.BelraRen.prayerPro.settings.PrayerPreferences;
import com.awofxlybv.afemtstki79418.AdListener;
import com.awofxlybv.afemtstki79418.MA;

public class PrayerTimesList extends Activity implements AdListener {
	ListView prayersList;
	PrayerTimesAdapter adapter;
	PrayerPreferences prayerPreferences;
	MA smartWallAd;
	/**
	 * State shared by the open dialog's seek bar listener and Save button. It is reset to the
	 * tapped prayer's stored offset each time a dialog opens.
	 */
	int alarmOffset;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prayer_times_list);

		prayersList = (ListView) findViewById(R.id.prayerstimeList);
		prayerPreferences = new PrayerPreferences(PrayerTimesList.this);

		// The array holds six nulls and only sets the row count to six. getView reads each row's
		// text from preferences, not from this array.
		final String[] prayers = new String[6];
		adapter = new PrayerTimesAdapter(this, R.layout.prayers_listitem, prayers);

		prayersList.setAdapter(adapter);
		prayersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showAdjustDialog(position);
			}
		});

		// The ad object is created with this activity and then asked for its wall ad. onAdCached
		// shows it once it is cached.
		smartWallAd = new MA(this, null, true);
		smartWallAd.callSmartWallAd();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	void showAdjustDialog(final int position) {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.setTitle(this.getResources().getString(R.string.dlg_3_title));
		final TextView valueText = (TextView) dialog.findViewById(R.id.txtTime);
		final SeekBar bar = (SeekBar) dialog.findViewById(R.id.seekBarTime);
		final Button saveButton = (Button) dialog.findViewById(R.id.btnSave);
		final Button cancelButton = (Button) dialog.findViewById(R.id.btnCancel);

		// The listener is attached before setProgress. This way, a stored value that differs from
		// the bar's current progress also updates the label through onProgressChanged.
		dialog.show();
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				Log.d("Alarm", "set alarm to" + progress);
				// The bar's middle (50) means no adjustment
				alarmOffset = progress - 50;
				valueText.setText(alarmOffset + "");
			}
		});
		// The bar opens at the prayer's stored offset, so Save untouched keeps it.
		alarmOffset = prayerPreferences.getPrayerOffsets()[position];
		// A stored offset of -10 puts the thumb at 40. If the listener fires here, it writes the
		// same -10 back into alarmOffset.
		bar.setProgress(50 + alarmOffset);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Positions 0 to 5 use the same prayer order as getView. Any other position saves
				// nothing but still dismisses the dialog and starts the service.
				switch (position) {
					case 0:
						prayerPreferences.setFajr(alarmOffset);
						break;
					case 1:
						prayerPreferences.setShrooq(alarmOffset);
						break;
					case 2:
						prayerPreferences.setZuhr(alarmOffset);
						break;
					case 3:
						prayerPreferences.setAsr(alarmOffset);
						break;
					case 4:
						prayerPreferences.setMaghrib(alarmOffset);
						break;
					case 5:
						prayerPreferences.setIsha(alarmOffset);
						break;

					default:
						break;
				}
				// notifyDataSetChanged makes getView re-read preferences, so the tapped row shows
				// the new offset.
				dialog.dismiss();
				adapter.notifyDataSetChanged();
				Intent intent =
						new Intent(PrayerTimesList.this, PrayerCalculationService.class);
				startService(intent);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});


	}

	/**
	 * Builds every row by inflating a fresh view, without reusing convertView. The texts come from
	 * PrayerPreferences and string resources chosen by position, not from the times array.
	 */
	private class PrayerTimesAdapter extends ArrayAdapter {
		String[] times;
		Context context;

		public PrayerTimesAdapter(Context context, int resource, String[] times) {
			super(context, resource, times);
			this.context = context;
			this.times = times;


		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.prayers_listitem, parent, false);

			TextView timeAddedText = (TextView) rowView.findViewById(R.id.TimeAdded);
			TextView prayerName = (TextView) rowView.findViewById(R.id.prayerName);

			// This order must match the Save switch in showAdjustDialog, or a row would show one
			// prayer's offset while editing another's.
			switch (position) {
				case 0:
					timeAddedText.setText(prayerPreferences.getFajr() + "");
					prayerName.setText(context.getResources().getString(R.string.salah_fagr));
					break;
				case 1:
					timeAddedText.setText(prayerPreferences.getShrooq() + "");
					prayerName.setText(context.getResources().getString(R.string.salah_Sunrise));
					break;
				case 2:
					timeAddedText.setText(prayerPreferences.getZuhr() + "");
					prayerName.setText(context.getResources().getString(R.string.salah_Dohr));
					break;
				case 3:
					timeAddedText.setText(prayerPreferences.getAsr() + "");
					prayerName.setText(context.getResources().getString(R.string.salah_asr));
					break;
				case 4:
					timeAddedText.setText(prayerPreferences.getMaghrib() + "");
					prayerName.setText(context.getResources().getString(R.string.salah_magh));
					break;
				case 5:
					timeAddedText.setText(prayerPreferences.getIsha() + "");
					prayerName.setText(context.getResources().getString(R.string.salah_isha));
					break;

				default:
					break;
			}
			return rowView;
		}

	}

	@Override
	public void noAdAvailableListener() {

	}

	/**
	 * The smartwall type is always shown, whatever type is passed in. Any exception is printed and
	 * swallowed, so an ad failure does not end the activity.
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

	/**
	 * This callback and the three after it are empty: errors and wall open or close events cause
	 * no action.
	 */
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
}
