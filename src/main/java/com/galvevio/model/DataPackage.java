package com.galvevio.model;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataPackage {

	  private ArrayList<RoutesData> Arraylistrouts;

	   public ArrayList<RoutesData> getArraylistrouts()
	   {
		   return Arraylistrouts;
	   }
	   public DataPackage(JSONObject obj)
	   {
		   try
		   {
			   JSONArray routArray	= obj.getJSONArray("list");
			   Log.e("data lenght = ","" +routArray.length()); 
			   Arraylistrouts		= new ArrayList<RoutesData>();
			   for (int i = 0; i < routArray.length(); i++) 
			   {
				   try 
				   {
					   Arraylistrouts.add(new RoutesData(routArray.getJSONObject(i)));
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
