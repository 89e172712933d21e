/*
 * Holds one stop's fields, filled either by setters after the empty constructor or from a JSON
 * object. The JSON constructor reads every key with optString, so a missing key gives an empty
 * string rather than an exception, unlike StopForLocationModel, which uses getString for the stop
 * name.
 */
package com.galvevio.model;

import org.json.JSONObject;

/**
 * A stop of a route: its id, code and name, and the distance of the bus approaching it.
 */
public class StopModel {

	private String id;
	private String code;
	private String name;
	private String presentableDistance;

	/**
	 * Leaves every field null for a caller to set.
	 */
	public StopModel() {
	}

	public StopModel(JSONObject objJson) {
		setId(objJson.optString("id"));
		setCode(objJson.optString("code"));
		setName(objJson.optString("name"));
		setPresentableDistance(objJson.optString("presentableDistance"));
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPresentableDistance() {
		return presentableDistance;
	}

	public void setPresentableDistance(String presentableDistance) {
		this.presentableDistance = presentableDistance;
	}
}
