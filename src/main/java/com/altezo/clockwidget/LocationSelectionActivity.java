/*
 * Lets the user pick a location either from a city list or from a GPS screen, and returns
 * RESULT_OK to its caller once either screen returns RESULT_OK. When launched with the extra mode
 * set to appinit, it swallows the back key so the user cannot leave without choosing. Request
 * codes 100 and 101 tie each launched screen to its handling in onActivityResult.
 */
package com.altezo.clockwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.altezo.commonroutines.citylist;
import com.altezo.hengaamlibrary.R;

/**
 * Lets the user enter a location. 
 * User can choose show a city name list or let device access its GPS to resolve location. 
 */
public class LocationSelectionActivity extends Activity {
	/**
	 * Set only in onCreate from the launching intent; false means the back key works normally.
	 */
	private boolean lockBackKey = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_selection);
		
		Intent intent = getIntent();
		// Each part is checked in turn, so a missing intent, extras bundle or mode key leaves the
		// back key unlocked.
		if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("mode") && intent.getExtras().getString("mode").equals("appinit")) {
			lockBackKey = true;
		}
		

		findViewById(R.id.btn_show_city_list).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LocationSelectionActivity.this, citylist.class);
				LocationSelectionActivity.this.startActivityForResult(intent, 100);
			}
		});
		
		findViewById(R.id.btn_show_gps_view).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Without the GPS feature, this click does nothing.
				boolean isPhone = LocationSelectionActivity.this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
				if (isPhone) {
					final LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
					// With GPS off, the dialog's OK button opens the system location settings; the
					// user must come back and tap again.
					if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						Intent intent = new Intent(LocationSelectionActivity.this, ActivityShowGPS.class);
						LocationSelectionActivity.this.startActivityForResult(intent, 101);						
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(LocationSelectionActivity.this);
						builder.setTitle(R.string.app_name);
						builder.setMessage(R.string.please_turn_gps_on);
						builder.setPositiveButton(R.string.lblOK, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								LocationSelectionActivity.this.startActivity(i);
							}
						});
						builder.create().show();							
					}
				}	
			}
		});

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press, so the activity stays open.
		if (lockBackKey && keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a cancelled city list, leaves this screen open for another
		// try.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		if (requestCode == 101 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
