/*
 * Lists the routes of every agency the server reports. GetAgency downloads the agency list behind
 * a progress dialog, then starts one GetRouteByAgency task per agency and flags the final one.
 * Each route task parses its response into the shared routesDatas list. The flagged task sorts
 * that list by short name, binds it to the grid, installs the click handler and dismisses the
 * dialog. A tap opens StopListActivity with a stops-for-route URL built from the tapped route's
 * id, plus its names and description.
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
import com.galvevio.model.AgencyModel;
import com.galvevio.model.RoutesForLocationModel;
import com.galvevio.model.StopsForRoutesModel;
import com.galvevio.network.HttpProcess;
import com.galvevio.network.JsonParser;
import com.galvevio.util.Common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class RoutesListActivity extends Activity
{	
	GridView gridview;
	/**
	 * Shown by GetAgency and dismissed on an error path or by the route task flagged as last.
	 */
	ProgressDialog PDialog;
	ArrayList<StopsForRoutesModel> stoprouteModels;
	CustomRoutesForLocationAdapter adapter;
	/**
	 * Routes gathered from all agencies; the click listener reads it by grid position once it is
	 * sorted.
	 */
	ArrayList<RoutesForLocationModel> routesDatas;
	/**
	 * Filled from the agency response; each entry's id yields one routes-for-agency URL.
	 */
	ArrayList<AgencyModel> agencyModels;
	ArrayList<RoutesForLocationModel> arrlistrouts;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routes);
		gridview = (GridView)findViewById(R.id.RoutesName);
		
		new GetAgency().execute("");
	}
	
	public class GetAgency extends AsyncTask<String, Integer, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			PDialog = ProgressDialog.show( RoutesListActivity.this , "" , "Please wait..." );
			PDialog.show();	
		}

		@Override
		protected String doInBackground(String... params)
		{
			String result="-1";
			try
			{
				// Any IOException turns into "-1", which onPostExecute checks for.
				result = HttpProcess.getDataFromServer("http://bustime.mta.info/api/where/agencies-with-coverage.json?key=YOUR_MTA_BUSTIME_API_KEY");
				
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
			// A failed download or a blank body ends here with an alert, and no route task is
			// started.
			if (result.equals("-1") || result == "" || result.trim().length() <= 0)
			{
				PDialog.dismiss();
				Common.showAlertDialog(RoutesListActivity.this, "Info", "Bad response form server. Please try again.", false, false);
			}
			else
			{
				agencyModels = JsonParser.readAgencyData(result);
				// A parse that yields null also ends with an alert, through the second dialog
				// helper with different flags.
				if(agencyModels == null)
				{
					PDialog.dismiss();
					Common.showAlertDialog2(RoutesListActivity.this, "Info", "Bad response form server. Please try again.", true, false);
				}
				else
				{
					for(int i=0 ; i<agencyModels.size();i++)
					{
						String uri = "http://bustime.mta.info/api/where/routes-for-agency/"+agencyModels.get(i).getId()+".json?key=YOUR_MTA_BUSTIME_API_KEY";
						
						// With three agencies, the tasks for indexes 0 and 1 get false and the
						// task for index 2 gets true.
						if(i == agencyModels.size()-1){new GetRouteByAgency(uri, true).execute("");}else{ new GetRouteByAgency(uri, false).execute("");}
					}
				}
			}
		}
	}
	
	public class GetRouteByAgency extends AsyncTask<String, Integer, String>
	{
		String uri;
		/**
		 * True only for the task built for the last agency in agencyModels; only that task sorts,
		 * binds and closes the dialog.
		 */
		boolean isLast;
		public GetRouteByAgency(String uri, boolean isLast)
		{
			this.uri=uri;
			this.isLast=isLast;
		}
		
		@Override
		protected void onPreExecute()
		{
			// No dialog is opened here, because GetAgency's dialog stays up for all the route
			// tasks.
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{
			String result="-1";
			try
			{
				Logger.errorLog("@uri :: "+uri);
				
				// This relies on the URI containing '?', which every URI built in GetAgency does.
				// The path keeps its '/' and escapes only spaces, while the query from '?' onward
				// is sent as it is, so that its separators stay separators.
				String temp = uri.substring(uri.indexOf("?"));
				String tempuri = uri.substring(0,uri.indexOf("?"));
				tempuri = tempuri.replace(" ", "%20"); 
				uri = tempuri + temp;
				Logger.errorLog("@uri :: "+uri);
				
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
			// While the list is null or empty, a response replaces it and later ones are appended;
			// if the first agency has no routes, the next result replaces the empty list.
			if(routesDatas==null || routesDatas.size()<=0)
			{
				routesDatas = JsonParser.readRoutesData(result);
			}
			else
			{
				routesDatas.addAll(JsonParser.readRoutesData(result));
			}
			if(isLast)
			{
			   // The list is sorted before the adapter is built, so grid positions match the
			   // indexes onItemClick uses.
			   Collections.sort(routesDatas, RoutesForLocationModel.ShortNameComparator);
				adapter = new CustomRoutesForLocationAdapter(RoutesListActivity.this, routesDatas);
				gridview.setAdapter(adapter);				
				Log.e("adapter list size=", ""+adapter.getCount());
				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id)
					{
						RoutesForLocationModel routesData = routesDatas.get(position);
						
						// The same stops-for-route URL form as the other route screens, keyed by
						// this route's id.
						String uri = "http://bustime.mta.info/api/where/stops-for-route/"+routesData.getId()+".json?key=YOUR_MTA_BUSTIME_API_KEY"+"&includePolylines=false&version=2";
						
						Log.e("Long name=", routesData.getLongname());			
						Log.e("short name=", routesData.getShortname());
						Log.e("description=", routesData.getDescription());
						Log.e("Uri=", uri);
						
						Intent stopListIntent = new Intent(RoutesListActivity.this, StopListActivity.class);
						stopListIntent.putExtra("Uri", uri);
						// The route id is sent under both "StopID" and "Id".
						stopListIntent.putExtra("StopID", routesData.getId());
						stopListIntent.putExtra("Description", routesData.getDescription());
						
						stopListIntent.putExtra("Id", routesData.getId());
						stopListIntent.putExtra("LongName", routesData.getLongname());
						stopListIntent.putExtra("ShortName", routesData.getShortname());
						startActivity(stopListIntent);
					}
				});
				if (PDialog != null) 
				{
					PDialog.dismiss();
				}
			}
		}
	}
}
