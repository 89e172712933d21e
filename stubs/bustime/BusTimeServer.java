/*
 * Every answer is recomputed from the clock on each request. Unlike Bus Time, layover departures
 * fall on ten-minute slots of the clock rather than a timetable, a layover bus never moves off its
 * terminal, and the only ProgressStatus ever sent is layover.
 */
package bustime;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the MTA Bus Time server, which can't be reached here: a small HTTP server on this
 * machine that the app reaches through the JVM's HTTP proxy setting (http.proxyHost/proxyPort).
 * It answers the where-API and SIRI requests that the app makes, from the agencies, routes, stops,
 * buses and alerts of bustime-data.json. From the clock it computes where each bus is along its
 * route (buses run back and forth at their speed; a layover bus waits at its terminal for its
 * scheduled departure), which stop each bus approaches, how many stops and miles away it is, and
 * when it arrives. The API key is not checked.
 */
public class BusTimeServer implements HttpHandler {

	private static final double MILES_PER_DEGREE_LAT = 69.0;
	private static final long LAYOVER_SLOT_MILLIS = 10 * 60 * 1000;

	private final Clock clock;
	private final JSONObject data;
	private final Map<String, JSONObject> routes = new LinkedHashMap<String, JSONObject>();
	private final Map<String, List<Direction>> directions = new HashMap<String, List<Direction>>();
	private final Map<String, JSONObject> stopsByCode = new LinkedHashMap<String, JSONObject>();
	private HttpServer server;

	/** The decoded path and query of every request, in the order they came. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	/** One direction of a route: its stops in order and how far along the route each one lies. */
	private static class Direction {
		String routeId, id, name;
		List<JSONObject> stops = new ArrayList<JSONObject>();
		List<Double> miles = new ArrayList<Double>();

		double length() {
			return miles.get(miles.size() - 1);
		}
	}

	/** Where a bus is now: the direction it runs in and how far along it. */
	private static class Position {
		JSONObject bus;
		Direction direction;
		double miles;
		long departure;
	}

	public BusTimeServer(Clock clock) throws Exception {
		this.clock = clock;
		try (InputStream in = BusTimeServer.class.getResourceAsStream("bustime-data.json")) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		JSONArray routeArray = data.getJSONArray("routes");
		for (int r = 0; r < routeArray.length(); r++) {
			JSONObject route = routeArray.getJSONObject(r);
			routes.put(route.getString("id"), route);
			List<Direction> list = new ArrayList<Direction>();
			JSONArray dirArray = route.getJSONArray("directions");
			for (int d = 0; d < dirArray.length(); d++) {
				JSONObject dir = dirArray.getJSONObject(d);
				Direction direction = new Direction();
				direction.routeId = route.getString("id");
				direction.id = dir.getString("id");
				direction.name = dir.getString("name");
				JSONArray stops = dir.getJSONArray("stops");
				for (int s = 0; s < stops.length(); s++) {
					JSONArray row = stops.getJSONArray(s);
					JSONObject stop = new JSONObject().put("id", "MTA_" + row.getString(0)).put("code", row.getString(0))
							.put("name", row.getString(1)).put("lat", row.getDouble(2)).put("lon", row.getDouble(3))
							.put("routeIds", new JSONArray().put(route.getString("id")));
					double along = s == 0 ? 0 : direction.length() + distance(direction.stops.get(s - 1), stop);
					direction.stops.add(stop);
					direction.miles.add(along);
					// A code met again in a later route replaces the earlier stop. Each stop
					// therefore lists one route, and stop monitoring reports only that route's
					// buses, whereas Bus Time reports every route serving a stop.
					stopsByCode.put(row.getString(0), stop);
				}
				list.add(direction);
			}
			directions.put(route.getString("id"), list);
		}
	}

	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		requests.add(query == null ? path : path + "?" + query);
		JSONObject answer;
		try {
			answer = answer(path, params);
		} catch (Exception e) {
			throw new IOException(e);
		}
		byte[] body = (answer == null ? "{\"code\":404,\"text\":\"resource not found\"}" : answer.toString())
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The answer to one request, or null for an unknown path, agency or route (HTTP 404). */
	private JSONObject answer(String path, Map<String, String> params) throws Exception {
		String id = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.json$", "");
		if (path.startsWith("/api/where/agencies-with-coverage")) {
			JSONArray list = new JSONArray();
			JSONArray agencies = data.getJSONArray("agencies");
			for (int i = 0; i < agencies.length(); i++) {
				JSONObject agency = agencies.getJSONObject(i);
				list.put(new JSONObject().put("agencyId", agency.getString("id")).put("agency", agency));
			}
			return where(list);
		}
		if (path.startsWith("/api/where/routes-for-agency/")) {
			JSONArray list = new JSONArray();
			for (JSONObject route : routes.values()) {
				if (route.getString("agencyId").equals(id)) {
					list.put(routeJson(route));
				}
			}
			return list.length() == 0 ? null : where(new JSONObject().put("list", list));
		}
		if (path.startsWith("/api/where/stops-for-route/")) {
			return routes.containsKey(id) ? stopsForRoute(id) : null;
		}
		if (path.startsWith("/api/where/routes-for-location") || path.startsWith("/api/where/stops-for-location")) {
			return forLocation(path.contains("routes"), params);
		}
		if (path.startsWith("/api/siri/stop-monitoring")) {
			return stopMonitoring(params.get("MonitoringRef"));
		}
		if (path.startsWith("/api/siri/vehicle-monitoring")) {
			return vehicleMonitoring(params.get("LineRef"));
		}
		return null;
	}

	private JSONObject where(Object data) throws Exception {
		return new JSONObject().put("code", 200).put("currentTime", clock.millis()).put("version", 2).put("data", data);
	}

	private JSONObject routeJson(JSONObject route) throws Exception {
		return new JSONObject().put("id", route.getString("id")).put("agencyId", route.getString("agencyId"))
				.put("shortName", route.getString("shortName")).put("longName", route.getString("longName"))
				.put("description", route.getString("description")).put("type", 3);
	}

	private JSONObject stopsForRoute(String routeId) throws Exception {
		JSONArray groups = new JSONArray();
		JSONArray allIds = new JSONArray();
		JSONArray stops = new JSONArray();
		for (Direction direction : directions.get(routeId)) {
			JSONArray ids = new JSONArray();
			for (JSONObject stop : direction.stops) {
				ids.put(stop.getString("id"));
				allIds.put(stop.getString("id"));
				stops.put(stop);
			}
			groups.put(new JSONObject().put("id", direction.id)
					.put("name", new JSONObject().put("name", direction.name).put("type", "destination")).put("stopIds", ids));
		}
		JSONObject entry = new JSONObject().put("routeId", routeId).put("stopIds", allIds).put("stopGroupings",
				new JSONArray().put(new JSONObject().put("type", "direction").put("ordered", true).put("stopGroups", groups)));
		JSONObject references = new JSONObject().put("stops", stops)
				.put("routes", new JSONArray().put(routeJson(routes.get(routeId))));
		return where(new JSONObject().put("entry", entry).put("references", references));
	}

	/** Routes, or stops with their routes, inside the box of latSpan by lonSpan around lat/lon. */
	private JSONObject forLocation(boolean wantRoutes, Map<String, String> params) throws Exception {
		double lat = Double.parseDouble(params.get("lat"));
		double lon = Double.parseDouble(params.get("lon"));
		double latSpan = params.containsKey("latSpan") ? Double.parseDouble(params.get("latSpan")) : 0.01;
		double lonSpan = params.containsKey("lonSpan") ? Double.parseDouble(params.get("lonSpan")) : 0.01;
		Map<String, JSONObject> near = new LinkedHashMap<String, JSONObject>();
		JSONArray stops = new JSONArray();
		for (JSONObject stop : stopsByCode.values()) {
			if (Math.abs(stop.getDouble("lat") - lat) <= latSpan / 2 && Math.abs(stop.getDouble("lon") - lon) <= lonSpan / 2) {
				JSONObject route = routeJson(routes.get(stop.getJSONArray("routeIds").getString(0)));
				near.put(route.getString("id"), route);
				stops.put(new JSONObject(stop.toString()).put("routes", new JSONArray().put(route)));
			}
		}
		JSONObject result = new JSONObject().put("limitExceeded", false);
		return where(wantRoutes ? result.put("routes", new JSONArray(near.values())) : result.put("stops", stops));
	}

	/** Where every bus of the route is now. */
	private List<Position> positions(String routeId) throws Exception {
		List<Position> positions = new ArrayList<Position>();
		List<Direction> dirs = directions.get(routeId);
		JSONArray buses = data.getJSONArray("buses");
		for (int i = 0; dirs != null && i < buses.length(); i++) {
			JSONObject bus = buses.getJSONObject(i);
			if (!bus.getString("route").equals(routeId)) {
				continue;
			}
			Position position = new Position();
			position.bus = bus;
			if (bus.has("layoverAt")) {
				// Waits at the first stop of its direction until the next ten-minute departure.
				for (Direction direction : dirs) {
					if (direction.id.equals(bus.getString("layoverAt"))) {
						position.direction = direction;
					}
				}
				// For example, 10:03 gives 10:10, and exactly 10:10 gives 10:20. Bus Time would
				// take this time from the schedule.
				position.departure = (clock.millis() / LAYOVER_SLOT_MILLIS + 1) * LAYOVER_SLOT_MILLIS;
			} else {
				// Runs the directions one after the other, round and round.
				double loop = 0;
				for (Direction direction : dirs) {
					loop += direction.length();
				}
				double along = (bus.getDouble("offset") + bus.getDouble("speed") * clock.millis() / 3600000.0) % loop;
				for (Direction direction : dirs) {
					if (position.direction == null && along < direction.length()) {
						position.direction = direction;
						position.miles = along;
					}
					along -= direction.length();
				}
				position.departure = clock.millis();
			}
			positions.add(position);
		}
		return positions;
	}

	/** The MonitoredCall of a bus at the stop with the given index of its direction. */
	private JSONObject monitoredCall(Position position, int index) throws Exception {
		Direction direction = position.direction;
		double miles = direction.miles.get(index) - position.miles;
		int between = 0;
		for (int i = 0; i < index; i++) {
			if (direction.miles.get(i) > position.miles) {
				between++;
			}
		}
		// Stops are counted only when the bus is close: within half a mile and three stops.
		String presentable;
		if (miles < 0.02) {
			presentable = "at stop";
		} else if (miles > 0.5 || between > 3) {
			presentable = String.format(Locale.US, "%.1f miles away", miles);
		} else if (between == 0) {
			presentable = "< 1 stop away";
		} else {
			presentable = between + (between == 1 ? " stop away" : " stops away");
		}
		long arrival = position.departure + (long) (miles / position.bus.getDouble("speed") * 3600000);
		JSONObject stop = direction.stops.get(index);
		return new JSONObject().put("StopPointRef", stop.getString("id")).put("StopPointName", stop.getString("name"))
				.put("ExpectedArrivalTime", timestamp(arrival))
				.put("Extensions", new JSONObject().put("Distances", new JSONObject().put("PresentableDistance", presentable)
						.put("DistanceFromCall", Math.round(miles * 1609.344)).put("StopsFromCall", between)));
	}

	private JSONObject journey(Position position, int index) throws Exception {
		JSONObject route = routes.get(position.direction.routeId);
		JSONObject journey = new JSONObject().put("LineRef", route.getString("id")).put("DirectionRef", position.direction.id)
				.put("PublishedLineName", route.getString("shortName")).put("DestinationName", position.direction.name)
				.put("VehicleRef", position.bus.getString("id")).put("MonitoredCall", monitoredCall(position, index));
		if (position.bus.has("layoverAt")) {
			return journey.put("ProgressRate", "noProgress").put("ProgressStatus", "layover")
					.put("OriginAimedDepartureTime", timestamp(position.departure));
		}
		return journey.put("ProgressRate", "normalProgress");
	}

	private JSONObject stopMonitoring(String code) throws Exception {
		JSONObject delivery = new JSONObject().put("ResponseTimestamp", timestamp(clock.millis()));
		JSONObject stop = code == null ? null : stopsByCode.get(code);
		JSONArray situations = new JSONArray();
		if (stop == null) {
			delivery.put("ErrorCondition", new JSONObject().put("OtherError",
					new JSONObject().put("ErrorText", "No such stop: MTA_" + code + ".")));
		} else {
			String routeId = stop.getJSONArray("routeIds").getString(0);
			List<JSONObject> visits = new ArrayList<JSONObject>();
			for (Position position : positions(routeId)) {
				int index = position.direction.stops.indexOf(stop);
				if (index >= 0 && position.direction.miles.get(index) >= position.miles) {
					visits.add(new JSONObject().put("RecordedAtTime", timestamp(clock.millis()))
							.put("MonitoredVehicleJourney", journey(position, index)));
				}
			}
			visits.sort((a, b) -> a.optJSONObject("MonitoredVehicleJourney").optJSONObject("MonitoredCall").optString("ExpectedArrivalTime")
					.compareTo(b.optJSONObject("MonitoredVehicleJourney").optJSONObject("MonitoredCall").optString("ExpectedArrivalTime")));
			delivery.put("MonitoredStopVisit", new JSONArray(visits));
			situations = situations(routeId);
		}
		return siri(new JSONObject().put("StopMonitoringDelivery", new JSONArray().put(delivery)), situations);
	}

	private JSONObject vehicleMonitoring(String routeId) throws Exception {
		JSONArray activity = new JSONArray();
		if (routes.containsKey(routeId)) {
			for (Position position : positions(routeId)) {
				int next = 0;
				while (position.direction.miles.get(next) < position.miles) {
					next++;
				}
				activity.put(new JSONObject().put("RecordedAtTime", timestamp(clock.millis()))
						.put("MonitoredVehicleJourney", journey(position, next)));
			}
		}
		JSONObject delivery = new JSONObject().put("ResponseTimestamp", timestamp(clock.millis())).put("VehicleActivity", activity);
		return siri(new JSONObject().put("VehicleMonitoringDelivery", new JSONArray().put(delivery)), situations(routeId));
	}

	private JSONArray situations(String routeId) throws Exception {
		JSONArray elements = new JSONArray();
		JSONArray alerts = data.getJSONArray("alerts");
		for (int i = 0; i < alerts.length(); i++) {
			if (alerts.getJSONObject(i).getString("route").equals(routeId)) {
				elements.put(new JSONObject().put("Description", alerts.getJSONObject(i).getString("description")));
			}
		}
		return elements.length() == 0 ? new JSONArray()
				: new JSONArray().put(new JSONObject().put("Situations", new JSONObject().put("PtSituationElement", elements)));
	}

	private JSONObject siri(JSONObject serviceDelivery, JSONArray situations) throws Exception {
		serviceDelivery.put("ResponseTimestamp", timestamp(clock.millis())).put("SituationExchangeDelivery", situations);
		return new JSONObject().put("Siri", new JSONObject().put("ServiceDelivery", serviceDelivery));
	}

	/** New York local time with its offset, as Bus Time writes it. */
	private static String timestamp(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		return format.format(new Date(millis));
	}

	/** Miles between two stops, on a flat map: short hops within one city. */
	private static double distance(JSONObject a, JSONObject b) throws Exception {
		double dLat = (a.getDouble("lat") - b.getDouble("lat")) * MILES_PER_DEGREE_LAT;
		double dLon = (a.getDouble("lon") - b.getDouble("lon")) * MILES_PER_DEGREE_LAT * Math.cos(Math.toRadians(a.getDouble("lat")));
		return Math.sqrt(dLat * dLat + dLon * dLon);
	}
}
