package com.ralnevex.nycapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The launcher: shows the home screen and starts the copy of the search database.
 */
public class MainActivity extends MyRoutesActivity {

	HomeFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startService(new Intent(this, GetSearchDataService.class));
	}

	@Override
	protected Fragment newFragment() {
		fragment = HomeFragment.newInstance("home");
		return fragment;
	}

	@Override
	protected void showMyRoutes() {
		fragment.showMyRoutes(this);
	}
}
