package com.ralnevex.nycapp;

import android.support.v4.app.Fragment;

/**
 * Shows the buses on their way to the stop whose code is in the intent's "Code" extra.
 */
public class StopMonitoringActivity extends MyRoutesActivity {

	StopMonitoringFragment fragment;

	@Override
	protected Fragment newFragment() {
		fragment = StopMonitoringFragment.newInstance("stopMonitoring");
		return fragment;
	}

	@Override
	protected void showMyRoutes() {
		fragment.showMyRoutes(this);
	}
}
