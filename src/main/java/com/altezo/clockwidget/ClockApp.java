/*
 * Holds app-wide state that the clock face and widgets read: the art scale for the screen, labels
 * for the chosen language, the next prayer's label and time, whether the Sun is up, the Moon's
 * sign and the lunar date. onCreate sets the scale, loads the labels and computes the sky values
 * once. Other code must call refreshPrayerTimes and refreshWeather again to keep them current.
 * Most of these values are static fields that readers take directly, with no locking. Weather
 * readings arrive later in WeatherTask's static strings when its background request ends.
 */
package com.altezo.clockwidget;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.altezo.commonroutines.WeatherJSON;
import com.altezo.hengaamlibrary.R;

import info.eldedor.taqwim.Dbl;
import info.eldedor.taqwim.MA6;
import info.eldedor.taqwim.Ntgr;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * The application: settings from prefs "OFFICECLOCK", the labels the face draws, the next prayer,
 * the Moon's sign and the lunar date, the temperature, and the home-screen widgets.
 */
public class ClockApp extends Application {

	/** How Farsi text is written on the face, chosen by the user ("FarsiWritingMethod"). */
	public enum ArabicWriterMode {
		/**
		 * The ordinal is what is stored under FarsiWritingMethod, so reordering these values
		 * changes what saved settings mean.
		 */
		OS4_CAN_DRAW_ON_PATH, OS4_CANT_DRAW_ON_PATH, OS4_CANT_DRAW_ON_PATH_REVERSE, OS4_SONY_CANT_DRAW_ON_PATH_REVERSE
	}

	/** Width and height in pixels the face's art is made for; the face is that times ResampleScale. */
	static final int ART_WIDTH = 600;
	/** The weather is asked for again after this many milliseconds. */
	static final long WEATHER_INTERVAL = 30 * 60 * 1000L;
	/** The weather service's address (lat, lon, key); a setting under "WeatherUrl". */
	static final String DEFAULT_WEATHER_URL = "http://api.openweathermap.org/data/2.5/weather?lat=%s&lon=%s&units=metric&appid=%s";

	/**
	 * Pixel side the face is drawn at, set in onCreate as ART_WIDTH times ResampleScale.
	 */
	public static int MainBitmapLoadedWidth = ART_WIDTH;
	/**
	 * 1, 0.5 or 0.25, chosen in onCreate from the screen's shorter side.
	 */
	public static float ResampleScale = 1f;
	public static Bitmap.Config mainBitmapBitdepth = Bitmap.Config.ARGB_8888;
	public static Locale enLocale = Locale.ENGLISH;
	/**
	 * True at start, so the first refreshWeather always sends a request; refreshWeather clears it
	 * when it does.
	 */
	public static boolean locationChanged = true;
	public static boolean itIsDay = true;
	public static String firstPrayerLabel = "", firstPrayerTime = "";
	/**
	 * Static, unlike the weekday labels, and filled by setUILanguage.
	 */
	public static String[] lblsMNT_MILADI, lblsMNT_SHAMSI, lblsMNT_QAMARI, lblsBorooj;

	public String[] lblsDayOfWeek, lblsWritings;
	public ArabicWriterMode arabic_mode = ArabicWriterMode.OS4_CAN_DRAW_ON_PATH;
	/**
	 * Zero-based sign index into lblsBorooj (0 = Aries): jaiMah's 1-based number minus one.
	 */
	public int MoonBorj = 0;
	/**
	 * These defaults remain until refreshPrayerTimes runs with a saved location.
	 */
	public int Qamari_D = 1, Qamari_M = 1, Qamari_Y = 0;

	/**
	 * Start time in milliseconds of the last request sent; it counts even when that request fails.
	 */
	private long lastWeatherRequest = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screen = Math.min(dm.widthPixels, dm.heightPixels);
		// A shorter side of 1080 px gives 1; 480 px is at least 300, so it gives 0.5; 240 px gives
		// 0.25. MainBitmapLoadedWidth is then 600, 300 or 150.
		ResampleScale = screen >= ART_WIDTH ? 1f : (screen >= ART_WIDTH / 2 ? 0.5f : 0.25f);
		MainBitmapLoadedWidth = (int) (ART_WIDTH * ResampleScale);
		// The locale must be set first, because refreshPrayerTimes reads the prayer label through
		// getString.
		setUILanguage();
		refreshPrayerTimes();
	}

	private SharedPreferences settings() {
		return getSharedPreferences("OFFICECLOCK", 0);
	}

	public int getClockTheme() {
		return settings().getInt("Theme", 0);
	}

	/** Slots 0..2 hold a code of lblsDisplayContent, slot 3 the month box's calendar. */
	public int getDisplayContent(int i) {
		final int[] defaults = { 5, 0, 3, 0 };
		// Keys run from DisplayContent0_V2 to DisplayContent3_V2, each with its own default from
		// the array.
		return settings().getInt(String.format(enLocale, "DisplayContent%d_V2", i), defaults[i]);
	}

	public int getRingCalendarType() {
		return settings().getInt("RingCalendarType_V2", 2);
	}

	public int getTempUnit() {
		return settings().getInt("TempUnit", 0);
	}

	public int getDaylightSaving() {
		return settings().getInt("DaylightSaving", 0);
	}

	public int getMoonBorjDisplay() {
		return settings().getInt("DisplayMoonBorj", 1);
	}

	public int getInterfaceLanguage(int unused) {
		return settings().getInt("Language", 0);
	}

	public int getPrayerTimeSettingsType() {
		return settings().getInt("PrayerTimeSettingsType", 0);
	}

	public int getHijriQamariOffset() {
		return settings().getInt("HijriQamariOffset_V2", 0);
	}

	public boolean isGooglePlayMarket() {
		// Decided by the app_market string resource, not by any runtime check.
		return "GooglePlay".equals(getString(R.string.app_market));
	}

	/** Applies the chosen language to the app's resources and loads the labels the face draws. */
	public void setUILanguage() {
		Resources res = getResources();
		// Copies the configuration so only the locale changes; 0 selects English and any other
		// value Farsi.
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(getInterfaceLanguage(0) == 0 ? Locale.ENGLISH : new Locale("fa"));
		// From here on, getString and getStringArray on these resources follow the chosen
		// language, including the arrays loaded below.
		res.updateConfiguration(config, res.getDisplayMetrics());
		lblsDayOfWeek = res.getStringArray(R.array.lblsDayOfWeek);
		lblsMNT_MILADI = res.getStringArray(R.array.lblsMonthNames_Miladi);
		lblsMNT_SHAMSI = res.getStringArray(R.array.lblsMonthNames_Shamsi);
		lblsMNT_QAMARI = res.getStringArray(R.array.lblsMonthNames_Qamari);
		lblsBorooj = res.getStringArray(R.array.lblsBorooj);
		// lblsWritings lists the enum names in ordinal order, so position i names the mode stored
		// as i.
		ArabicWriterMode[] modes = ArabicWriterMode.values();
		lblsWritings = new String[modes.length];
		for (int i = 0; i < modes.length; i++)
			lblsWritings[i] = modes[i].name();
		arabic_mode = modes[settings().getInt("FarsiWritingMethod", 0)];
	}

	/**
	 * Works out, for the saved location, the next of today's dawn, sunrise, noon and maghrib (after
	 * maghrib, tomorrow's dawn), whether the Sun is up, the Moon's sign and the lunar date.
	 */
	public void refreshPrayerTimes() {
		SharedPreferences s = settings();
		// With no saved location name nothing is computed, and every output keeps its previous
		// value.
		if (s.getString("locationname", "").length() == 0)
			return;
		double lon = s.getFloat("longitude", 0), lat = s.getFloat("latitude", 0);
		// Zone in days: e.g. timezone 3.5 plus daylight saving 1 gives 4.5 / 24 = 0.1875.
		double zone = (s.getFloat("timezone", 0) + getDaylightSaving()) / 24.0;
		double fajr = s.getFloat("fajrDegree", 16.5f), maghrib = s.getFloat("maghribDegree", 2f);
		// Julian day of now, in UT.
		double now = MA6.rtcToJd();
		// Example: now 2460000.8 and zone 0.1875 give floor(2460001.4875) = 2460001, minus 0.5 and
		// minus 0.1875, which is 2460000.3125, the UT of local midnight.
		double midnight = Math.floor(now + zone + 0.5) - 0.5 - zone; // UT of the local day's 0h

		// Out-parameters reused by every plntRSNew call below; each call resets them to 0 first.
		Dbl rise = new Dbl(0), transit = new Dbl(0), set = new Dbl(0);
		Dbl rise2 = new Dbl(0), transit2 = new Dbl(0), set2 = new Dbl(0);
		Ntgr flag = new Ntgr(0);
		double[] times = new double[4];
		// Dawn is the rise past fajrDegree below the horizon, so its time is this call's rise.
		MA6.plntRSNew(midnight, fajr, lon, lat, 1, rise, transit, set, rise2, transit2, set2, flag);
		times[0] = rise.val;
		// Maghrib is the setting at maghribDegree below the horizon; this call overwrites the dawn
		// values already copied out.
		MA6.plntRSNew(midnight, maghrib, lon, lat, 1, rise, transit, set, rise2, transit2, set2, flag);
		times[3] = set.val;
		// h0 = 0 gives standard sunrise, the noon transit and sunset; this last call's flag, rise
		// and set feed the day test below.
		MA6.plntRSNew(midnight, 0, lon, lat, 1, rise, transit, set, rise2, transit2, set2, flag);
		times[1] = rise.val;
		times[2] = transit.val;
		// flag 1 means the Sun stays up for the whole window and flag -1 means it stays down. With
		// flag 0 it is day from sunrise on, and before sunset, where a missing sunset (0) counts
		// as still up.
		itIsDay = flag.val == 1 || (flag.val == 0 && now >= rise.val && (set.val == 0 || now < set.val));

		// Same order as times[]: dawn, sunrise, noon, maghrib.
		final int[] labels = { R.string.lblFajr, R.string.lblToloo, R.string.lblZohr, R.string.lblMaghrib };
		int next = -1;
		// Picks the first of the four still ahead; a missing event is 0, which is never after now,
		// so it is skipped.
		for (int i = 0; i < 4 && next < 0; i++)
			if (times[i] > now)
				next = i;
		double when;
		// All four have passed, so the next is tomorrow's dawn, computed from the following
		// midnight.
		if (next < 0) {
			MA6.plntRSNew(midnight + 1, fajr, lon, lat, 1, rise, transit, set, rise2, transit2, set2, flag);
			next = 0;
			when = rise.val;
		} else
			when = times[next];
		firstPrayerLabel = getString(labels[next]);
		// Local minutes of the day: the fraction of when + zone past the civil start. For example,
		// 2460001.25 gives 0.25 × 1440 = 360, which is 06:00. The % 1440 turns a round-up to 1440
		// into 00:00.
		int minutes = (int) Math.round((when + zone + 0.5 - Math.floor(when + zone + 0.5)) * 1440) % 1440;
		firstPrayerTime = String.format(enLocale, "%02d:%02d", minutes / 60, minutes % 60);

		Ntgr sign = new Ntgr(0), deg = new Ntgr(0), min = new Ntgr(0), y = new Ntgr(0), m = new Ntgr(0);
		Dbl d = new Dbl(0);
		// Only the sign is used here; d gets the next-sign moment and is then reused for the lunar
		// day.
		MA6.jaiMah(now, sign, deg, min, d);
		MoonBorj = sign.val - 1;
		// Lunar date of the local civil day, moved by the user's whole-day offset.
		MA6.jdToQmr(now + zone + getHijriQamariOffset(), y, m, d);
		Qamari_Y = y.val;
		Qamari_M = m.val;
		// Whole day only; jdToQmr leaves the fraction of the day in d.
		Qamari_D = (int) d.val;
	}

	/** Starts WeatherTask when the reading is older than WEATHER_INTERVAL or the location changed. */
	public void refreshWeather() {
		SharedPreferences s = settings();
		if (s.getString("locationname", "").length() == 0)
			return;
		long now = System.currentTimeMillis();
		// Sends nothing unless the location changed or 30 minutes have passed since the last
		// request started.
		if (!locationChanged && now - lastWeatherRequest < WEATHER_INTERVAL)
			return;
		// Both are set before the task runs, so calls made while it is running do not start
		// another request.
		locationChanged = false;
		lastWeatherRequest = now;
		// The format, default or from WeatherUrl, takes latitude, longitude and the key in that
		// order.
		String url = String.format(enLocale, s.getString("WeatherUrl", DEFAULT_WEATHER_URL),
				String.valueOf(s.getFloat("latitude", 0)), String.valueOf(s.getFloat("longitude", 0)),
				s.getString("WeatherApiKey", ""));
		new WeatherTask().execute(url);
	}

	/** Redraws the placed widgets of both sizes, or only widgetId when it is not -1; each call redraws, forced or not. */
	public void refreshAllWidgets(boolean force, int widgetId) {
		// With null text only the faces are redrawn.
		ClockWidgetReceiver.updateWidgets(this, ClockWidgetReceiver_2x2.class, widgetId, null);
		ClockWidgetReceiver.updateWidgets(this, ClockWidgetReceiver_3x3.class, widgetId, null);
	}

	/** Asks the weather service for the current temperature and keeps the last good reading. */
	public static class WeatherTask extends AsyncTask<String, Void, WeatherJSON> {
		/**
		 * Static, so the last good reading outlives the task and is shared by every reader; both
		 * strings are empty until the first good reply.
		 */
		public static String temp_C = "", temp_F = "";

		@Override
		protected WeatherJSON doInBackground(String... urls) {
			try {
				// Any exception, such as a failed connection, a 10-second timeout or a parse
				// error, ends in null, and the previous reading stays.
				HttpURLConnection c = (HttpURLConnection) new URL(urls[0]).openConnection();
				c.setConnectTimeout(10000);
				c.setReadTimeout(10000);
				InputStream in = c.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				// read returns -1 at the end of the stream, which ends the loop.
				while ((n = in.read(buf)) > 0)
					body.write(buf, 0, n);
				in.close();
				WeatherJSON json = new WeatherJSON(body.toString("UTF-8"));
				json.Process_openweathermap();
				return json;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(WeatherJSON json) {
			// A reply without a temperature also keeps the previous reading; this runs on the main
			// thread.
			if (json != null && json.temperature_C.length() > 0) {
				temp_C = json.temperature_C + "°C";
				temp_F = json.temperature_F + "°F";
			}
		}
	}
}
