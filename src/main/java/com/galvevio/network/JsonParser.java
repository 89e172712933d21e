/*
 * Turns JSON response strings into lists of model objects. The route and stop-location readers
 * start from "data" and return an empty or partial list on error, never null. The agency,
 * stop-route, stop-name and monitoring readers return null on any error and drop items already
 * parsed, so callers must tell null apart from empty. The monitoring readers walk down from "Siri"
 * through "ServiceDelivery".
 */
package com.galvevio.network;

import android.util.Log;

import com.galvevio.logger.Logger;
import com.galvevio.model.AgencyModel;
import com.galvevio.model.RoutesForLocationModel;
import com.galvevio.model.StopForLocationModel;
import com.galvevio.model.StopModel;
import com.galvevio.model.StopMonitoringModel;
import com.galvevio.model.StopsForRoutesModel;
import com.galvevio.model.VehicleMonitoringModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {

	public static String msg = "";
	public static String status = "";

	/**
	 * Reads data.list. An entry that is not a JSON object becomes a null slot so indices match the
	 * array. A missing "data" or "list" leaves the list empty.
	 */
	public static ArrayList<RoutesForLocationModel> readRoutesData(String response)
	{
		ArrayList<RoutesForLocationModel> routesDatas  = new ArrayList<RoutesForLocationModel>();

		try {
			JSONObject obj = new JSONObject(response).getJSONObject("data");
			JSONArray routArray	= obj.getJSONArray("list");
			for (int i = 0; i < routArray.length(); i++) 
			{
				try {
					routesDatas.add(new RoutesForLocationModel(routArray.getJSONObject(i)));
				} 
				catch (Exception e1) 
				{
					routesDatas.add(null);
				}
			}
		} catch (Exception e) {
			Logger.errorLog("Error in readRoutesData() :" + e.toString());
		}

		return routesDatas;
	}

	/**
	 * Same pattern as readRoutesData, but reads data.routes.
	 */
	public static ArrayList<RoutesForLocationModel> readRoutesForLocationData(String response)
	{
		ArrayList<RoutesForLocationModel> routesForLocations  = new ArrayList<RoutesForLocationModel>();

		try {
			JSONObject routObj = new JSONObject(response).getJSONObject("data");
			JSONArray routesArray = routObj.getJSONArray("routes");

			for (int i = 0; i < routesArray.length(); i++) 
			{
				try {
					routesForLocations.add(new RoutesForLocationModel(routesArray.getJSONObject(i)));
				} 
				catch (Exception e1) 
				{
					routesForLocations.add(null);
				}
			}
		} catch (Exception e) {
			Logger.errorLog("Error in readRoutesForLocationData() :" + e.toString());
		}

		return routesForLocations;
	}

	/**
	 * Builds one model for each stop in data.stops that has at least one route. Skipped stops
	 * leave no slot, unlike the null placeholders in the route readers.
	 */
	public static ArrayList<StopForLocationModel> readStopForLocationData(String response)
	{
		ArrayList<StopForLocationModel> stopForLocations  = new ArrayList<StopForLocationModel>();

		try {
			JSONObject routObj = new JSONObject(response).getJSONObject("data");
			JSONArray stopsArray = routObj.getJSONArray("stops");

			for (int i = 0; i < stopsArray.length(); i++) 
			{
				// Read outside the inner try, so a non-object entry ends the loop and the stops
				// collected so far are returned.
				JSONObject j1 = stopsArray.getJSONObject(i);
				Log.e("LocationObject", "" + j1);
				JSONArray j2 = j1.optJSONArray("routes");
				// A stop that no route serves has nothing to open: skip it, keep the rest.
				if (j2 == null || j2.length() == 0)
				{
					continue;
				}
				// The first route's id and shortName feed only the log line, but getString throws
				// if either is missing, which ends the loop at that stop. Example: for stops A, B
				// (no routes), C (lacking shortName) and D, the list holds only A.
				JSONObject j3 = j2.getJSONObject(0);
				String id = j3.getString("id");
				String shortname = j3.getString("shortName");
				Log.e("finalid",id + shortname);
				try {
					stopForLocations.add(new StopForLocationModel(stopsArray.getJSONObject(i)));
				} 
				catch (Exception e1) 
				{
					stopForLocations.add(null);
				}
			}
		} catch (Exception e) {
			Logger.errorLog("Error in readStopForLocationData() :" + e.toString());
		}

		return stopForLocations;
	}


	/**
	 * Expects data to be an array of wrappers, each holding an "agency" object. One bad wrapper
	 * makes the whole result null.
	 */
	public static ArrayList<AgencyModel> readAgencyData(String response) 
	{
		ArrayList<AgencyModel> agencyModels = new ArrayList<AgencyModel>();
		try 
		{
			JSONObject respObj = new JSONObject(response);
			JSONArray data = respObj.getJSONArray("data");
			JSONObject obj = null;
			for (int i = 0; i < data.length(); i++)
			{
				obj = data.getJSONObject(i);
				JSONObject jsonObj = obj.getJSONObject("agency");
				agencyModels.add(new AgencyModel(jsonObj));
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
			agencyModels = null;
		}
		return agencyModels;
	}

	/**
	 * Keeps only the first entry of data.references.routes, so the list has at most one element.
	 * An empty array makes getJSONObject(0) throw, and the result is null.
	 */
	public static ArrayList<StopsForRoutesModel> readStopRouteData(String response) 
	{
		ArrayList<StopsForRoutesModel> stopRouteModels = new ArrayList<StopsForRoutesModel>();
		try 
		{
			JSONObject respObj = new JSONObject(response);
			JSONObject data = respObj.getJSONObject("data");
			JSONObject references = data.getJSONObject("references");
			JSONArray assignments = references.getJSONArray("routes");
			JSONObject jsonObj = assignments.getJSONObject(0);
			stopRouteModels.add(new StopsForRoutesModel(jsonObj));

		}
		catch (Exception e) 
		{
			e.printStackTrace();
			stopRouteModels = null;
		}
		return stopRouteModels;
	}

	/**
	 * Hands the whole "data" object to StopModel. Returns null when parsing throws, for example
	 * when "data" is missing.
	 */
	public static StopModel readStopNameData(String response) 
	{
		StopModel stopModel = null;
		try 
		{
			JSONObject respObj = new JSONObject(response);
			JSONObject data = respObj.getJSONObject("data");
			stopModel = new StopModel(data);

		}
		catch (Exception e) 
		{
			e.printStackTrace();
			stopModel = null;
		}
		return stopModel;
	}
	
	/**
	 * Flattens every VehicleActivity across all VehicleMonitoringDelivery entries into one list;
	 * for example, deliveries with 2 and 3 activities give 5 models. One activity without
	 * MonitoredVehicleJourney or MonitoredCall makes the whole result null.
	 */
	public static ArrayList<VehicleMonitoringModel> readVehicleMoniteringData(String response)
	{
		ArrayList<VehicleMonitoringModel> vehicleMonitoringModel = new ArrayList<VehicleMonitoringModel>();
		try 
		{
			JSONObject respObj = new JSONObject(response);
			JSONObject siri = respObj.getJSONObject("Siri");
			JSONObject serviceDelivery = siri.getJSONObject("ServiceDelivery");
			JSONArray	vehicledelivery = serviceDelivery.getJSONArray("VehicleMonitoringDelivery");
			for (int i = 0; i < vehicledelivery.length(); i++) 
			{
				JSONObject monitor_delevry = vehicledelivery.getJSONObject(i);
				JSONArray vehicleActivity = monitor_delevry.getJSONArray("VehicleActivity");
				for(int j =0;j< vehicleActivity.length();j++)
				{
					JSONObject monitoredVehicle = vehicleActivity.getJSONObject(j);
					JSONObject montJourny = monitoredVehicle.getJSONObject("MonitoredVehicleJourney");
					JSONObject monitorcall = montJourny.getJSONObject("MonitoredCall");
					vehicleMonitoringModel.add(new VehicleMonitoringModel(monitorcall));
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			vehicleMonitoringModel = null;
		}
		return vehicleMonitoringModel;
	}

	/**
	 * Reads only the first StopMonitoringDelivery. A missing MonitoredStopVisit key makes
	 * getJSONArray throw and the result null. A present but empty array returns an empty list. So
	 * null means failure and an empty list means no visits.
	 */
	public static ArrayList<StopMonitoringModel> readStopMoniteringData(String response) 
	{
		ArrayList<StopMonitoringModel> stopMonitoringModels = new ArrayList<StopMonitoringModel>();
		try 
		{
			JSONObject respObj = new JSONObject(response);
			JSONObject siri = respObj.getJSONObject("Siri");
			JSONObject serviceDelivery = siri.getJSONObject("ServiceDelivery");
			JSONArray	stopMonitoringDelivery = serviceDelivery.getJSONArray("StopMonitoringDelivery");
			JSONObject monitor_delevry = stopMonitoringDelivery.getJSONObject(0);
			JSONArray  monitorvisit = monitor_delevry.getJSONArray("MonitoredStopVisit");
			if(monitorvisit!=null && monitorvisit.length()>0){
				for (int i = 0; i < monitorvisit.length(); i++) 
				{
					JSONObject monitor_visit = monitorvisit.getJSONObject(i);
					JSONObject monitorjourny = monitor_visit.getJSONObject("MonitoredVehicleJourney");
					// Each model gets the MonitoredVehicleJourney object; StopMonitoringModel
					// reads the nested MonitoredCall itself.
					stopMonitoringModels.add(new StopMonitoringModel(monitorjourny));
				}
			}
			

		}
		catch (Exception e) 
		{
			e.printStackTrace();
			stopMonitoringModels = null;
		}
		return stopMonitoringModels;
	}

}
