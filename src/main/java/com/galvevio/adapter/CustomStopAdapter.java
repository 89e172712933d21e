/*
 * Binds a list of StopModel entries to list rows, each row showing the stop's name in a single
 * TextView from the item_list_stop_left layout.
 */
package com.galvevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvevio.model.StopModel;
import com.ralnevex.nycapp.R;

import java.util.ArrayList;

/***
 * Adapter Class used To Display List Of Stop Name.
 */
public class CustomStopAdapter extends BaseAdapter
{
	private final Context context;

	/**
	 * Holds the caller's list reference rather than a copy, so changes to that list appear here
	 * once the adapter is notified.
	 */
	ArrayList<StopModel> stopnamearray;

	public CustomStopAdapter(Context context, ArrayList<StopModel> stopNameModels) {
		this.context = context;
		this.stopnamearray = stopNameModels;
	}

	@Override
	public int getCount() {
		return stopnamearray.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the StopModel, so getItem yields an Integer, and
		// getItemId likewise equals the position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Create inflater
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A fresh row is inflated on every call and convertView is ignored, so no row view is
		// reused while scrolling.
		StopModel sName = stopnamearray.get(position);

		// Get rowView from inflater

		View rowView = inflater.inflate(R.layout.item_list_stop_left, parent, false);

		// Get title view from the rowView

		TextView textView = (TextView) rowView.findViewById(R.id.tv_titleright);

		// Set item title to view
		textView.setText(sName.getName());

		return rowView;
	}
}
