/*
 * Tests the clock face painted by ClockPaintingRoutines and the prayer and lunar values that
 * ClockApp computes for the saved city. Each test writes a city and display keys into the
 * OFFICECLOCK preferences and refreshes directly or through the main activity. It then draws onto
 * a recording TextCanvas and checks which strings appeared. placeAt derives a longitude and zone
 * from the current time so the local hour is known. Expected values are recomputed separately with
 * MA6.
 */
package com.altezo.clockwidget;

import static com.altezo.clockwidget.AppTestSupport.saveCity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.altezo.hengaamlibrary.R;

import info.eldedor.taqwim.Dbl;
import info.eldedor.taqwim.MA6;
import info.eldedor.taqwim.Ntgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ClockFaceTest {
	private ClockApp app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = (ClockApp) RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("OFFICECLOCK", 0);
	}

	/** Longitude and zone that put the local time of day at hour, on the equator. */
	private void placeAt(double hour) {
		// Takes rtcToJd as the Julian date of now. Julian days begin at noon, so adding 0.5 and
		// keeping the fraction gives the UT time of day, which × 24 gives hours.
		double utHour = (MA6.rtcToJd() + 0.5) % 1 * 24;
		// For example, hour 22.5 with UT 10.2 gives 12.3, then +36 and %24 give 0.3, and -12 gives
		// -11.7, rounded to -12. The local time is then 22.2. The +36 keeps the value positive,
		// and the zone stays within -12..12 whole hours, so the local hour is within half an hour
		// of the one asked.
		double zone = Math.round(((hour - utHour) % 24 + 36) % 24 - 12);
		// A longitude of zone × 15 degrees puts the solar time in line with the zone.
		saveCity(app, "Here", (float) (zone * 15), 0f, (float) zone);
	}

	private AppTestSupport.TextCanvas drawFace() {
		AppTestSupport.TextCanvas canvas = new AppTestSupport.TextCanvas();
		// Paints straight onto the canvas at the face's loaded size, with no activity involved.
		new ClockPaintingRoutines(app, app).buildClockCanvas(false, false, ClockRender.Background, canvas,
				ClockApp.MainBitmapLoadedWidth, ClockApp.MainBitmapLoadedWidth, false);
		return canvas;
	}

	@Test
	public void mainScreenPaintsTheFaceForTheSavedCity() throws Exception {
		saveCity(app, "Tehran", 51.389f, 35.6892f, 3.5f);
		prefs.edit().putInt("DisplayContent1_V2", 1).commit();
		TheMainActivity main = Robolectric.buildActivity(TheMainActivity.class).setup().get();
		ImageView clock = (ImageView) main.findViewById(R.id.imgClock);
		// The face is painted in the background, so this waits until the ImageView has a drawable.
		AppTestSupport.runUntil(() -> clock.getDrawable() != null);
		Bitmap face = ((BitmapDrawable) clock.getDrawable()).getBitmap();
		assertEquals(ClockApp.MainBitmapLoadedWidth, face.getWidth());
		// Only loose ranges are checked, since the exact lunar date depends on the day the test
		// runs.
		assertTrue(app.Qamari_Y > 1400 && app.Qamari_D >= 1 && app.Qamari_D <= 30);
		assertTrue(app.MoonBorj >= 0 && app.MoonBorj <= 11);

		AppTestSupport.TextCanvas canvas = drawFace();
		assertTrue(canvas.texts.contains(ClockApp.firstPrayerLabel));
		assertTrue(canvas.texts.contains(ClockApp.firstPrayerTime));
		assertTrue(canvas.texts.contains(ClockApp.lblsBorooj[app.MoonBorj]));
		assertTrue(canvas.texts.contains(String.format("%d/%02d/%02d", app.Qamari_Y, app.Qamari_M, app.Qamari_D)));
		// The days just before and after the current lunar day are left out of the check.
		for (int day = 1; day <= 31; day++)
			if (day != app.Qamari_D + 1 && day != app.Qamari_D - 1)
				assertTrue("day " + day, canvas.texts.contains(String.valueOf(day)));
	}

	/** The main screen's update loop: its runnables waiting on the main looper. */
	private static int updateLoops() {
		int n = 0;
		// Walks MessageQueue's private mMessages chain by reflection. It counts callbacks whose
		// class is nested in TheMainActivity.
		Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
		for (; m != null; m = ReflectionHelpers.getField(m, "next"))
			if (m.getCallback() != null && m.getCallback().getClass().getEnclosingClass() == TheMainActivity.class)
				n++;
		return n;
	}

	@Test
	public void pausingEndsTheUpdateLoopAndResumingStartsOne() throws Exception {
		ActivityController<TheMainActivity> main = Robolectric.buildActivity(TheMainActivity.class).setup();
		// A pause and resume cycle must not leave a second loop running, hence exactly 1.
		main.pause().resume();
		AppTestSupport.run(200);
		assertEquals(1, updateLoops());
		main.pause().stop().destroy();
		AppTestSupport.run(200);
		assertEquals(0, updateLoops());
	}

	@Test
	public void moonPhaseImageFollowsTheLunarDay() {
		saveCity(app, "Tehran", 51.389f, 35.6892f, 3.5f);
		app.refreshPrayerTimes();
		ClockPaintingRoutines painter = new ClockPaintingRoutines(app, app);
		AppTestSupport.TextCanvas canvas = new AppTestSupport.TextCanvas();
		painter.buildClockCanvas(false, false, ClockRender.Background, canvas, canvas.getWidth(), canvas.getHeight(), false);
		Bitmap phase = ClockPaintingRoutines.clockMoonPhase;
		// Moves the lunar day to another value in 2..29 that always differs from the old one. For
		// example, day 28 becomes 2 and day 5 becomes 7.
		app.Qamari_D = app.Qamari_D % 28 + 2;
		// Without this reset the painter would reuse its moon bitmap. assertNotSame then requires
		// a new bitmap object.
		ReflectionHelpers.setField(painter, "lastMinutes", -1); // a minute has passed
		painter.buildClockCanvas(false, false, ClockRender.Background, canvas, canvas.getWidth(), canvas.getHeight(), false);
		assertNotSame(phase, ClockPaintingRoutines.clockMoonPhase);
	}

	@Test
	public void temperatureInTheFirstSlotTakesTheThemesColours() {
		saveCity(app, "Tehran", 51.389f, 35.6892f, 3.5f);
		// The temperatures are static fields set directly, so no weather request is needed.
		ClockApp.WeatherTask.temp_C = "21°C";
		prefs.edit().putInt("DisplayContent0_V2", 4).putInt("Theme", 1).commit();
		// Slot 0 with content 4 shows the temperature. Each theme gives it its own colour, and
		// theme 1 uses white.
		assertEquals(Color.WHITE, (int) drawFace().colours.get("21°C"));
		prefs.edit().putInt("Theme", 2).commit();
		assertEquals(0xFF000033, (int) drawFace().colours.get("21°C"));
	}

	@Test
	public void withoutALocationOnlyThePlainBodyIsDrawn() {
		// A fresh preferences file has no city, so no text is drawn at all.
		assertTrue(drawFace().texts.isEmpty());
	}

	@Test
	public void faceFollowsTheSettings() {
		saveCity(app, "Tehran", 51.389f, 35.6892f, 3.5f);
		ClockApp.WeatherTask.temp_C = "21°C";
		ClockApp.WeatherTask.temp_F = "69°F";
		// The asserts below show that TempUnit 1 selects Fahrenheit and that DisplayMoonBorj 0
		// hides the zodiac label. They also show that none of these slots holds the next prayer.
		prefs.edit().putInt("DisplayContent0_V2", 4).putInt("DisplayContent1_V2", 3).putInt("DisplayContent2_V2", 2)
				.putInt("DisplayMoonBorj", 0).putInt("TempUnit", 1).commit();
		app.refreshPrayerTimes();
		AppTestSupport.TextCanvas canvas = drawFace();
		assertTrue(canvas.texts.contains("69°F"));
		assertFalse(canvas.texts.contains("21°C"));
		// Date.getDay() returns 0 for Sunday, the same order the Persian check on index 0 relies
		// on.
		assertTrue(canvas.texts.contains(app.lblsDayOfWeek[new java.util.Date().getDay()]));
		assertFalse(canvas.texts.contains(ClockApp.lblsBorooj[app.MoonBorj]));
		assertFalse(canvas.texts.contains(ClockApp.firstPrayerLabel));

		// Language 1 writes numbers in Persian digits, such as the 69°F and the day 31 below. It
		// is set back to 0 at the end so later tests see the default labels.
		prefs.edit().putInt("Language", 1).commit();
		app.setUILanguage();
		canvas = drawFace();
		assertTrue(canvas.texts.contains("۶۹°F"));
		assertTrue(canvas.texts.contains("۳۱"));
		assertEquals("یکشنبه", app.lblsDayOfWeek[0]);
		prefs.edit().putInt("Language", 0).commit();
		app.setUILanguage();
	}

	@Test
	public void nextPrayerAfterMaghribIsTomorrowsDawn() {
		// At about 22:30 local time the evening prayers have passed, so the next one listed is
		// dawn and it is night.
		placeAt(22.5);
		app.refreshPrayerTimes();
		assertEquals(app.getString(R.string.lblFajr), ClockApp.firstPrayerLabel);
		assertFalse(ClockApp.itIsDay);
		SharedPreferences s = prefs;
		// The zone is expressed in days so it can shift Julian dates to local time.
		double zone = s.getFloat("timezone", 0) / 24.0;
		// Local midnight as a Julian date: shift to local time, add 0.5 so days start at midnight,
		// floor, then undo both shifts. midnight + 1 is the start of tomorrow.
		double midnight = Math.floor(MA6.rtcToJd() + zone + 0.5) - 0.5 - zone;
		Dbl rise = new Dbl(0);
		// Only the first output, rise, is read. Its local time is what firstPrayerTime must show.
		MA6.plntRSNew(midnight + 1, 16.5, s.getFloat("longitude", 0), 0, 1, rise, new Dbl(0), new Dbl(0), new Dbl(0),
				new Dbl(0), new Dbl(0), new Ntgr(0));
		// Converts back to minutes of the local day. For example, a fraction of 0.2 gives 288
		// minutes, shown as 04:48.
		int minutes = (int) Math.round((rise.val + zone + 0.5) % 1 * 1440);
		assertEquals(String.format(Locale.ENGLISH, "%02d:%02d", minutes / 60, minutes % 60), ClockApp.firstPrayerTime);

		placeAt(13.5); // after noon: maghrib comes next, and the Sun is up
		app.refreshPrayerTimes();
		assertEquals(app.getString(R.string.lblMaghrib), ClockApp.firstPrayerLabel);
		assertTrue(ClockApp.itIsDay);
	}

	@Test
	public void daylightSavingShiftsTheTimesByAnHour() {
		placeAt(9.5);
		app.refreshPrayerTimes();
		String standard = ClockApp.firstPrayerTime;
		prefs.edit().putInt("DaylightSaving", 1).commit();
		app.refreshPrayerTimes();
		// Turns HH:MM into minutes, so 05:10 becomes 310. Daylight saving must make the same
		// prayer exactly 60 minutes later.
		int a = Integer.parseInt(standard.substring(0, 2)) * 60 + Integer.parseInt(standard.substring(3));
		int b = Integer.parseInt(ClockApp.firstPrayerTime.substring(0, 2)) * 60 + Integer.parseInt(ClockApp.firstPrayerTime.substring(3));
		assertEquals(60, b - a);
	}

	@Test
	public void hijriOffsetMovesTheLunarDateByADay() {
		placeAt(12);
		Ntgr y = new Ntgr(0), m = new Ntgr(0);
		Dbl d = new Dbl(0);
		// For offsets -1, 0 and +1, the offset in days is added to the local Julian date and the
		// result converted with MA6. The date is packed as y×10000 + m×100 + d, so one assert
		// compares all three parts. For example, year 1445, month 9, day 3 becomes 14450903.
		for (int offset = -1; offset <= 1; offset++) {
			prefs.edit().putInt("HijriQamariOffset_V2", offset).commit();
			app.refreshPrayerTimes();
			MA6.jdToQmr(MA6.rtcToJd() + prefs.getFloat("timezone", 0) / 24.0 + offset, y, m, d);
			assertEquals(y.val * 10000 + m.val * 100 + (int) d.val, app.Qamari_Y * 10000 + app.Qamari_M * 100 + app.Qamari_D);
		}
		// Qamari_M is 1-based, hence the -1 into the month label array.
		assertNotNull(ClockApp.lblsMNT_QAMARI[app.Qamari_M - 1]);
	}
}
