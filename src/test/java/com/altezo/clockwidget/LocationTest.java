/*
 * Tests choosing a location: the first-run redirect into LocationSelectionActivity, filtering and
 * picking in citylist, and the GPS screen ActivityShowGPS with simulated satellites and fixes.
 * Choices travel through the OFFICECLOCK preferences and through activity results, which the tests
 * pass back with receiveResult. GpsStatusShadow stands in for LocationManager's shadow throughout
 * the class, and its listener list shows whether a GPS search is still running. setUp declares GPS
 * hardware and turns the network provider off, so fixes come only from what a test simulates.
 */
package com.altezo.clockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altezo.commonroutines.citylist;
import com.altezo.hengaamlibrary.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.GpsStatusShadow.class)
public class LocationTest {
	private Context app;
	private SharedPreferences prefs;
	private LocationManager lm;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("OFFICECLOCK", 0);
		lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
	}

	/**
	 * Robolectric refuses the GpsStatus APIs above SDK 30, while a phone keeps them for the app's
	 * target SDK (17): this shadow keeps them, reporting the GnssStatus a test simulates.
	 */
	@Implements(LocationManager.class)
	public static class GpsStatusShadow extends ShadowLocationManager {
		/**
		 * These are the listeners the app registered. Tests check that the list is empty to know
		 * the search has stopped.
		 */
		private final List<GpsStatus.Listener> listeners = new ArrayList<GpsStatus.Listener>();
		/**
		 * Holds the status last passed to satellites(), and stays null until then.
		 */
		private GnssStatus last;

		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			listeners.add(listener);
			return true;
		}

		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
			listeners.remove(listener);
		}

		@Implementation
		protected GpsStatus getGpsStatus(GpsStatus status) {
			// Builds a GpsStatus from the last GnssStatus through GpsStatus's static create
			// method, called by reflection. The status argument passed in is ignored.
			return ReflectionHelpers.callStaticMethod(GpsStatus.class, "create",
					ReflectionHelpers.ClassParameter.from(GnssStatus.class, last), ReflectionHelpers.ClassParameter.from(int.class, 0));
		}

		/**
		 * The status is stored before listeners are told, so a listener that calls getGpsStatus in
		 * its callback reads the new satellites.
		 */
		void satellites(GnssStatus status) {
			last = status;
			for (GpsStatus.Listener l : listeners)
				l.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sends a full press, since Activity acts on back only when an up follows a down.
	 */
	private static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void firstRunPicksACityFromTheList() throws Exception {
		ActivityController<TheMainActivity> main = Robolectric.buildActivity(TheMainActivity.class).setup();
		Intent first = shadowOf(main.get()).getNextStartedActivity();
		// The appinit mode marks the forced first-run choice. Back is ignored there, while the
		// later change screen closes on back.
		assertEquals("appinit", first.getStringExtra("mode"));
		LocationSelectionActivity select = Robolectric.buildActivity(LocationSelectionActivity.class, first).setup().get();
		back(select);
		assertFalse(select.isFinishing());

		select.findViewById(R.id.btn_show_city_list).performClick();
		// The list is started for a result, so the selection screen can react when it is picked.
		Intent listIntent = shadowOf(select).getNextStartedActivityForResult().intent;
		citylist list = Robolectric.buildActivity(citylist.class, listIntent).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.ListView01);
		// Filtering is checked step by step. "Ta" leaves only Tabriz and "xyz" leaves nothing. The
		// first hit for "te" is Tehran, which the click saves with mode cityselection.
		assertTrue(lv.getAdapter().getCount() > 50);
		((EditText) list.findViewById(R.id.EditText01)).setText("Ta");
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Tabriz, Iran", lv.getAdapter().getItem(0).toString());
		((EditText) list.findViewById(R.id.EditText01)).setText("xyz");
		assertEquals(0, lv.getAdapter().getCount());
		((EditText) list.findViewById(R.id.EditText01)).setText("te");
		lv.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals("Tehran", prefs.getString("locationname", ""));
		assertEquals("cityselection", prefs.getString("locationmode", ""));
		assertEquals(51.389f, prefs.getFloat("longitude", 0), 1e-4);
		assertEquals(35.6892f, prefs.getFloat("latitude", 0), 1e-4);
		assertEquals(3.5f, prefs.getFloat("timezone", 0), 0);

		// After the result is handed back, the selection screen finishes with RESULT_OK.
		shadowOf(select).receiveResult(listIntent, Activity.RESULT_OK, null);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		// The restart makes the main screen read the saved city into its button.
		main.pause().stop().restart().start().resume();
		assertEquals("Tehran, Iran", text(main.get(), R.id.btnChangeLocation));

		main.get().findViewById(R.id.btnChangeLocation).performClick();
		Intent change = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		// Opened from the button there is no mode extra, so back simply closes the screen.
		assertFalse(change.hasExtra("mode"));
		LocationSelectionActivity any = Robolectric.buildActivity(LocationSelectionActivity.class, change).setup().get();
		back(any);
		assertTrue(any.isFinishing());
	}

	@Test
	public void gpsFixIsShownAndSavedUnderTheTypedName() throws Exception {
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		LocationSelectionActivity select = Robolectric.buildActivity(LocationSelectionActivity.class).setup().get();
		select.findViewById(R.id.btn_show_gps_view).performClick();
		Intent gpsIntent = shadowOf(select).getNextStartedActivityForResult().intent;
		assertEquals(ActivityShowGPS.class.getName(), gpsIntent.getComponent().getClassName());

		ActivityShowGPS gps = Robolectric.buildActivity(ActivityShowGPS.class, gpsIntent).setup().get();
		assertEquals(app.getString(R.string.please_wait_while_gps_searches), text(gps, R.id.lbl_warning_please_wait));
		assertFalse(gps.findViewById(R.id.btn_save).isEnabled());
		((GpsStatusShadow) Shadow.extract(lm)).satellites(new GnssStatus.Builder()
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 3, 30, 40, 100, true, true, true, false, 0, false, 0)
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 25, 20, 200, true, true, false, false, 0, false, 0)
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 9, 28, 60, 300, true, true, true, false, 0, false, 0).build());
		// Satellites 3 and 9 have usedInFix set and 7 does not, hence 3 visible and 2 usable.
		AppTestSupport.run(200);
		assertEquals("Visible satellites: 3", text(gps, R.id.lbl_num_visible_satellites));
		assertEquals("Usable satellites: 2", text(gps, R.id.lbl_num_usable_sats));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(32.6539);
		fix.setLongitude(51.668);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		AppTestSupport.run(200);
		// Coordinates are shown with four decimals.
		assertEquals("Longitude: 51.6680", text(gps, R.id.lbl_long_val));
		assertEquals("Latitude: 32.6539", text(gps, R.id.lbl_lat_val));
		assertTrue(gps.findViewById(R.id.btn_save).isEnabled());
		assertTrue(((GpsStatusShadow) Shadow.extract(lm)).listeners.isEmpty()); // the search has ended
		// The zone button shows the device's current offset in hours as a float. For example,
		// 12600000 ms divided by 3600000 gives 3.5.
		assertEquals(app.getString(R.string.timezone, java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f),
				text(gps, R.id.btn_timezone));

		((EditText) gps.findViewById(R.id.txt_city_name)).setText("Home");
		// Save stores the typed name, mode gps and the fix's coordinates, then finishes with
		// RESULT_OK.
		gps.findViewById(R.id.btn_save).performClick();
		assertTrue(gps.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(gps).getResultCode());
		assertEquals("gps", prefs.getString("locationmode", ""));
		assertEquals("Home", prefs.getString("locationname", ""));
		assertEquals(51.668f, prefs.getFloat("longitude", 0), 1e-4);
		assertEquals(32.6539f, prefs.getFloat("latitude", 0), 1e-4);
	}

	@Test
	public void gpsOffOffersTheSettingsAndNoFixSavesNothing() throws Exception {
		// With GPS off, the selection screen asks first, and its positive button opens the system
		// location settings.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		LocationSelectionActivity select = Robolectric.buildActivity(LocationSelectionActivity.class).setup().get();
		select.findViewById(R.id.btn_show_gps_view).performClick();
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.run(50);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(select).getNextStartedActivity().getAction());

		// Built with no intent and GPS off, the screen shows a warning and registers no status
		// listener.
		ActivityShowGPS off = Robolectric.buildActivity(ActivityShowGPS.class).setup().get();
		assertEquals(app.getString(R.string.please_turn_gps_on), text(off, R.id.lbl_warning_please_wait));
		assertTrue(((GpsStatusShadow) Shadow.extract(lm)).listeners.isEmpty());

		// the provider is on but no fix comes: after MyLocation's 20 s wait it says so
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityShowGPS gps = Robolectric.buildActivity(ActivityShowGPS.class).setup().get();
		// Sleeps 20.5 s of real time to pass the wait, then run() lets the posted update reach the
		// screen.
		Thread.sleep(20500);
		AppTestSupport.run(200);
		assertEquals(app.getString(R.string.no_location_selected), text(gps, R.id.lbl_warning_please_wait));
		assertTrue(((GpsStatusShadow) Shadow.extract(lm)).listeners.isEmpty());
		// Save without a fix does nothing: the screen does not finish and no locationname is
		// stored. Only cancel closes it.
		gps.findViewById(R.id.btn_save).performClick();
		assertFalse(gps.isFinishing());
		assertFalse(prefs.contains("locationname"));
		gps.findViewById(R.id.btn_cancel).performClick();
		assertTrue(gps.isFinishing());
	}
}
