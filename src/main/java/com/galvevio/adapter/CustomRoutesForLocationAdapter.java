package com.galvevio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galvevio.model.RoutesForLocationModel;
import com.ralnevex.nycapp.R;

import java.util.ArrayList;

/**
 * Route grid: one cell per route, showing its short name. Serves both the all-routes list and the
 * routes near the rider.
 */
public class CustomRoutesForLocationAdapter extends ArrayAdapter<RoutesForLocationModel> {

	public CustomRoutesForLocationAdapter(Context context, ArrayList<RoutesForLocationModel> values) {
		super(context, R.layout.item_text, values);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) super.getView(position, convertView, parent);
		textView.setText(getItem(position).getShortname());
		return textView;
	}
}
