/*
 * Rebuilds the autocomplete suggestions on each keystroke by looking up the typed text in the
 * search database and wrapping the rows in a new adapter. The flag given at construction picks
 * which fragment's shared static adapter and search box receive that adapter, so that fragment's
 * search box must be set before typing starts.
 */
package com.ralnevex.nycapp;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import com.galvevio.adapter.AutocompleteCustomArrayAdapter;
import com.galvevio.database.DataBaseHelper;
import com.galvevio.model.SearchObject;

public class CustomAutoCompleteTextChangedListener implements TextWatcher {
	public static final String TAG = "CustomAutoCompleteTextChangedListener.java";
	DataBaseHelper db;
	Activity mActivity;
	String flag;

	// this is the Activity or Fragment where you're getting your data from
	public CustomAutoCompleteTextChangedListener(Activity context,String flag) {
		this.flag=flag;
		this.mActivity = context;
		// One helper is made per listener and reused for every lookup.
		db = new DataBaseHelper(mActivity);
	}

	@Override
	public void onTextChanged(CharSequence userInput, int start, int before,
			int count) {

		try {
			Log.e(TAG, "User input: " + userInput);
			// This runs whatever the flag is, so the home fragment's adapter must already exist;
			// if it is null, the exception skips the lookup below.
			HomeFragment.myAdapter.notifyDataSetChanged();
			SearchObject[] searchObjects = db.readSearchData(userInput
					.toString());
			if (flag == "home") {
				HomeFragment.myAdapter = new AutocompleteCustomArrayAdapter(mActivity,
						R.layout.list_view_row, searchObjects);
				HomeFragment.searchBox.setAdapter(HomeFragment.myAdapter);
			}
			if (flag == "stopList") {
				StopListFragment.myAdapter = new AutocompleteCustomArrayAdapter(mActivity,
						R.layout.list_view_row, searchObjects);
				StopListFragment.searchBox.setAdapter(StopListFragment.myAdapter);
				StopListFragment.myAdapter.notifyDataSetChanged();
			}
			if (flag == "stopMonitoring") {
				StopMonitoringFragment.myAdapter = new AutocompleteCustomArrayAdapter(mActivity,
						R.layout.list_view_row, searchObjects);
				StopMonitoringFragment.searchBox.setAdapter(StopMonitoringFragment.myAdapter);
				StopMonitoringFragment.myAdapter.notifyDataSetChanged();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
