package com.ralnevex.nycapp;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Shows the buses on their way to the stop whose code is in the intent's "Code" extra. "My Routes"
 * in its action bar lists the saved routes.
 */
public class StopMonitoringActivity extends FragmentActivity {

	StopMonitoringFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = StopMonitoringFragment.newInstant("stopMonitoring");
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("My Routes").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		fragment.showMyRoutes(this);
		return true;
	}
}
