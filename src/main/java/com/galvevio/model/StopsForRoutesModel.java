/*
 * Read-only route fields taken from one JSON object and set once in the constructor. Each key is
 * read with optString, so an absent key yields an empty string, never null or an exception.
 */
package com.galvevio.model;

import org.json.JSONObject;

/**
 * The route of a stops-for-route answer, read from references.routes[0].
 */
public class StopsForRoutesModel {

	private String id;
	private String shortName;
	private String longName;
	private String description;

	public StopsForRoutesModel(JSONObject objJson) {
		id = objJson.optString("id");
		shortName = objJson.optString("shortName");
		longName = objJson.optString("longName");
		description = objJson.optString("description");
	}

	public String getId() {
		return id;
	}

	public String getShortName() {
		return shortName;
	}

	public String getLongName() {
		return longName;
	}

	public String getDescription() {
		return description;
	}
}
