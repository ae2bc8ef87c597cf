/*
 * Checks the weather path end to end: a local HTTP server from WeatherStandIn answers with a -3.6
 * reading, the app is pointed at it through the WeatherUrl preference, and the result must appear
 * in ClockApp.WeatherTask's static strings and in the text drawn on the clock face. A second test
 * feeds both answer formats straight to WeatherJSON.
 */
package com.altezo.clockwidget;

import static com.altezo.clockwidget.AppTestSupport.run;
import static org.junit.Assert.assertEquals;

import com.altezo.commonroutines.WeatherJSON;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weatherstandin.WeatherStandIn;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	@Test
	public void temperatureComesFromTheServiceAndShowsOnTheFace() throws Exception {
		ClockApp app = (ClockApp) RuntimeEnvironment.getApplication();
		HttpServer server = WeatherStandIn.start(0, -3.6, "Snow");
		try {
			AppTestSupport.saveCity(app, "Tabriz", 46.2919f, 38.08f, 3.5f);
			// The URL keeps its three %s slots for latitude, longitude and key; only the port
			// comes from the running server.
			app.getSharedPreferences("OFFICECLOCK", 0).edit().putString("WeatherUrl", "http://api.openweathermap.org:"
					+ server.getAddress().getPort() + "/data/2.5/weather?lat=%s&lon=%s&units=metric&appid=%s")
					.putInt("DisplayContent2_V2", 4).commit();
			// Both statics are set by hand: locationChanged forces a request, and emptying temp_C
			// lets the wait tell a fresh reading from one left by earlier code.
			ClockApp.locationChanged = true;
			ClockApp.WeatherTask.temp_C = "";
			Robolectric.buildActivity(TheMainActivity.class).setup();
			AppTestSupport.runUntil(() -> ClockApp.WeatherTask.temp_C.length() > 0);
			// -3.6 becomes -3, cut toward zero rather than rounded or floored, both of which would
			// give -4.
			assertEquals("-3°C", ClockApp.WeatherTask.temp_C);
			assertEquals("26°F", ClockApp.WeatherTask.temp_F);

			AppTestSupport.TextCanvas canvas = new AppTestSupport.TextCanvas();
			// Draws the face into AppTestSupport.TextCanvas, whose texts list is searched for the
			// reading as a string.
			new ClockPaintingRoutines(app, app).buildClockCanvas(false, false, ClockRender.Background, canvas,
					ClockApp.MainBitmapLoadedWidth, ClockApp.MainBitmapLoadedWidth, false);
			assertEquals(true, canvas.texts.contains("-3°C"));

			// within the interval the service is not asked again; a failed request keeps the reading
			server.stop(0);
			app.refreshWeather();
			ClockApp.locationChanged = true;
			app.refreshWeather();
			// Waits 4000 before the check so the forced request has run and failed, and the old
			// reading must still stand.
			run(4000);
			assertEquals("-3°C", ClockApp.WeatherTask.temp_C);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void bothAnswerFormatsAreRead() {
		WeatherJSON owm = new WeatherJSON("{\"weather\":[{\"main\":\"Clouds\"}],\"main\":{\"temp\":21.7}}");
		owm.Process_openweathermap();
		// Fahrenheit is worked from the cut Celsius value: 21 × 1.8 + 32 = 69.8, shown 69, whereas
		// 21.7 converted would give 71.
		assertEquals("21", owm.temperature_C);
		assertEquals("69", owm.temperature_F);
		assertEquals("Clouds", owm.weather_condition);
		owm = new WeatherJSON("{\"weather\":[{\"main\":\"Snow\"}],\"main\":{\"temp\":-3.6}}");
		owm.Process_openweathermap();
		assertEquals("-3", owm.temperature_C);
		assertEquals("26", owm.temperature_F);
		// A truncated answer leaves both temperatures empty instead of throwing.
		owm = new WeatherJSON("{\"main\":");
		owm.Process_openweathermap();
		assertEquals("", owm.temperature_C);
		assertEquals("", owm.temperature_F);

		// This format carries temp_C and temp_F as strings, which are taken as given; an answer
		// without current_condition leaves temperature_C empty.
		WeatherJSON wwo = new WeatherJSON("{\"data\":{\"current_condition\":[{\"temp_C\":\"7\",\"temp_F\":\"45\"}]}}");
		wwo.Process();
		assertEquals("7", wwo.temperature_C);
		assertEquals("45", wwo.temperature_F);
		wwo = new WeatherJSON("{\"data\":{}}");
		wwo.Process();
		assertEquals("", wwo.temperature_C);
	}
}
