package weatherstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Locale;

/**
 * Stand-in for the weather service (not the real service): an HTTP server on 127.0.0.1 that
 * answers /data/2.5/weather in the service's JSON shape with the reading it was started with.
 * Run: java -cp target/classes weatherstandin.WeatherStandIn PORT TEMP_C CONDITION
 */
public class WeatherStandIn {

	/** Starts the server on port (0: any free port) with the temperature in °C and the condition. */
	public static HttpServer start(int port, final double tempC, final String condition) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/data/2.5/weather", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Ignores the query and method, always answering this body with temp in °C; the
				// real service requires an API key and gives Kelvin unless units=metric.
				byte[] body = String.format(Locale.ROOT, "{\"weather\":[{\"main\":\"%s\"}],\"main\":{\"temp\":%s}}",
						condition, tempC).getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Double.parseDouble(args[1]), args.length > 2 ? args[2] : "Clear");
		System.out.println("Weather stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}
}
