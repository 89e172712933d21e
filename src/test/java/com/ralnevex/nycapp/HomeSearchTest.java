/*
 * Drives the home screen and the screens it opens, checking which activity each search,
 * suggestion, shortcut or grid tap starts and with which extras. The helpers set text in a
 * screen's static search box, click the search image, settle, and pop the next started activity.
 * Each check therefore sees only the intent from its own action, and null means nothing was
 * started. Each test launches afresh, so the search database service has run before the first
 * query.
 */
package com.ralnevex.nycapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeSearchTest extends AppDriver {

	private MainActivity home;

	/**
	 * Returns null when the search started no activity, as for a blank query, no match or no
	 * network.
	 */
	private Intent search(String text) {
		HomeFragment.searchBox.setText(text);
		click(home, R.id.searchImage);
		settle();
		return shadowOf(app).getNextStartedActivity();
	}

	/** Picks the first suggestion for a stop, then types a route over it and searches. */
	private Intent pickThenType(android.app.Activity screen, CustomAutoCompleteView box) {
		// The callers expect the M5 route's id, so text typed after a pick must win over the
		// picked stop.
		box.setText("nostrand");
		// Calls the listener directly with row 0's view, as a tap on the first suggestion would,
		// without a drop-down being shown.
		box.getOnItemClickListener().onItemClick(null, box.getAdapter().getView(0, null, null), 0, 0);
		box.setText("m5");
		click(screen, R.id.searchImage);
		settle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void suggestionsListSearchDbRowsAndThePickedRowsIdIsSearched() {
		home = launch();
		HomeFragment.searchBox.setText("B6");
		// "B6" matches one Search.db row, which CustomAutoCompleteView lists without filtering it
		// again.
		assertEquals(1, HomeFragment.myAdapter.getCount());
		View row = HomeFragment.myAdapter.getView(0, null, null);
		assertEquals("B65 / Downtown Brooklyn - Crown Heights", ((TextView) row.findViewById(R.id.textViewItem)).getText().toString());
		HomeFragment.searchBox.getOnItemClickListener().onItemClick(null, row, 0, 0);
		click(home, R.id.searchImage);
		settle();
		StopListActivity stopList = follow(StopListActivity.class);
		// The stop list receives the picked row's route id, not the typed "B6".
		assertEquals("MTA NYCT_B65", stopList.getIntent().getStringExtra("Id"));

		HomeFragment.searchBox.setText("nostrand");
		// "nostrand" matches two rows; the first is a stop, so the search opens stop monitoring
		// with its code.
		assertEquals(2, HomeFragment.myAdapter.getCount());
		row = HomeFragment.myAdapter.getView(0, null, null);
		HomeFragment.searchBox.getOnItemClickListener().onItemClick(null, row, 0, 0);
		click(home, R.id.searchImage);
		settle();
		StopMonitoringActivity stop = follow(StopMonitoringActivity.class);
		assertEquals("308209", stop.getIntent().getStringExtra("Code"));

		// The same pick-then-type sequence runs on each of the three screens, through each
		// fragment's static box.
		assertEquals("MTA NYCT_M5", pickThenType(home, HomeFragment.searchBox).getStringExtra("Id"));
		assertEquals("MTA NYCT_M5", pickThenType(stopList, StopListFragment.searchBox).getStringExtra("Id"));
		assertEquals("MTA NYCT_M5", pickThenType(stop, StopMonitoringFragment.searchBox).getStringExtra("Id"));

		// The screen turns while a search waits for its reply.
		HomeFragment.searchBox.setText("b65");
		click(home, R.id.searchImage);
		// The activity is recreated while the search task is still queued; settle then delivers
		// the reply after the rebuild, and the test only requires that nothing throws.
		home.recreate();
		settle();
	}

	@Test
	public void searchChainFindsRoutesByIdNameAndAgencyThenStopCodes() {
		home = launch();
		assertEquals("MTA NYCT_B65", search("b65").getStringExtra("Id"));
		// A full long name, not only a short code, still yields the route's id.
		assertEquals("MTA NYCT_BX1", search("Riverdale - Mott Haven").getStringExtra("Id"));
		// Q10 has the MTABC prefix rather than MTA NYCT, so the search must reach routes of more
		// than one agency.
		Intent mtabc = search("q10");
		assertEquals("MTABC_Q10", mtabc.getStringExtra("Id"));
		assertEquals("Kew Gardens - JFK Airport", mtabc.getStringExtra("LongName"));
		// A stop code opens stop monitoring rather than a stop list, with the code passed on.
		Intent stop = search("550012");
		assertEquals(StopMonitoringActivity.class.getName(), stop.getComponent().getClassName());
		assertEquals("550012", stop.getStringExtra("Code"));
		// Once the chain of requests ends, the wait dialog must be dismissed.
		assertFalse("the wait dialog is gone", ShadowDialog.getLatestDialog().isShowing());

		assertNull(search("b44-sbs"));
		// No route opens for "b44-sbs", yet the server log must show a stops-for-route request for
		// the MTA NYCT_B44+ id, so the search did reach the server.
		assertTrue(busTime.requests.stream().anyMatch(r -> r.startsWith("/api/where/stops-for-route/MTA NYCT_B44+.json")));
		assertNull(search("ZZZ"));
		// With no match, the screen shows noMatch and the search tip instead of starting anything.
		assertEquals(View.VISIBLE, home.findViewById(R.id.noMatch).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_searchTip).getVisibility());

		// Empty text is rejected with a toast before any activity starts.
		assertNull(search(""));
		assertEquals("Please enter place to serach", ShadowToast.getTextOfLatestToast());
		// Clearing the active network makes Common.isNetworkAvailable return false, so the search
		// stops with the connection toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(search("b65"));
		assertEquals("Unable to access server. Please check your Internet Connection.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shortcutsOpenTheirRoutesTheStopAndTheSearchTips() {
		home = launch();
		// Parallel arrays: the shortcut at index i must open the route id at index i.
		int[] shortcuts = {R.id.tv_B65, R.id.tv_M5, R.id.tv_BX1};
		String[] ids = {"MTA NYCT_B65", "MTA NYCT_M5", "MTA NYCT_BX1"};
		for (int i = 0; i < shortcuts.length; i++) {
			click(home, shortcuts[i]);
			StopListActivity stopList = follow(StopListActivity.class);
			assertEquals(ids[i], stopList.getIntent().getStringExtra("Id"));
			// The stop list must show a heading that begins with the short name it was given,
			// followed by " to ".
			assertTrue(texts(stopList.findViewById(R.id.ll_list)).contains(stopList.getIntent().getStringExtra("ShortName") + " to "));
		}
		// tv_code opens stop monitoring, and the stop name shown comes from the server's reply for
		// that stop.
		click(home, R.id.tv_code);
		StopMonitoringActivity stop = follow(StopMonitoringActivity.class);
		assertEquals("ST GEORGE FERRY TERMINAL", ((TextView) stop.findViewById(R.id.StopName)).getText().toString());
		click(home, R.id.tv_searchTip);
		WebView tips = follow(WebView.class);
		// The WebView activity sets its android WebView as the content, so it is child 0 of the
		// content frame.
		android.webkit.WebView page = (android.webkit.WebView) ((ViewGroup) tips.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(WebView.URL_SEARCH_TIP, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void allRoutesMergesEveryAgencySortedAndOpensTheTappedRoute() {
		home = launch();
		click(home, R.id.clickHere);
		RoutesListActivity routes = follow(RoutesListActivity.class);
		GridView grid = (GridView) routes.findViewById(R.id.RoutesName);
		String names = "";
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names += ((TextView) grid.getAdapter().getView(i, null, grid)).getText() + " ";
		}
		// Routes of every agency appear in one grid, sorted by short name: B65 before BX1 because
		// '6' sorts before 'X'.
		assertEquals("B65 BX1 M5 Q10 S44 ", names);
		// Position 2 is M5 in that order, and the intent must carry all four of its route fields.
		grid.performItemClick(null, 2, 2);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals("MTA NYCT_M5", intent.getStringExtra("Id"));
		assertEquals("M5", intent.getStringExtra("ShortName"));
		assertEquals("George Washington Bridge - South Ferry", intent.getStringExtra("LongName"));
		assertEquals("via 5th Av / Av of Americas / Riverside Dr", intent.getStringExtra("Description"));
	}
}
