/*
 * Helpers for the tests: waits that drive the looper, storing a city in the app's preferences, and
 * a Canvas that records drawn text. run and runUntil advance Robolectric's main looper together
 * with real time, so both posted messages and background threads progress.
 */
package com.altezo.clockwidget;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Helpers the app's tests share. */
final class AppTestSupport {
	private AppTestSupport() {
	}

	/** Runs the main looper and lets the background tasks work for about that many milliseconds. */
	static void run(long millis) throws InterruptedException {
		// Steps are 50 ms, so millis is rounded up to a multiple of 50. A value of 0 or less runs
		// nothing.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** Runs as above until the condition holds, for 20 s at most (the app's tasks run one after another). */
	static void runUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// 400 steps of 50 ms give the 20 s cap. The condition is checked before each step, and a
		// timeout ends quietly, leaving the caller's asserts to fail.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++)
			run(50);
	}

	/** Saves a location as the city list does. */
	static void saveCity(Context context, String name, float lon, float lat, float zone) {
		// Writes the same OFFICECLOCK keys that the tests read back, and commit() makes them
		// visible at once.
		context.getSharedPreferences("OFFICECLOCK", 0).edit().putString("locationname", name)
				.putFloat("longitude", lon).putFloat("latitude", lat).putFloat("timezone", zone).commit();
	}

	/** A canvas on a face-sized bitmap that keeps every text drawn on it, and drawText's colours. */
	static class TextCanvas extends Canvas {
		final List<String> texts = new ArrayList<String>();
		final Map<String, Integer> colours = new HashMap<String, Integer>();

		TextCanvas() {
			// Both sides of the square bitmap are the face width.
			super(Bitmap.createBitmap(ClockApp.MainBitmapLoadedWidth, ClockApp.MainBitmapLoadedWidth, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			// Colours are keyed by text, so a repeated string keeps only its last colour.
			// drawTextOnPath records no colour at all.
			colours.put(text, paint.getColor());
			super.drawText(text, x, y, paint);
		}

		@Override
		public void drawTextOnPath(String text, Path path, float h, float v, Paint paint) {
			texts.add(text);
			super.drawTextOnPath(text, path, h, v, paint);
		}
	}
}
