/*
 * Checks the first launch after a version change. Rows saved under an older version are cleared,
 * the stored version becomes 1.0, and Search.db is copied with a toast while home shows its
 * shortcuts and tips. GetSearchDataService, started again afterwards, must stop itself.
 */
package com.ralnevex.nycapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.galvevio.database.DataBase;
import com.galvevio.util.SettingStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppDriver {

	@Test
	public void launcherShowsHomeCopiesSearchDbAndClearsTablesOnNewVersion() {
		DataBase db = new DataBase(app).open();
		db.createAlert("tbl_saveRoute", 1, new String[]{"B65", "Downtown Brooklyn - Crown Heights", "via", "uri", "B65", "MTA NYCT_B65"});
		db.createAlert("tbl_reminder", 0, new String[]{"2 stops away", "", "uri", "308209", "B65", "MTA NYCT_B65"});
		db.close();
		// Storing 0.9 makes the launch see an older version, which triggers the clearing.
		SettingStore.getInstance(app).setApp_Version("0.9");

		MainActivity home = launch();

		String screen = texts(home.findViewById(android.R.id.content));
		for (String shown : new String[]{"B65 Downtown Brooklyn", "M5 George Washington", "BX1 Riverdale", "200884", "Click here", "Search tips"}) {
			assertTrue(shown, screen.contains(shown));
		}
		// The copy's toast must be the latest one shown.
		assertEquals("Copy Successed", ShadowToast.getTextOfLatestToast());
		assertTrue(app.getDatabasePath("Search.db").length() > 0);
		db.open();
		assertEquals(0, db.fetchAllAlerts("tbl_saveRoute", 1).getCount());
		assertEquals(0, db.fetchAllAlerts("tbl_reminder", 0).getCount());
		db.close();
		assertEquals("1.0", SettingStore.getInstance(app).getApp_Version());

		// A second start with a null intent and start id 2 finds Search.db already copied.
		GetSearchDataService again = Robolectric.buildService(GetSearchDataService.class).create().get();
		again.onStartCommand(null, 0, 2);
		assertTrue("a start after the copy stops the service", shadowOf(again).isStoppedBySelf());
	}
}
