/*
 * Shows each StopForLocationModel as one cell holding the stop's name. The cell is item_text as
 * ArrayAdapter inflates or recycles it, cast to a TextView, so that layout must be a single
 * TextView.
 */
package com.galvevio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galvevio.model.StopForLocationModel;
import com.ralnevex.nycapp.R;

import java.util.ArrayList;

/**
 * Grid of the stops near the rider, showing each stop's name.
 */
public class CustomStopForLocationAdapter extends ArrayAdapter<StopForLocationModel> {

	public CustomStopForLocationAdapter(Context context, ArrayList<StopForLocationModel> values) {
		super(context, R.layout.item_text, values);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) super.getView(position, convertView, parent);
		// The stop's own name, not the route fields the model also carries.
		textView.setText(getItem(position).getName());
		return textView;
	}
}
