/*
 * Holds a stop reference, stop name, distance text and description for one monitored vehicle. They
 * are read from the "MonitoredCall" object that JsonParser.readVehicleMoniteringData passes in.
 */
package com.galvevio.model;

import org.json.JSONObject;

public class VehicleMonitoringModel 
{
	
		 private String StopPointRef;
		 private String StopPointName;
		 private String PresentableDistance;
		 private String Description;
	    
	    public String getStopPointRef() {
			return StopPointRef;
		}

		public void setStopPointRef(String stopPointRef) {
			StopPointRef = stopPointRef;
		}
	    
	    public String getPresentableDistance() {
			return PresentableDistance;
		}

		public String getStopPointName() {
			return StopPointName;
		}

		public void setPresentableDistance(String presentableDistance) {
			PresentableDistance = presentableDistance;
		}

		public void setStopPointName(String stopPointName) {
			StopPointName = stopPointName;
		}
		
		public String getDescription() {
			return Description;
		}

		public void setDescription(String description) {
			Description = description;
		}
		
		/**
		 * Each field is read in its own try and falls back to "" when absent, so no field is null
		 * after construction.
		 */
		public VehicleMonitoringModel(JSONObject jsonObj)
		{
			try
			{
				setStopPointName(jsonObj.getString("StopPointName"));
			}
			catch (Exception e) {
				setStopPointName("");
			}
			try
			{
				setStopPointRef(jsonObj.getString("StopPointRef"));
			}
			catch (Exception e) {
				setStopPointRef("");
			}
		try {
				// Because the input is already the MonitoredCall, the distance path starts at
				// "Extensions" here, one level shallower than in StopMonitoringModel.
				setPresentableDistance(jsonObj.getJSONObject("Extensions").getJSONObject("Distances").getString("PresentableDistance"));
			} catch (Exception e) {
				setPresentableDistance("");
			}
		try {
			setDescription(jsonObj.getString("Description"));

		} catch (Exception e) {
			setDescription("");
		}
		
		}
	}
