/*
 * Requests one location fix from whichever of the GPS and network providers are enabled and
 * reports it through a LocationResult on the caller's Handler. getLocation registers a
 * satellite-status listener, starts location updates and schedules a 20-second timer. The first
 * fix from either provider cancels the timer and stops both listeners. If no fix arrives in time,
 * the timer posts the newer last-known location, or null. While the search runs, satellite counts
 * are posted to the optional GPSStatusChangedListener.
 */
package com.altezo.general;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class MyLocation {
	Timer timer1;
	LocationManager lm;
	LocationResult locationResult;
	private Handler handler;
	GPSStatusChangedListener gPSStatusChangedListener;
	GpsStatus.Listener gpsStatusListener;

	/**
	 * Receives the number of satellites in the status and how many of them were used in the
	 * current fix.
	 */
	public abstract static class GPSStatusChangedListener {
		public abstract void SatellitesChanged(int Satellites, int usableSatellites);
	}

	
	boolean gps_enabled = false;
    boolean network_enabled = false;
    
	/**
	 * Returns false when neither provider is enabled, or both checks threw; the satellite listener
	 * is removed and no result is ever posted. Otherwise it returns true and exactly one
	 * gotLocation call follows on the handler.
	 */
	public boolean getLocation(Context context, final Handler handler, LocationResult result, 
			GPSStatusChangedListener statusChangedListener) {
		// I use LocationResult callback class to pass location value from
		// MyLocation to user code.
		locationResult = result;
		this.handler= handler;
		this.gPSStatusChangedListener= statusChangedListener;
		
		// The manager is fetched once and reused on later calls on the same instance.
		if (lm == null)
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		
		// The listener is kept in a field so that the no-provider branch and
		// postLocationToUIThread can unregister it.
		lm.addGpsStatusListener(gpsStatusListener = new GpsStatus.Listener() {
			@Override
			public void onGpsStatusChanged(int event) {
				if (gPSStatusChangedListener==null)
					return;
				if(event == GpsStatus.GPS_EVENT_SATELLITE_STATUS 
						|| event == GpsStatus.GPS_EVENT_FIRST_FIX)
				{ 
					GpsStatus status = lm.getGpsStatus(null);
					Iterable<GpsSatellite> sats = status.getSatellites();
					int Satellites=0;
					int usableSatellites=0;
					Iterator<GpsSatellite> satI = sats.iterator();
					while (satI.hasNext()) {
						GpsSatellite satellite=satI.next();
						// usableSatellites counts only satellites used in the fix, so it never
						// exceeds Satellites.
						if(satellite.usedInFix())
							usableSatellites++;
						Satellites++;
					}
					// Copies into finals so the Runnable can capture them; the callback then runs
					// on the handler's thread, not the GPS callback thread.
					final int fSatellites = Satellites;
					final int fusableSatellites = usableSatellites;
					handler.post(new Runnable() {
					    public void run() {
					    	gPSStatusChangedListener.SatellitesChanged(fSatellites, fusableSatellites);
					    }
					});
				}
			}
		});

		// exceptions will be thrown if provider is not permitted.
		try {
			// If the check throws, the flag stays false and that provider is skipped.
			gps_enabled = lm
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			network_enabled = lm
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}

		// don't start listeners if no provider is enabled
		if (!gps_enabled && !network_enabled) {
			lm.removeGpsStatusListener(gpsStatusListener);
			return false;
		}

		if (gps_enabled)
			lm.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
		if (network_enabled)
			lm.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 0,
					locationListenerNetwork);
		timer1 = new Timer();
		// After 20000 ms without a fix, GetLastLocation takes over.
		timer1.schedule(new GetLastLocation(), 20000);
		return true;
	}

	/* If the timer finish we just get the last known location from each provider
	 * and return the most update */
	class GetLastLocation extends TimerTask {
		@Override
		public void run() {
			// Updates are stopped first so a late fix cannot post a second result.
			lm.removeUpdates(locationListenerGps);
			lm.removeUpdates(locationListenerNetwork);

			Location net_loc = null, gps_loc = null;
			if (gps_enabled)
				gps_loc = lm
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (network_enabled)
				net_loc = lm
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			// if there are both values use the latest one
			if (gps_loc != null && net_loc != null) {
				// Compares fix times in milliseconds; on a tie, for example both at 1000, the
				// network location is chosen.
				if (gps_loc.getTime() > net_loc.getTime())
					postLocationToUIThread(gps_loc);
				else
					postLocationToUIThread(net_loc);
				return;
			}
			else if (gps_loc != null) {
				postLocationToUIThread(gps_loc);
				return;
			} else if (net_loc != null) {
				postLocationToUIThread(net_loc);
				return;
			}
			else
				postLocationToUIThread(null);
		}
	}
	
    /**
     * Every result goes through here so gotLocation always runs on the handler's thread. The
     * location may be null. The search ends with it, so the satellite listener is removed.
     */
    protected void postLocationToUIThread(final Location location) {
	    lm.removeGpsStatusListener(gpsStatusListener);
	    handler.post(new Runnable() {
	        public void run() {
	        	locationResult.gotLocation(location);
	        }
	    });
    }
	
	LocationListener locationListenerGps = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Cancelling the timer keeps GetLastLocation from posting a second result after this
			// fix.
			timer1.cancel();
			postLocationToUIThread(location);
			lm.removeUpdates(this);
			lm.removeUpdates(locationListenerNetwork);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	LocationListener locationListenerNetwork = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Same as the GPS listener with the roles swapped: the first provider to report stops
			// the other one.
			timer1.cancel();
			postLocationToUIThread(location);
			lm.removeUpdates(this);
			lm.removeUpdates(locationListenerGps);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
