/*
 * Shows a grid of stops fetched from the URI in the launching intent's "Uri" extra. onCreate
 * starts GetRoutesNearLocation, which shows a progress dialog, downloads on a worker thread, and
 * then parses the response into stop models and binds them on the UI thread. The activity and the
 * task share the dialog, the grid and the model list. A tap builds a stops-for-route URL from the
 * tapped model's id and opens StopListActivity. onDestroy cancels the task and dismisses any
 * dialog still showing.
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

import com.galvevio.adapter.CustomStopForLocationAdapter;
import com.galvevio.logger.Logger;
import com.galvevio.model.StopForLocationModel;
import com.galvevio.network.HttpProcess;
import com.galvevio.network.JsonParser;

import java.io.IOException;
import java.util.ArrayList;

public class StopForLocation extends Activity
{
	GridView gridview;
	/**
	 * Null until onPreExecute; closed either by onPostExecute or by onDestroy.
	 */
	ProgressDialog PDialog;
	/**
	 * Kept in a field so a tapped grid position can be mapped back to its model.
	 */
	ArrayList<StopForLocationModel> stopForLocationModels;
	CustomStopForLocationAdapter adapter;
	GetRoutesNearLocation getRoutesNearLocation;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stop_for_location);
		gridview = (GridView)findViewById(R.id.StopsName);
		// The intent must carry extras, since getExtras() returns null when there are none.
		String uri = getIntent().getExtras().getString("Uri");
		getRoutesNearLocation = new GetRoutesNearLocation(uri);
		// The "" argument is unused, because the URI comes from the constructor.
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
			PDialog = ProgressDialog.show(StopForLocation.this , "" , "Please wait..." );
			PDialog.show();	
		}

		@Override
		protected String doInBackground(String... params)
		{
			// "-1" is returned when the request throws IOException.
			String result="-1";
			try
			{
				
				// Only spaces are escaped here, so "x y" is sent as "x%20y".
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
			// This runs on the UI thread after the download finishes.
			stopForLocationModels = JsonParser.readStopForLocationData(result);
			
			adapter = new CustomStopForLocationAdapter(StopForLocation.this, stopForLocationModels);
			
			gridview.setAdapter(adapter);
			
			Log.e("adapter list size=", ""+adapter.getCount());
			
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id)
				{
					// The adapter wraps this same list, so a grid position is a list index.
					StopForLocationModel stopForLocationModel = stopForLocationModels.get(position);
					
					// The model's id goes into the stops-for-route path, with polylines left out.
					String uri = "http://bustime.mta.info/api/where/stops-for-route/"+stopForLocationModel.getId()+".json?key=YOUR_MTA_BUSTIME_API_KEY"+"&includePolylines=false&version=2";
					
					Log.e("Long name=", stopForLocationModel.getLongname());			
					Log.e("short name=", stopForLocationModel.getShortname());
					Log.e("description=", stopForLocationModel.getDescription());
					Log.e("Uri=", uri);
					
					// The extra keys match those used by the route screens.
					Intent stopListIntent = new Intent(StopForLocation.this, StopListActivity.class);
					stopListIntent.putExtra("Uri", uri);
					// The id is sent under both "StopID" and "Id".
					stopListIntent.putExtra("StopID", stopForLocationModel.getId());
					stopListIntent.putExtra("Description", stopForLocationModel.getDescription());

					stopListIntent.putExtra("Id", stopForLocationModel.getId());
					stopListIntent.putExtra("LongName", stopForLocationModel.getLongname());
					stopListIntent.putExtra("ShortName", stopForLocationModel.getShortname());
					startActivity(stopListIntent);
				}
			});
			// The dialog closes only once the grid is bound and clickable.
			if (PDialog != null) 
			{
				PDialog.dismiss();
			}
		}
	}
}
