/*
 * Fills a list with one row per StopMonitoringModel, each showing that model's description.
 * ArrayAdapter inflates or reuses item_text for the row, and getView casts it straight to a
 * TextView, so that layout must be a lone TextView.
 */
package com.galvevio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galvevio.model.StopMonitoringModel;
import com.ralnevex.nycapp.R;

import java.util.ArrayList;

/**
 * Service alerts of the stop screen, one description a row.
 */
public class CustomStopAlertAdapter extends ArrayAdapter<StopMonitoringModel> {

	public CustomStopAlertAdapter(Context context, ArrayList<StopMonitoringModel> values) {
		// Giving item_text as the resource makes ArrayAdapter build each row from that layout; the
		// values list is the adapter's backing data.
		super(context, R.layout.item_text, values);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) super.getView(position, convertView, parent);
		// Overwrites the text ArrayAdapter already set from the item's toString.
		textView.setText(getItem(position).getDescription());
		return textView;
	}
}
