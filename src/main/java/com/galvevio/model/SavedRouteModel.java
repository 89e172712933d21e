/*
 * Plain holder with a getter and a setter per field and no logic. Nothing is set at construction,
 * so every field reads null until a caller sets it. The names follow tbl_saveRoute's columns in
 * DataBase, with sr_no as that table's key, but copying between a row and this model is left to
 * callers.
 */
package com.galvevio.model;

/**
 * A saved route row of tbl_saveRoute, or, with only the code set, a stop that has a reminder.
 */
public class SavedRouteModel {

	/**
	 * Kept as a String although the table's key column is an INTEGER.
	 */
	private String sr_no;
	private String saveRouteName;
	private String longName;
	private String shortName;
	private String description;
	private String uri;
	private String id;
	/**
	 * code has no column in tbl_saveRoute; it matches the code column of tbl_reminder.
	 */
	private String code;

	public String getSr_no() {
		return sr_no;
	}

	public void setSr_no(String sr_no) {
		this.sr_no = sr_no;
	}

	public String getSaveRouteName() {
		return saveRouteName;
	}

	public void setSaveRouteName(String saveRouteName) {
		this.saveRouteName = saveRouteName;
	}

	public String getLongName() {
		return longName;
	}

	public void setLongName(String longName) {
		this.longName = longName;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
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
}
