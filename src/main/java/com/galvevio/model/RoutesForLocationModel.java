/*
 * Holds one route's description, id, long name and short name, read from a JSON object, along with
 * a comparator that orders routes by short name.
 */
package com.galvevio.model;

import java.util.Comparator;

import org.json.JSONObject;

	public class RoutesForLocationModel implements Comparable
	{
	
			private String description;
		    private String id;
		    private String longname;
		    private String shortname;
		    public String getDescription() 
		    {
				return description;
			}
			public void setDescription(String description) 
			{
				this.description = description;
			}
			public String getId() 
			{
				return id;
			}
			public void setId(String id) 
			{
				this.id = id;
			}
			public String getLongname() 
			{
				return longname;
			}
			public void setLongname(String longname) 
			{
				this.longname = longname;
			}
			public String getShortname() 
			{
				return shortname;
			}
			public void setShortname(String shortname) 
			{
				this.shortname = shortname;
			}
			
			/**
			 * Uses case-sensitive String.compareTo on short names, so "10" sorts before "9" ('1' <
			 * '9') and "B" sorts before "a". Both models and their short names must be non-null; a
			 * null slot from the parsers would throw here.
			 */
			public static Comparator<RoutesForLocationModel> ShortNameComparator = new Comparator<RoutesForLocationModel>() {

				public int compare(RoutesForLocationModel s1, RoutesForLocationModel s2) {
				String shortName1 = s1.getShortname();
				String shortName2 = s2.getShortname();
				return shortName1.compareTo(shortName2);
				}
			};
			
			/**
			 * Each key is read in its own try, so one missing or unreadable key sets only that
			 * field to "" and the other fields still load. No field is null after construction.
			 */
			public RoutesForLocationModel(JSONObject objJson)
			{
				try {
					setDescription(objJson.getString("description"));
				} catch (Exception e) {
					setDescription("");
				}
				try {
					setId(objJson.getString("id"));
				} catch (Exception e) {
					setId("");
				}
				try {
					setLongname(objJson.getString("longName"));
				} catch (Exception e) {
					setLongname("");
				}
				try {
					setShortname(objJson.getString("shortName"));
				} catch (Exception e) {
					setShortname("");
				}
				
			}
			/**
			 * Returns 0 for any argument, so natural-order sorting treats all routes as equal; use
			 * ShortNameComparator to order them.
			 */
			@Override
			public int compareTo(Object another) 
			{
				return 0;
			}


	}
