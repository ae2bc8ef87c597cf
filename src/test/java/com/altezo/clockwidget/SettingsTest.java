/*
 * Drives TheMainActivity in Robolectric: each setting button opens a list dialog, pick() clicks
 * one entry and reads the button's new label, and the tests check both that label and the value
 * stored in the OFFICECLOCK preferences. Other tests follow the screens that settings lead to,
 * PrayerTimeSettings and AboutTimepiece, by reading the intent the activity started and building
 * that activity from it. setUp saves a city before each activity is built, and an activity built
 * later must label its buttons from the stored choices.
 */
package com.altezo.clockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.altezo.hengaamlibrary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private SharedPreferences prefs;
	private TheMainActivity main;

	@Before
	public void setUp() {
		// Opens the same preferences file the app writes; mode 0 is Context.MODE_PRIVATE, and the
		// asserts pass defaults the code never stores, so a missing key fails.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("OFFICECLOCK", 0);
		// Saved before buildActivity so the city is already present when setup() runs the
		// activity's create and resume steps.
		AppTestSupport.saveCity(RuntimeEnvironment.getApplication(), "Tehran", 51.389f, 35.6892f, 3.5f);
		main = Robolectric.buildActivity(TheMainActivity.class).setup().get();
	}

	/**
	 * Clicks a setting button, takes the newest AlertDialog as the one that click opened, chooses
	 * list position entry (also passed as the row id) and returns the button's label afterwards;
	 * if the click opens no list dialog, the dialog found is an older one or null.
	 */
	private String pick(int button, int entry) {
		main.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getListView().performItemClick(null, entry, entry);
		return ((Button) main.findViewById(button)).getText().toString();
	}

	@Test
	public void eachDialogStoresItsChoiceAndRelabelsItsButton() {
		assertEquals("Next prayer", ((Button) main.findViewById(R.id.btnChangeFirstDisplay)).getText().toString());
		assertEquals("Weekday", pick(R.id.btnChangeFirstDisplay, 3));
		assertEquals(3, prefs.getInt("DisplayContent0_V2", -1));
		assertEquals("Iranian", pick(R.id.btn_calendar_on_display, 2));
		assertEquals(2, prefs.getInt("DisplayContent3_V2", -1));
		assertEquals("Iranian calendar", pick(R.id.btnChangeRingDateType, 1));
		// List position and stored value differ here: the second entry of the ring date list is
		// saved as 2, so positions are mapped to values rather than stored as indexes.
		assertEquals(2, prefs.getInt("RingCalendarType_V2", -1));
		// Choosing the first entry again only checks that the label changes back; the stored value
		// is not asserted.
		assertEquals("System calendar", pick(R.id.btnChangeRingDateType, 0));
		assertEquals("-1 day", pick(R.id.btnChangeHijriQamariOffset, 0));
		// The default is 9 because -1 is itself the expected value: entry 0, labelled -1 day,
		// stores -1.
		assertEquals(-1, prefs.getInt("HijriQamariOffset_V2", 9));
		assertEquals("°F", pick(R.id.btnChangeTempUnit, 1));
		assertEquals(1, prefs.getInt("TempUnit", -1));
		assertEquals("Daylight saving (+1 h)", pick(R.id.btnChangeDaylightSaving, 1));
		assertEquals("No", pick(R.id.btn_moon_borj_display, 0));
		assertEquals(0, prefs.getInt("DisplayMoonBorj", -1));
		// Entry 1 of the prayer list is a preset whose two angles, 17.7 and 4.5, are written
		// straight into fajrDegree and maghribDegree.
		assertEquals("Tehran", pick(R.id.btnChangePrayerTimeSettings, 1));
		assertEquals(17.7f, prefs.getFloat("fajrDegree", 0), 0);
		assertEquals(4.5f, prefs.getFloat("maghribDegree", 0), 0);

		// Besides storing 2, the choice must reach the running ClockApp at once, since arabic_mode
		// is checked without restarting anything.
		pick(R.id.btnFarsiWritingMethod, 2);
		assertEquals(2, prefs.getInt("FarsiWritingMethod", -1));
		assertEquals(ClockApp.ArabicWriterMode.OS4_CANT_DRAW_ON_PATH_REVERSE, main.getApp().arabic_mode);

		// a new activity labels its buttons from the stored values
		TheMainActivity again = Robolectric.buildActivity(TheMainActivity.class).setup().get();
		assertEquals("Weekday", ((Button) again.findViewById(R.id.btnChangeFirstDisplay)).getText().toString());
		assertEquals("-1 day", ((Button) again.findViewById(R.id.btnChangeHijriQamariOffset)).getText().toString());
	}

	@Test
	public void themeReloadsTheFaceBitmaps() throws Exception {
		// the face tasks run one after another: once this screen's face shows, earlier ones are done
		android.widget.ImageView clock = (android.widget.ImageView) main.findViewById(R.id.imgClock);
		AppTestSupport.runUntil(() -> clock.getDrawable() != null);
		assertEquals("Dark", pick(R.id.btnChangeClockTheme, 1));
		assertEquals(1, prefs.getInt("Theme", -1));
		// Choosing a theme drops the cached face bitmap at once, so it is null before any
		// background work has run, and the next wait sees it rebuilt.
		assertNull(ClockPaintingRoutines.clockSurfaceBitmap);
		AppTestSupport.runUntil(() -> ClockPaintingRoutines.clockSurfaceBitmap != null);
		android.graphics.Bitmap body = ClockPaintingRoutines.clockSurfaceBitmap;
		// Samples one pixel, half way across and a sixth of the way down, so the check proves the
		// rebuilt face uses the new theme and not merely that a bitmap exists.
		assertEquals(0xFF1B2A41, body.getPixel(body.getWidth() / 2, body.getHeight() / 6));
		pick(R.id.btnChangeClockTheme, 0);
		// Switching back and waiting again leaves no face build unfinished when the test ends.
		AppTestSupport.runUntil(() -> ClockPaintingRoutines.clockSurfaceBitmap != null);
	}

	@Test
	public void languageRestartsTheActivity() {
		assertEquals("فارسی", pick(R.id.btnChangeLanguage, 1));
		assertEquals(1, prefs.getInt("Language", -1));
		// Choosing a language finishes this activity and starts a fresh TheMainActivity, which is
		// how the new language takes effect.
		assertTrue(main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(TheMainActivity.class.getName(), next.getComponent().getClassName());
		// The app object reports the new language too, not only the preference.
		assertEquals(1, main.getApp().getInterfaceLanguage(0));
		// Puts the stored language back to 0 with a synchronous commit so the changed language
		// does not outlast this test.
		prefs.edit().putInt("Language", 0).commit();
	}

	@Test
	public void customPrayerAnglesAreCheckedAndSaved() {
		// Entry 7 stores no angles; it starts PrayerTimeSettings, which is then built from that
		// very intent.
		pick(R.id.btnChangePrayerTimeSettings, 7);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PrayerTimeSettings.class.getName(), intent.getComponent().getClassName());
		PrayerTimeSettings screen = Robolectric.buildActivity(PrayerTimeSettings.class, intent).setup().get();
		EditText fajr = (EditText) screen.findViewById(R.id.editFajr);
		EditText maghrib = (EditText) screen.findViewById(R.id.editMaghrib);
		assertEquals("16.5", fajr.getText().toString());
		assertEquals("2.0", maghrib.getText().toString());

		fajr.setText("19");
		// A fajr angle of 19 is refused: its field gets the error colour 0xffff9999 and the screen
		// stays open.
		screen.findViewById(R.id.btnOK).performClick();
		assertEquals(0xffff9999, ((ColorDrawable) fajr.getBackground()).getColor());
		assertFalse(screen.isFinishing());
		fajr.setText("17");
		maghrib.setText("0.5");
		// With fajr now accepted at 17, a maghrib of 0.5 is refused the same way; nothing is saved
		// unless both pass, as the absent fajrDegree shows.
		screen.findViewById(R.id.btnOK).performClick();
		assertEquals(0xffff9999, ((ColorDrawable) maghrib.getBackground()).getColor());
		assertFalse(screen.isFinishing());
		assertFalse(prefs.contains("fajrDegree"));

		// Digits in another script are accepted: they are read as 17.5 and 4, saved, and the
		// screen closes with PrayerTimeSettingsType set to 2.
		fajr.setText("۱۷.۵");
		maghrib.setText("۴");
		screen.findViewById(R.id.btnOK).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(17.5f, prefs.getFloat("fajrDegree", 0), 0);
		assertEquals(4f, prefs.getFloat("maghribDegree", 0), 0);
		assertEquals(2, prefs.getInt("PrayerTimeSettingsType", -1));

		// Built without an intent; Cancel closes the screen and keeps the saved 17.5 even though
		// the field was edited to 15.
		PrayerTimeSettings cancelled = Robolectric.buildActivity(PrayerTimeSettings.class).setup().get();
		((EditText) cancelled.findViewById(R.id.editFajr)).setText("15");
		cancelled.findViewById(R.id.btnCancel).performClick();
		assertTrue(cancelled.isFinishing());
		assertEquals(17.5f, prefs.getFloat("fajrDegree", 0), 0);
	}

	@Test
	public void aboutScreenShowsVersionAndLinks() {
		// getNextStartedActivity removes the intent it returns, so each pass checks only the
		// activity its own logo click started.
		for (int logo : new int[] { R.id.btnLogo, R.id.btnLogo2, R.id.btn_euphrates_logo }) {
			main.findViewById(logo).performClick();
			assertEquals(AboutTimepiece.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		AboutTimepiece about = Robolectric.buildActivity(AboutTimepiece.class).setup().get();
		assertEquals("Version : 1.0", ((android.widget.TextView) about.findViewById(R.id.lblVersion)).getText().toString());
		// The e-mail link wraps an ACTION_SEND intent in a chooser, so the inner intent is read
		// from EXTRA_INTENT.
		about.findViewById(R.id.linkEmail).performClick();
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("info@clockmaker.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		about.findViewById(R.id.linkWeb).performClick();
		Intent web = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.clockmaker.example", web.getDataString());
	}

	/**
	 * Sends down, move and up events over 40 ms, all sharing the same down time, with the move
	 * half way, so the touch frame sees a horizontal swipe of toX minus fromX pixels while y
	 * drifts only 10.
	 */
	private void fling(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 305, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 310, 0));
	}

	@Test
	public void pagesTurnByButtonsAndBySwipe() {
		ViewFlipper flip = (ViewFlipper) main.findViewById(R.id.flip1);
		assertEquals(1, flip.getDisplayedChild()); // the clock
		main.findViewById(R.id.btnShowConfig).performClick();
		assertEquals(0, flip.getDisplayedChild()); // the settings
		main.findViewById(R.id.btnShowClock).performClick();
		assertEquals(1, flip.getDisplayedChild());

		View touch = main.findViewById(R.id.frameTouch);
		// A 300 pixel swipe to the left shows the settings page, and the same swipe to the right
		// brings the clock back.
		fling(touch, 400, 100);
		assertEquals(0, flip.getDisplayedChild());
		fling(touch, 100, 400);
		assertEquals(1, flip.getDisplayedChild());
		fling(touch, 300, 250); // too short to turn
		assertEquals(1, flip.getDisplayedChild());
	}
}
