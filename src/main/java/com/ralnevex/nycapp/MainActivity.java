package com.ralnevex.nycapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The launcher: shows the home screen and starts the copy of the search database. "My Routes" in
 * its action bar lists the saved routes.
 */
public class MainActivity extends FragmentActivity {

	HomeFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startService(new Intent(this, GetSearchDataService.class));
		fragment = HomeFragment.newInstant("home");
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
