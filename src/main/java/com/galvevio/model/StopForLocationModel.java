package com.galvevio.model;

import org.json.JSONObject;

/**
 * A stop of stops-for-location with the first route that serves it. The route's id and names are
 * what a tap hands on to the stop list.
 */
public class StopForLocationModel {

	private String name;
	private String id;
	private String shortname;
	private String longname;
	private String description;

	public StopForLocationModel(JSONObject objJson) throws Exception {
		name = objJson.getString("name");
		JSONObject route = objJson.getJSONArray("routes").getJSONObject(0);
		id = route.getString("id");
		shortname = route.optString("shortName");
		longname = route.optString("longName");
		description = route.optString("description");
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public String getShortname() {
		return shortname;
	}

	public String getLongname() {
		return longname;
	}

	public String getDescription() {
		return description;
	}
}
