/*
 * Creates clock widgets through Robolectric's shadow AppWidgetManager and inspects the views it
 * holds for them, while the shadow AlarmManager shows which repeating alarms the app keeps. The
 * 60000 ms alarm must exist while any clock widget provider is enabled and go once the last is
 * disabled; the activity's own 20000 ms alarm writes text into the widget.
 */
package com.altezo.clockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altezo.hengaamlibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	/**
	 * Reads the bitmap from the widget's ImageView; the cast fails if anything but a
	 * BitmapDrawable is set, and the redraw checks compare these objects, not their pixels.
	 */
	private Bitmap face(int id) {
		return ((BitmapDrawable) ((ImageView) widgets.getViewFor(id).findViewById(R.id.widget)).getDrawable()).getBitmap();
	}

	private String text(int id) {
		return ((TextView) widgets.getViewFor(id).findViewById(R.id.time)).getText().toString();
	}

	/**
	 * Returns the first scheduled alarm with this repeat interval, or null, which is how the
	 * minute alarm is told apart from the activity's 20-second one.
	 */
	private ShadowAlarmManager.ScheduledAlarm alarmEvery(long interval) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
			if (a.getIntervalMs() == interval)
				return a;
		return null;
	}

	@Test
	public void widgetsShowTheFaceAndAreRedrawn() {
		AppTestSupport.saveCity(app, "Tehran", 51.389f, 35.6892f, 3.5f);
		int small = widgets.createWidget(ClockWidgetReceiver_2x2.class, R.layout.clock_widget);
		int large = widgets.createWidget(ClockWidgetReceiver_3x3.class, R.layout.clock_widget);
		float dp = app.getResources().getDisplayMetrics().density;
		// Widths are 110 dp and 180 dp cut to whole pixels: at density 1.5 the small face is 165
		// pixels wide.
		assertEquals((int) (110 * dp), face(small).getWidth());
		assertEquals((int) (180 * dp), face(large).getWidth());
		// The minute alarm is aimed at an exact minute boundary: its trigger time in ms divides by
		// 60000.
		assertEquals(0, alarmEvery(60000).getTriggerAtMs() % 60000);

		Bitmap before = face(small);
		app.sendBroadcast(new Intent(ClockPaintingRoutines.ACTION_UPDATE).setClass(app, ClockWidgetReceiver_2x2.class));
		// The broadcast only arrives when the main looper runs, so it is idled before the face is
		// read again.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertNotSame(before, face(small));
		before = face(large);
		((ClockApp) app).refreshAllWidgets(true, -1);
		assertNotSame(before, face(large));

		widgets.getViewFor(small).findViewById(R.id.widget).performClick();
		assertEquals(TheMainActivity.class.getName(),
				shadowOf((android.app.Application) app).getNextStartedActivity().getComponent().getClassName());
		// Disabling one provider must not cancel the shared minute alarm while the other provider
		// still has a widget.
		new ClockWidgetReceiver_2x2().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertNotNull(alarmEvery(60000)); // the 3x3 widget is still there
		new ClockWidgetReceiver_3x3().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertNull(alarmEvery(60000));
	}

	@Test
	public void activitySendsTextAndRunsTheAlarm() {
		int id = widgets.createWidget(ClockWidgetReceiver_2x2.class, R.layout.clock_widget);
		TheMainActivity main = Robolectric.buildActivity(TheMainActivity.class).setup().get();
		main.findViewById(R.id.btn_send_text).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// The actual text is the failure message; the time at the end varies, so only the prefix
		// is compared.
		assertTrue(text(id), text(id).startsWith("Button clicked on Activity at "));

		Button toggle = (Button) main.findViewById(R.id.btn_alarm_toggle);
		assertEquals("Start Alarm", toggle.getText().toString());
		toggle.performClick();
		assertEquals("Stop Alarm", toggle.getText().toString());
		ShadowAlarmManager.ScheduledAlarm alarm = alarmEvery(20000);
		// The 20-second alarm first fires about 10 s from now; the assert allows 1000 ms either
		// way.
		assertEquals(System.currentTimeMillis() + 10000, alarm.getTriggerAtMs(), 1000);
		alarms.fireAlarm(alarm);
		// Firing the alarm sends a broadcast, which only arrives once the main looper is idled.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals("Alarm triggered widget", text(id));

		// A second click cancels the 20-second alarm and restores the label.
		toggle.performClick();
		assertEquals("Start Alarm", toggle.getText().toString());
		assertNull(alarmEvery(20000));
	}
}
