package com.galvevio.model;

import org.json.JSONObject;

/**
 * An agency of agencies-with-coverage; its id names the routes-for-agency request.
 */
public class AgencyModel {

	private String id;

	public AgencyModel(JSONObject objJson) {
		id = objJson.optString("id");
	}

	public String getId() {
		return id;
	}
}
