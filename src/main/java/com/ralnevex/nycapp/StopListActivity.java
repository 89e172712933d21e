package com.ralnevex.nycapp;

import android.support.v4.app.Fragment;

/**
 * Shows the stops of the route given in the intent's extras (Uri, Id, ShortName, LongName,
 * Description).
 */
public class StopListActivity extends MyRoutesActivity {

	StopListFragment fragment;

	@Override
	protected Fragment newFragment() {
		fragment = StopListFragment.newInstance("stopList");
		return fragment;
	}

	@Override
	protected void showMyRoutes() {
		fragment.showMyRoutes(this);
	}
}
