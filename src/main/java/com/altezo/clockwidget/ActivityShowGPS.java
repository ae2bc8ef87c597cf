/*
 * Finds the device's position and saves it as the clock's location. onCreate shows zero
 * satellites, disables Save and starts a MyLocation search. Its satellite callback updates the two
 * counts. Its result callback either reports that there is no location, or keeps the fix, shows
 * its coordinates and enables Save. The fix field is the state shared between that callback and
 * saveLocation, so nothing can be saved before a non-null result. Saving writes the fix, the typed
 * name and the zone offset taken at start into prefs "OFFICECLOCK" and closes with RESULT_OK;
 * Cancel closes without setting a result.
 */
package com.altezo.clockwidget;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.altezo.general.MyLocation;
import com.altezo.hengaamlibrary.R;

import java.util.TimeZone;

/**
 * Finds the location by GPS: shows the satellites while it searches, then the fix, and saves it
 * under the name the user types.
 */
public class ActivityShowGPS extends Activity {
	/**
	 * Set only by the location callback, so it stays null until a non-null location arrives;
	 * saveLocation returns early while it is null.
	 */
	private Location fix;
	/**
	 * Hours east of UT, taken once in onCreate so the saved value matches the one shown on the
	 * zone button; e.g. an offset of 12,600,000 ms gives 3.5.
	 */
	private float timezone;
	private TextView lblWait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_gps);
		lblWait = (TextView) findViewById(R.id.lbl_warning_please_wait);
		// Fills both count labels with 0 before any status arrives.
		showSatellites(0, 0);

		// The zone saved with the fix is the device's current offset from UT, in hours.
		timezone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f;
		((Button) findViewById(R.id.btn_timezone)).setText(getString(R.string.timezone, timezone));

		final Button save = (Button) findViewById(R.id.btn_save);
		// Enabled only in gotLocation after a fix is stored.
		save.setEnabled(false);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveLocation();
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// The Handler is made on the thread running onCreate and passed in with both callbacks; a
		// false return leaves the waiting label asking for GPS to be turned on.
		boolean searching = new MyLocation().getLocation(this, new Handler(), new MyLocation.LocationResult() {
			@Override
			public void gotLocation(Location location) {
				// A null result keeps Save disabled and swaps the waiting text for a no-location
				// message.
				if (location == null) {
					lblWait.setText(R.string.no_location_selected);
					return;
				}
				fix = location;
				lblWait.setVisibility(View.GONE);
				((TextView) findViewById(R.id.lbl_long_val)).setText(getString(R.string.txt_longitude, location.getLongitude()));
				((TextView) findViewById(R.id.lbl_lat_val)).setText(getString(R.string.txt_latitude, location.getLatitude()));
				save.setEnabled(true);
			}
		}, new MyLocation.GPSStatusChangedListener() {
			@Override
			public void SatellitesChanged(int satellites, int usableSatellites) {
				showSatellites(satellites, usableSatellites);
			}
		});
		if (!searching)
			lblWait.setText(R.string.please_turn_gps_on);
	}

	private void showSatellites(int visible, int usable) {
		((TextView) findViewById(R.id.lbl_num_visible_satellites)).setText(getString(R.string.txt_num_visible_satellites, visible));
		((TextView) findViewById(R.id.lbl_num_usable_sats)).setText(getString(R.string.txt_num_usable_satellites, usable));
	}

	/** Stores the fix as the city list stores a city, and returns RESULT_OK. */
	private void saveLocation() {
		if (fix == null)
			return;
		String name = ((EditText) findViewById(R.id.txt_city_name)).getText().toString().trim();
		if (name.length() == 0)
			name = getString(R.string.new_city);
		// ClockApp reads locationname, longitude, latitude and timezone from these same prefs;
		// mode 0 is private mode.
		SharedPreferences.Editor editor = getSharedPreferences("OFFICECLOCK", 0).edit();
		editor.putString("locationmode", "gps");
		editor.putString("locationname", name);
		// A GPS fix has no country, so an empty name is stored.
		editor.putString("locationcountryname", "");
		editor.putFloat("longitude", (float) fix.getLongitude());
		editor.putFloat("latitude", (float) fix.getLatitude());
		editor.putFloat("timezone", timezone);
		// commit writes synchronously, so the values are stored before RESULT_OK reaches the
		// caller.
		editor.commit();
		setResult(RESULT_OK);
		finish();
	}
}
