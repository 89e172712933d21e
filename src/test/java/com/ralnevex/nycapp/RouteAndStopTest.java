/*
 * Drives the route and stop screens through the AppDriver helpers against the local BusTimeServer
 * data. Each test opens a route's stop list from a home shortcut, then taps a stop row by its tag
 * to reach the stop screen, and checks the rows, alerts, refresh label and the extras each tap
 * sends. openB65 and openStop chain these taps, so a test reaches a stop in two calls. One test
 * replaces busTime with a server whose clock runs six minutes ahead and points http.proxyPort at
 * it, so the app's later requests see the buses moved on.
 */
package com.ralnevex.nycapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevio.model.StopForLocationModel;
import com.galvevio.model.StopMonitoringModel;
import com.galvevio.network.JsonParser;

import bustime.BusTimeServer;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;

public class RouteAndStopTest extends AppDriver {

	/**
	 * Casts the found view to TextView. Another view type throws ClassCastException, and an id
	 * missing from the layout makes findViewById return null, which then fails with a
	 * NullPointerException.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the first alert row straight from the adapter with no convert view, so it works
	 * before the ListView has laid out children. It assumes at least one alert exists and that a
	 * row is a TextView.
	 */
	private static String alert(android.app.Activity activity) {
		ListView alerts = (ListView) activity.findViewById(R.id.listAlert);
		return ((TextView) alerts.getAdapter().getView(0, null, alerts)).getText().toString();
	}

	/** Opens B65's stop list from its home shortcut. */
	private StopListActivity openB65() {
		// Taps the B65 shortcut on a freshly launched home screen, so every call starts from the
		// home screen again.
		click(launch(), R.id.tv_B65);
		return follow(StopListActivity.class);
	}

	/** Opens the stop screen of the stop with the code from B65's stop list. */
	private StopMonitoringActivity openStop(StopListActivity stopList, String code) {
		// Rows are found by their tag, and these tests rely on each row being tagged with its stop
		// code. A code not in the list gives null, and performClick then throws.
		stopList.findViewById(R.id.ll_list).findViewWithTag(code).performClick();
		return follow(StopMonitoringActivity.class);
	}

	@Test
	public void routeStopListShowsBothDirectionsBusesAlertsAndRefreshes() {
		StopListActivity stopList = openB65();
		String list = texts(stopList.findViewById(R.id.ll_list)).replace('\u00A0', ' ');
		// The Crown Heights heading must come first in the list, while the two direction buttons
		// below name Downtown on the left and Crown Heights on the right.
		assertTrue(list, list.indexOf("B65 to CROWN HEIGHTS RALPH AV") < list.indexOf("B65 to DOWNTOWN BROOKLYN FULTON MALL"));
		assertEquals("DOWNTOWN BROOKLYN FULTON MALL", text(stopList, R.id.stop_left));
		assertEquals("CROWN HEIGHTS RALPH AV", text(stopList, R.id.stop_right));
		// split drops trailing empty strings. Taking away the two direction headings leaves one
		// line per stop row, so a row that wraps onto two lines would break this count of 15.
		assertEquals(15, list.split("\n").length - 2);
		// The 308206 row keeps its Spanned text: the stop name, whitespace, the distance of the
		// bus nearing it, and exactly one inline ImageSpan.
		Spanned flatbush = (Spanned) ((TextView) stopList.findViewById(R.id.ll_list).findViewWithTag("308206").findViewById(R.id.tv_name)).getText();
		assertTrue(flatbush.toString(), flatbush.toString().matches("BERGEN ST/FLATBUSH AV[\\s\u00A0]+< 1 stop away"));
		assertEquals(1, flatbush.getSpans(0, flatbush.length(), ImageSpan.class).length);
		// (?s) lets .* cross line breaks, so the Dean St row may sit anywhere, but it must end
		// right after its distance.
		assertTrue(list, list.matches("(?s).*DEAN ST/NOSTRAND AV +0\\.5 miles away\n.*"));
		assertTrue(alert(stopList).startsWith("B65 buses are detoured"));

		// While the request is loading, the icon carries an animation and the label reads LOADING.
		// settle lets the work finish; the animation is then cleared and the label shows an
		// UPDATED time.
		click(stopList, R.id.refresh);
		assertNotNull(stopList.findViewById(R.id.refresh_icon).getAnimation());
		assertEquals("REFRESH (LOADING...)", text(stopList, R.id.tv_refresh_time));
		settle();
		assertNull(stopList.findViewById(R.id.refresh_icon).getAnimation());
		assertTrue(text(stopList, R.id.tv_refresh_time).startsWith("REFRESH (UPDATED "));

		// The left button scrolls the list down to where the Downtown stops begin, so the scroll
		// offset leaves zero.
		click(stopList, R.id.stop_left);
		assertTrue(stopList.findViewById(R.id.ScrollView).getScrollY() > 0);
		StopMonitoringActivity stop = openStop(stopList, "308206");
		// The stop screen receives the stop code and the route short name as the Code and
		// ShortName extras.
		assertEquals("308206", stop.getIntent().getStringExtra("Code"));
		assertEquals("B65", stop.getIntent().getStringExtra("ShortName"));
	}

	@Test
	public void stopScreenListsBusesByLineWithMinutesLayoversAndNoService() throws Exception {
		// The tv_code shortcut opens an S44 stop screen directly, with no stop list in between.
		click(launch(), R.id.tv_code);
		StopMonitoringActivity stop = follow(StopMonitoringActivity.class);
		assertEquals("Buses en-route:", text(stop, R.id.tv_route));
		// Each bus row is the line and destination, then minutes and distance. The single row here
		// leaves one trailing newline.
		assertEquals("S44 ST GEORGE FERRY\n4 minutes, 0.8 miles away\n", texts(stop.findViewById(R.id.ll_listMilesAway)));
		assertTrue(alert(stop).startsWith("S44 buses to St George"));
		click(stop, R.id.refresh);
		settle();
		// A refresh on the same clock must redraw the same single row, not append a second one.
		assertEquals("S44 ST GEORGE FERRY\n4 minutes, 0.8 miles away\n", texts(stop.findViewById(R.id.ll_listMilesAway)));
		assertTrue(text(stop, R.id.tv_refresh_time).startsWith("REFRESH (UPDATED "));

		// The search button on this screen starts another StopMonitoringActivity. Only the class
		// of that next start is checked, and getNextStartedActivity takes it off the queue.
		click(stop, R.id.searchImage);
		settle();
		assertEquals(StopMonitoringActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		StopListActivity stopList = openB65();
		StopMonitoringActivity first = openStop(stopList, "308204");
		// At this clock the server reports no bus for stop 308204. The screen names the route in
		// its no-service line and lists no rows, but it still shows the route's one alert.
		assertEquals("No scheduled service at this time for: B65", text(first, R.id.tv_route));
		assertEquals("", texts(first.findViewById(R.id.ll_listMilesAway)));
		assertEquals(1, ((ListView) first.findViewById(R.id.listAlert)).getAdapter().getCount());

		// A stop of the search data that the server no longer knows.
		SQLiteDatabase search = SQLiteDatabase.openDatabase(app.getDatabasePath("Search.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// The row goes straight into the copied Search.db, so the search can match a stop code
		// that the server does not answer for.
		search.execSQL("INSERT INTO Search (longname, shortname, dataid, datatype) VALUES ('OLD ST', '999999', '999999', '2')");
		search.close();
		// searchBox is a static field of the fragment, so setting it fills the box of the stop
		// screen now open.
		StopMonitoringFragment.searchBox.setText("999999");
		click(first, R.id.searchImage);
		settle();
		// getNextStartedActivity removes what it returns, so null means this search left no start
		// pending.
		assertNull(shadowOf(app).getNextStartedActivity());

		// Six minutes on, the S44 bus has passed the stop: the refresh drops its row.
		busTime.stop();
		// start binds port 0, which gives a new free port. http.proxyPort must therefore be reset,
		// or the app's next requests would still go to the stopped server.
		busTime = new BusTimeServer(Clock.offset(clock(), Duration.ofMinutes(6)));
		System.setProperty("http.proxyPort", String.valueOf(busTime.start()));
		// stop is the S44 screen opened first; it is refreshed again after the later screens were
		// started.
		click(stop, R.id.refresh);
		settle();
		assertEquals("No scheduled service at this time for: S44", text(stop, R.id.tv_route));
		assertEquals("", texts(stop.findViewById(R.id.ll_listMilesAway)));
	}

	@Test
	public void layoverBusShowsItsTerminalDeparture() {
		// Stop 100021 of BX1 is approached by a bus waiting at its terminal, so its row adds the
		// departure clause. Only the minute :10 is fixed, since the server places layover
		// departures on ten-minute boundaries.
		click(launch(), R.id.tv_BX1);
		StopMonitoringActivity stop = openStop(follow(StopListActivity.class), "100021");
		String rows = texts(stop.findViewById(R.id.ll_listMilesAway));
		assertTrue(rows, rows.matches("BX1 RIVERDALE W 231 ST\n13 minutes, 0.6 miles away \\(at the terminal, expected to depart at \\d\\d:10 [AP]M\\)\n"));
	}

	@Test
	public void progressWordingsAndMinutes() throws Exception {
		click(launch(), R.id.tv_code);
		StopMonitoringFragment fragment = follow(StopMonitoringActivity.class).fragment;
		// strResTime is the time the minutes are measured from. Fixed at 10:00, an arrival at
		// 10:07:30 reads as 7 minutes, and the layover arrival at 09:55 is expected to read 5
		// minutes.
		fragment.strResTime = "2026-12-17T10:00:00.000-05:00";
		// Clears the rows drawn from the server, so the four cases below become rows 0 to 3.
		fragment.llMilesAway.removeAllViews();
		// Each case is ProgressRate, ProgressStatus, ExpectedArrivalTime and
		// OriginAimedDepartureTime. Empty arrival times are expected to drop the minutes, and
		// empty origin times the terminal clause.
		String[][] cases = {
				{"normalProgress", "", "2026-12-17T10:07:30.000-05:00", ""},
				{"normalProgress", "prevTrip", "", "2026-12-17T10:20:00.000-05:00"},
				{"noProgress", "layover", "2026-12-17T09:55:00.000-05:00", "2026-12-17T10:20:00.000-05:00"},
				{"noProgress", "layover,prevTrip", "", "2026-12-17T10:20:00.000-05:00"}};
		for (String[] c : cases) {
			fragment.addViewInList(new StopMonitoringModel(new JSONObject().put("ProgressRate", c[0]).put("ProgressStatus", c[1])
					.put("OriginAimedDepartureTime", c[3]).put("MonitoredCall", new JSONObject().put("ExpectedArrivalTime", c[2])
							.put("Extensions", new JSONObject().put("Distances", new JSONObject().put("PresentableDistance", "2 stops away"))))), false);
		}
		// The expected rows are: normal shows minutes; prevTrip alone adds the scheduled-layover
		// clause; layover says expected to depart; layover with prevTrip says scheduled to depart.
		// The hour stays a pattern because it depends on the device time zone, unlike the -05:00
		// offset in the inputs.
		String[] rows = texts(fragment.llMilesAway).split("\n");
		assertEquals("7 minutes, 2 stops away", rows[0]);
		assertTrue(rows[1], rows[1].matches("2 stops away \\(\\+scheduled layover, departing the terminal at \\d\\d:20 [AP]M\\)"));
		assertTrue(rows[2], rows[2].matches("5 minutes, 2 stops away \\(at the terminal, expected to depart at \\d\\d:20 [AP]M\\)"));
		assertTrue(rows[3], rows[3].matches("2 stops away \\(at terminal, scheduled to depart at \\d\\d:20 [AP]M\\)"));
	}

	@Test
	public void routesAndStopsNearTheRiderOpenTheirRoute() {
		StopListActivity stopList = openB65();
		click(stopList, R.id.stops);
		// peek leaves the intent queued, so follow can still open it. The request carries the
		// coordinates of the route screen as lat and lon.
		Intent near = shadowOf(app).peekNextStartedActivity();
		assertTrue(near.getStringExtra("Uri"), near.getStringExtra("Uri").contains("lat=40.6763&lon=-73.9505"));
		StopForLocation stops = follow(StopForLocation.class);
		GridView grid = (GridView) stops.findViewById(R.id.StopsName);
		// The nearby stops keep the order the server returns for this box, with Dean St first.
		assertEquals("DEAN ST/NOSTRAND AV", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
		assertEquals("BERGEN ST/NOSTRAND AV", ((TextView) grid.getAdapter().getView(1, null, grid)).getText().toString());
		// Position 1 is Bergen St. Its route opens as a stop list loaded from B65's
		// stops-for-route URL.
		grid.performItemClick(null, 1, 1);
		assertTrue(follow(StopListActivity.class).getIntent().getStringExtra("Uri").contains("/stops-for-route/MTA NYCT_B65.json"));

		// stopList, opened before the nearby screen, is used again to open stop 308209.
		StopMonitoringActivity stop = openStop(stopList, "308209");
		click(stop, R.id.routes);
		RoutesForLocation routes = follow(RoutesForLocation.class);
		grid = (GridView) routes.findViewById(R.id.RoutesName);
		// The stops around 308209 are served by one route only, so the grid holds a single entry.
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		StopListActivity route = follow(StopListActivity.class);
		assertEquals("MTA NYCT_B65", route.getIntent().getStringExtra("Id"));
		assertEquals(View.VISIBLE, route.findViewById(R.id.linear2).getVisibility());

		// The stop whose routes array is empty is expected to be left out, so of the two stops
		// only NOSTRAND AV remains.
		ArrayList<StopForLocationModel> nearStops = JsonParser.readStopForLocationData("{\"data\":{\"stops\":[{\"name\":\"NO ROUTE\",\"routes\":[]},"
				+ "{\"name\":\"NOSTRAND AV\",\"routes\":[{\"id\":\"MTA NYCT_B65\",\"shortName\":\"B65\"}]}]}}");
		assertEquals(1, nearStops.size());
		assertEquals("NOSTRAND AV", nearStops.get(0).getName());
	}
}
