/*
 * The home-screen clock widget. The host calls onUpdate for placed widgets: each is drawn, and a
 * repeating alarm sends ACTION_UPDATE to the same receiver class at the start of every minute.
 * onReceive turns that broadcast, or an activity or alarm broadcast with a text extra, into a
 * redraw of every placed widget of its class. Drawing renders the face at the app's art size,
 * scales it to the widget and sets a click that opens TheMainActivity. onDisabled, called when the
 * last widget of the class goes, cancels the alarm.
 */
package com.altezo.clockwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.RemoteViews;

import com.altezo.hengaamlibrary.R;

/**
 * The clock widget: the face drawn into a bitmap, redrawn each minute, with the text that the
 * activity or its alarm sends. ClockWidgetReceiver_2x2 and _3x3 differ only in size.
 */
public class ClockWidgetReceiver extends AppWidgetProvider {
	/**
	 * Action and extra names that senders must match exactly.
	 */
	static final String ACTION_FROM_ACTIVITY = "ACTION_WIDGET_UPDATE_FROM_ACTIVITY";
	static final String ACTION_FROM_ALARM = "ACTION_WIDGET_UPDATE_FROM_ALARM";
	static final String EXTRA_TEXT = "INTENT_EXTRA_WIDGET TEXT";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int id : appWidgetIds)
			drawWidget(context, getClass(), id, null);
		// Setting the alarm again with a matching PendingIntent replaces the earlier one rather
		// than adding a second.
		scheduleMinuteUpdates(context, getClass(), true);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super dispatches the system's widget broadcasts, such as the one that leads to onUpdate;
		// the checks below handle only this app's own actions.
		super.onReceive(context, intent);
		String action = intent.getAction();
		// getClass() is the subclass that received the broadcast, so each size redraws only its
		// own widgets.
		if (ClockPaintingRoutines.ACTION_UPDATE.equals(action))
			updateWidgets(context, getClass(), -1, null);
		else if (ACTION_FROM_ACTIVITY.equals(action) || ACTION_FROM_ALARM.equals(action))
			updateWidgets(context, getClass(), -1, intent.getStringExtra(EXTRA_TEXT));
	}

	@Override
	public void onDisabled(Context context) {
		scheduleMinuteUpdates(context, getClass(), false);
	}

	/** Starts (or cancels) the per-minute ACTION_UPDATE broadcast to this widget class. */
	static void scheduleMinuteUpdates(Context context, Class<?> cls, boolean on) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, cls).setAction(ClockPaintingRoutines.ACTION_UPDATE);
		// Built the same way for setting and cancelling, so cancel matches the alarm that on set.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		if (on) {
			long now = System.currentTimeMillis();
			// First fire at the next whole minute: now = 125,300 ms gives 125,300 − 5,300 + 60,000
			// = 180,000. RTC does not wake a sleeping device.
			am.setRepeating(AlarmManager.RTC, now - now % 60000 + 60000, 60000, pi);
		} else
			am.cancel(pi);
	}

	/** Redraws each placed widget of the class, or only widgetId unless it is -1, with text if not null. */
	static void updateWidgets(Context context, Class<?> cls, int widgetId, String text) {
		// Ids of the widgets of this provider class now placed; if there are none, nothing is
		// drawn.
		int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, cls));
		for (int id : ids)
			if (widgetId == -1 || widgetId == id)
				drawWidget(context, cls, id, text);
	}

	/**
	 * Draws the face (background pass, no seconds) at its own size, as the hands are drawn unscaled
	 * about its centre, then scales it to the widget's size and puts it on the widget.
	 */
	static void drawWidget(Context context, Class<?> cls, int widgetId, String text) {
		ClockApp app = (ClockApp) context.getApplicationContext();
		float dp = context.getResources().getDisplayMetrics().density;
		// Target side in pixels: 180 dp for the 3x3 class and 110 dp otherwise; at density 2 that
		// is 360 or 220.
		int size = (int) ((cls == ClockWidgetReceiver_3x3.class ? 180 : 110) * dp);
		int face = ClockApp.MainBitmapLoadedWidth;
		Bitmap bitmap = Bitmap.createBitmap(face, face, Bitmap.Config.ARGB_8888);
		new ClockPaintingRoutines(context, app).buildClockCanvas(false, true, ClockRender.Background,
				new Canvas(bitmap), face, face, false);
		// Filtered scaling to the widget's side; the scaled copy replaces the drawn bitmap.
		bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.clock_widget);
		views.setImageViewBitmap(R.id.widget, bitmap);
		// Null text leaves R.id.time unset in these views.
		if (text != null)
			views.setTextViewText(R.id.time, text);
		views.setOnClickPendingIntent(R.id.widget,
				PendingIntent.getActivity(context, 0, new Intent(context, TheMainActivity.class), 0));
		AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
	}
}
