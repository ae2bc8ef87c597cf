/*
 * Runs the app end to end under Robolectric and records what it shows. An optional weather server
 * and city choice are set up first. The main activity is then built, and any first-run launch
 * intent is followed into the location screen. The run helper advances the main looper in 100 ms
 * steps while real time also passes. Whichever activity ends on top has its text views printed and
 * its window saved as a PNG. Both widget sizes are rendered only when the main screen is on top.
 */
package com.altezo.clockwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altezo.commonroutines.citylist;
import com.altezo.hengaamlibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import weatherstandin.WeatherStandIn;

/**
 * The start: runs the app in Robolectric as a phone would (ClockApp, then TheMainActivity from the
 * launcher), prints the main screen's texts and saves PNGs under target/. -Dcity=NAME first picks
 * that city in the city list; -Dtemp=21.7 starts the weather stand-in with that reading and shows
 * the temperature in the second display slot. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		// Both default to the empty string, so a missing property skips its step through the
		// length() > 0 checks.
		String city = System.getProperty("city", "");
		String temp = System.getProperty("temp", "");
		if (temp.length() > 0) {
			int port = WeatherStandIn.start(0, Double.parseDouble(temp), "Clear").getAddress().getPort();
			// Only the port changes, and the three %s slots stay for the app to fill. commit()
			// writes synchronously, so the activity built next reads the new URL.
			RuntimeEnvironment.getApplication().getSharedPreferences("OFFICECLOCK", 0).edit()
					.putString("WeatherUrl", "http://api.openweathermap.org:" + port
							+ "/data/2.5/weather?lat=%s&lon=%s&units=metric&appid=%s")
					.commit();
		}
		ActivityController<TheMainActivity> main = Robolectric.buildActivity(TheMainActivity.class).setup();
		run(1);
		Activity top = main.get();
		// A non-null started intent means the main screen asked for a location first. That intent
		// is replayed into a real LocationSelectionActivity, which then counts as the top screen.
		Intent firstRun = shadowOf(main.get()).getNextStartedActivity();
		if (firstRun != null) {
			top = Robolectric.buildActivity(LocationSelectionActivity.class, firstRun).setup().get();
			if (city.length() > 0) {
				top.findViewById(R.id.btn_show_city_list).performClick();
				Intent listIntent = shadowOf(top).getNextStartedActivity();
				citylist list = Robolectric.buildActivity(citylist.class, listIntent).setup().get();
				((EditText) list.findViewById(R.id.EditText01)).setText(city);
				ListView lv = (ListView) list.findViewById(R.id.ListView01);
				System.out.println("City list: " + lv.getAdapter().getItem(0));
				lv.performItemClick(null, 0, 0);
				// Robolectric does not pass results between activities, so the list's result code
				// is handed to the location screen by hand.
				shadowOf(top).receiveResult(listIntent, shadowOf(list).getResultCode(), null);
				// A full stop and restart cycle makes the main screen take up the saved city and
				// be the top again.
				main.pause().stop().restart().start().resume();
				top = main.get();
			}
		}
		run(3);
		// The picker is used only on the main screen, and position 4 is the entry chosen from the
		// dialog's list.
		if (temp.length() > 0 && top == main.get()) {
			main.get().findViewById(R.id.btnChangeSecondDisplay).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 4, 4);
		}
		run(2);

		if (top == main.get())
			printTexts(main.get().getWindow().getDecorView());
		else
			printTexts(top.getWindow().getDecorView());
		// The file name tells which screen was captured, for example start-location.png when the
		// first-run screen stayed on top.
		save(drawWindow(top), "target/start-" + (top == main.get() ? "main" : "location") + ".png");

		if (top == main.get()) {
			ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(top));
			saveWidget(widgets, ClockWidgetReceiver_2x2.class, "target/start-widget-2x2.png");
			saveWidget(widgets, ClockWidgetReceiver_3x3.class, "target/start-widget-3x3.png");
		}
	}

	/** Lets the main looper and the background tasks run for about that many seconds. */
	private static void run(int seconds) throws InterruptedException {
		// Runs seconds × 10 steps of 100 ms. Each step idles the looper's clock and also sleeps
		// real time, so threads outside the looper progress too.
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	private static void printTexts(View v) {
		// Walks the view tree depth first. Only TextViews with an id are printed, Buttons included
		// since they extend TextView, each named by its resource entry.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
		else if (v instanceof TextView && v.getId() != View.NO_ID)
			System.out.println(v.getResources().getResourceEntryName(v.getId()) + ": " + ((TextView) v).getText());
	}

	private static Bitmap drawWindow(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// Uses the decor view's laid-out size, which setup() provides. A width or height of 0
		// would make createBitmap throw.
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(b));
		return b;
	}

	private static void saveWidget(ShadowAppWidgetManager widgets, Class<? extends ClockWidgetReceiver> cls, String file)
			throws Exception {
		// Creates a widget instance for the receiver class, then reads the drawable from the
		// R.id.widget ImageView of its recorded views. The cast assumes a BitmapDrawable.
		int id = widgets.createWidget(cls, R.layout.clock_widget);
		ImageView face = (ImageView) widgets.getViewFor(id).findViewById(R.id.widget);
		save(((BitmapDrawable) face.getDrawable()).getBitmap(), file);
	}

	private static void save(Bitmap b, String file) throws Exception {
		// try-with-resources closes the stream even if compress throws. The quality of 100 has no
		// effect for lossless PNG.
		try (FileOutputStream out = new FileOutputStream(new File(file))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file + " (" + b.getWidth() + "x" + b.getHeight() + ")");
	}
}
