/*
 * Flattens one vehicle journey, as seen from a stop, into strings. Destination, line name,
 * departure time, progress and description come from the journey object itself. Stop name,
 * expected arrival and distance come from its nested "MonitoredCall". Every field falls back to ""
 * when its value cannot be read, so a partial journey still yields a model.
 */
package com.galvevio.model;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class StopMonitoringModel implements Comparable
{
	
		private String DestinationName;
	    private String PublishedLineName;
	    private String OriginAimedDepartureTime;
	    private String ProgressRate;
	    private String ProgressStatus;
	    private String ExpectedArrivalTime;
	    private String StopPointName;
	    private String PresentableDistance;
	    private String Description;
	    public String getDestinationName()
		{
			return DestinationName;
		}

		public void setDestinationName(String destinationName) 
		{
			DestinationName = destinationName;
		}

		public String getPublishedLineName() 
		{
			return PublishedLineName;
		}

		public void setPublishedLineName(String publishedLineName) 
		{
			PublishedLineName = publishedLineName;
		}

		public String getOriginAimedDepartureTime() 
		{
			return OriginAimedDepartureTime;
		}
		
		public String getProgressStatus() {
			return ProgressStatus;
		}

		public void setProgressStatus(String progressStatus) {
			ProgressStatus = progressStatus;
		}
		
		public String getProgressRate() {
			return ProgressRate;
		}

		public void setProgressRate(String progressRate) {
			ProgressRate = progressRate;
		}
		
		public String getExpectedArrivalTime() 
		{
			return ExpectedArrivalTime;
		}

		public void setExpectedArrivalTime(String expectedArrivalTime) 
		{
			ExpectedArrivalTime = expectedArrivalTime;
		}
		
		public void setOriginAimedDepartureTime(String originAimedDepartureTime) 
		{
			OriginAimedDepartureTime = originAimedDepartureTime;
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
		 * Orders by published line name, not short name, using case-sensitive String.compareTo.
		 * For example, "B15" sorts before "B6" because '1' < '6'. Both models and their line names
		 * must be non-null.
		 */
		public static Comparator<StopMonitoringModel> ShortNameComparator = new Comparator<StopMonitoringModel>() {

			public int compare(StopMonitoringModel s1, StopMonitoringModel s2) {
			String lineName1 = s1.getPublishedLineName();
			String lineName2 = s2.getPublishedLineName();
			return lineName1.compareTo(lineName2);
			}
		};
		/**
		 * Expects the "MonitoredVehicleJourney" object, as passed by
		 * JsonParser.readStopMoniteringData.
		 */
		public StopMonitoringModel(JSONObject jsonObj)
		{
			try
			{
				setDestinationName(jsonObj.getString("DestinationName"));
			}
			catch (Exception e) {
				setDestinationName("");
			}
			try
			{
				setPublishedLineName(jsonObj.getString("PublishedLineName"));
			}
			catch (Exception e) {
				setPublishedLineName("");
			}
			// These three reads catch only JSONException, which getString throws for a missing
			// key.
			try
			{
				setOriginAimedDepartureTime(jsonObj.getString("OriginAimedDepartureTime"));
			}
			catch (JSONException e) {
				setOriginAimedDepartureTime("");
			}
			try {
				setProgressRate(jsonObj.getString("ProgressRate"));
			} catch (JSONException e) {
				setProgressRate("");
			}
			try {
				setProgressStatus(jsonObj.getString("ProgressStatus"));
			} catch (JSONException e) {
				setProgressStatus("");
			}
			// Declared outside the try so the two later MonitoredCall reads can reuse it.
			JSONObject stopName=null;
			try {
				// Assigned before StopPointName is read, so a MonitoredCall without StopPointName
				// still lets arrival time and distance load.
				stopName	= jsonObj.getJSONObject("MonitoredCall");
				setStopPointName(stopName.getString("StopPointName"));
			} catch (Exception e) {
				setStopPointName("");
			}
			// stopName stays null when "MonitoredCall" is missing
			try {
				// When stopName is null, the resulting NullPointerException is caught by the
				// Exception handler and the field becomes "".
				setExpectedArrivalTime(stopName.getString("ExpectedArrivalTime"));
			} catch (Exception e) {
				setExpectedArrivalTime("");
			}
		try {
				// The path runs MonitoredCall, then Extensions, then Distances; a missing level at
				// any point throws and leaves the field as "".
				setPresentableDistance(stopName.getJSONObject("Extensions").getJSONObject("Distances").getString("PresentableDistance"));
			} catch (Exception e) {
				setPresentableDistance("");
			}
		try {
			setDescription(jsonObj.getString("Description"));
		} catch (Exception e) {
			setDescription("");
		}
		
		}
		/**
		 * Returns 0 for any argument, so a natural-order sort keeps models in their existing
		 * relative order; ShortNameComparator gives a real order.
		 */
		@Override
		public int compareTo(Object another) 
		{
			return 0;
		}
	}
