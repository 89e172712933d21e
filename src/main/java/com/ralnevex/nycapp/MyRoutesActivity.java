package com.ralnevex.nycapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * A screen that shows one fragment, with "My Routes" in its action bar to list the saved routes.
 */
public abstract class MyRoutesActivity extends FragmentActivity {

	protected abstract Fragment newFragment();

	/** Lists the saved routes through the fragment's showMyRoutes. */
	protected abstract void showMyRoutes();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, newFragment()).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("My Routes").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		showMyRoutes();
		return true;
	}
}
