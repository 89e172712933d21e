/*
 * Builds a list of route models from the "list" array of a JSON object. An entry that is not an
 * object is kept as a null slot, so list positions match the array.
 */
package com.galvevio.model;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataPackage {

	  private ArrayList<RoutesForLocationModel> Arraylistrouts;

	   public ArrayList<RoutesForLocationModel> getArraylistrouts()
	   {
		   return Arraylistrouts;
	   }
	   /**
	    * If "list" is missing, the exception is swallowed and the getter returns null rather than
	    * an empty list.
	    */
	   public DataPackage(JSONObject obj)
	   {
		   try
		   {
			   JSONArray routArray	= obj.getJSONArray("list");
			   Log.e("data lenght = ","" +routArray.length()); 
			   Arraylistrouts		= new ArrayList<RoutesForLocationModel>();
			   for (int i = 0; i < routArray.length(); i++) 
			   {
				   try 
				   {
					   Arraylistrouts.add(new RoutesForLocationModel(routArray.getJSONObject(i)));
				   } 
				   catch (Exception e1) 
				   {
					   Arraylistrouts.add(null);
				   }
			   }
		   }
		   catch (Exception e) {

		   }
		   
	   }
	  
}
