/*
 * Shows a grid of routes fetched from the URI passed in the launching intent's "Uri" extra.
 * onCreate starts GetRoutesNearLocation, which shows a progress dialog, downloads on a worker
 * thread, and then parses and binds the results on the UI thread. The task and the activity share
 * the dialog, the grid and the parsed list. A tap on a cell builds a stops-for-route URL from that
 * route's id and opens StopListActivity with it. onDestroy cancels the task and dismisses the
 * dialog.
 */
package com.ralnevex.nycapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galvevio.adapter.CustomRoutesForLocationAdapter;
import com.galvevio.logger.Logger;
import com.galvevio.model.RoutesForLocationModel;
import com.galvevio.network.HttpProcess;
import com.galvevio.network.JsonParser;

import java.io.IOException;
import java.util.ArrayList;

public class RoutesForLocation extends Activity
{
	GridView gridview;
	/**
	 * Set by the task in onPreExecute and null until then; either onPostExecute or onDestroy
	 * dismisses it.
	 */
	ProgressDialog PDialog;
	/**
	 * Kept in a field because the click listener maps a grid position back to a model through this
	 * list.
	 */
	ArrayList<RoutesForLocationModel> routesForLocationModels;
	CustomRoutesForLocationAdapter adapter;
	GetRoutesNearLocation getRoutesNearLocation;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routes);
		gridview = (GridView)findViewById(R.id.RoutesName);
		// The intent must carry extras holding a "Uri" string, since getExtras() returns null when
		// there are none.
		String uri = getIntent().getExtras().getString("Uri");
		getRoutesNearLocation = new GetRoutesNearLocation(uri);
		// The "" argument is ignored, because doInBackground reads the URI set in the constructor.
		getRoutesNearLocation.execute("");
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// A download still running when the screen goes would reach its closed window.
		getRoutesNearLocation.cancel(false);
		if (PDialog != null)
		{
			PDialog.dismiss();
		}
	}

	public class GetRoutesNearLocation extends AsyncTask<String, Integer, String>
	{
		String uri;
		public GetRoutesNearLocation(String uri)
		{
			this.uri=uri;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			PDialog = ProgressDialog.show(RoutesForLocation.this , "" , "Please wait..." );
			PDialog.show();	
		}

		@Override
		protected String doInBackground(String... params)
		{
			// "-1" marks a failed download and is returned when the request throws IOException.
			String result="-1";
			try
			{
				
				// Only spaces are escaped, so "a b" becomes "a%20b" and all other characters are
				// sent unchanged.
				uri = uri.replace(" ", "%20");
				
				result = HttpProcess.getDataFromServer(uri);
				
			}
			catch (IOException e)
			{
				result="-1";
				e.printStackTrace();
			}
			Logger.errorLog("@Response download :: "+result);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			
			// This runs on the UI thread, so the grid can be touched here.
			routesForLocationModels = JsonParser.readRoutesForLocationData(result);
			
			adapter = new CustomRoutesForLocationAdapter(RoutesForLocation.this, routesForLocationModels);
			
			gridview.setAdapter(adapter);
			
			Log.e("adapter list size=", ""+adapter.getCount());
			
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id)
				{
					// The adapter was built from this same list, so a grid position is also a list
					// index.
					RoutesForLocationModel routesForLocationModel = routesForLocationModels.get(position);
					
					// The route id goes into the path, and polylines are left out of the request.
					String uri = "http://bustime.mta.info/api/where/stops-for-route/"+routesForLocationModel.getId()+".json?key=YOUR_MTA_BUSTIME_API_KEY"+"&includePolylines=false&version=2";
					
					Log.e("Long name=", routesForLocationModel.getLongname());			
					Log.e("short name=", routesForLocationModel.getShortname());
					Log.e("description=", routesForLocationModel.getDescription());
					Log.e("Uri=", uri);
					
					Intent stopListIntent = new Intent(RoutesForLocation.this, StopListActivity.class);
					stopListIntent.putExtra("Uri", uri);
					// The same id is sent under both "StopID" and "Id".
					stopListIntent.putExtra("StopID", routesForLocationModel.getId());
					stopListIntent.putExtra("Description", routesForLocationModel.getDescription());

					stopListIntent.putExtra("Id", routesForLocationModel.getId());
					stopListIntent.putExtra("LongName", routesForLocationModel.getLongname());
					stopListIntent.putExtra("ShortName", routesForLocationModel.getShortname());
					startActivity(stopListIntent);
				}
			});
			// The dialog closes only after the grid has its adapter and listener.
			if (PDialog != null) 
			{
				PDialog.dismiss();
			}
		}
	}
}
