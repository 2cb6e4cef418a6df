/*
 * Stand-in for the geocoding service (see README, "Stand-ins"): a small HTTP server on 127.0.0.1
 * that answers the geocode JSON the search page reads (results[0].geometry.location.lat / lng)
 * from a place table, one "name|lat|lng" a line; an unknown place gets empty results.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GeocodeStandIn
{
	private final HttpServer server;
	private final Map<String, String[]> places = new HashMap<String, String[]>();

	public GeocodeStandIn(String placeFile) throws IOException
	{
		for (String line : Files.readAllLines(Paths.get(placeFile), StandardCharsets.UTF_8))
			if (line.contains("|"))
				places.put(line.split("\\|")[0].trim().toLowerCase(Locale.ROOT), line.split("\\|"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/maps/api/geocode/json", ex -> {
			String address = TwitterStandIn.params(ex).getOrDefault("address", "").trim().toLowerCase(Locale.ROOT);
			String[] place = places.get(address);
			TwitterStandIn.send(ex, 200, "application/json", place == null ? "{\"results\":[],\"status\":\"ZERO_RESULTS\"}"
					: "{\"results\":[{\"geometry\":{\"location\":{\"lat\":" + place[1].trim() + ",\"lng\":" + place[2].trim() + "}}}],\"status\":\"OK\"}");
		});
		server.start();
	}

	/** Points the app's geocode URL at this server. */
	public void setProperties()
	{
		System.setProperty("galvovia.geocodeUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/maps/api/geocode/json?address=");
	}

	public void stop()
	{
		server.stop(0);
	}
}
