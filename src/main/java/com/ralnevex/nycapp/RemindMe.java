/*
 * Shows the stops of one bus route in both directions, adds live vehicle distances, and lets the
 * user set a reminder on a stop. onCreate reads the route short name and id from the starting
 * intent and starts GetStopForRoute. Its parsed result fills the left and right stop maps through
 * readStopRouteData and genStopHash, then GetDistance adds distances and setList builds the rows
 * through addViewInList. Tapping a stop row opens a dialog where a stop entry or a mileage is
 * chosen, and saving writes or updates the tbl_reminder row for that stop code and schedules a
 * repeating broadcast alarm. Fields such as code, UriStop, circle and circleMark are overwritten
 * on each tap or row build, so the save button acts on the latest values.
 */
package com.ralnevex.nycapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevio.database.DataBase;
import com.galvevio.logger.Logger;
import com.galvevio.model.SavedRouteModel;
import com.galvevio.model.StopModel;
import com.galvevio.network.HttpProcess;
import com.galvevio.util.Common;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemindMe extends Activity {
	private LinearLayout llList;
	private String Uri,UriStop,code;
	
	private ProgressDialog PDialog;
	/**
	 * Keyed by trimmed stop id. genStopHash fills it for any stop group whose id is not "0", and
	 * the later parsing steps add code, name and distance to the same StopModel objects.
	 */
	private HashMap<String, StopModel> hashStopRight;
	private HashMap<String, StopModel> hashStopLeft;
	private String Stop_right = "";
	private String Stop_left = "";
	private String titleLeft,titleRight;
	/**
	 * Stop ids in the order the server listed them. The HashMaps keep no order, so setList walks
	 * these lists to lay the rows out in route order.
	 */
	private ArrayList<String> Left_values;
	private ArrayList<String> Right_values;
	private DataBase db;
	private String ShortName="",Id="";
	/**
	 * Set from the response's "code" field, or 0 when that field is not an integer.
	 */
	private int responsCode = 0;
	/**
	 * Indicator views of the most recently built or tapped row; the save button hides circle and
	 * shows circleMark to mark the stop as reminded.
	 */
	private View circle,circleMark;
	private String tagCode,itemStop,itemMiles,databaseCode;
	private int alarmId;
	private ArrayList<SavedRouteModel> arrayCircleMark;
	private SavedRouteModel saveRoutesName;
	
	private Spinner remindBymilesSpinner;
	private Spinner remindBystopSpinner;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with db.open() in onCreate.
		db.close();
	}
	
	View.OnClickListener clickListenerOnListItem = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			
			final String[] miles_array = getResources().getStringArray(R.array.miles_array);
			final String[] stops_array = getResources().getStringArray(R.array.stops_array);
			// The row tag is the stop code set by addViewInList. It becomes both the key of the
			// reminder row and the MonitoringRef of the stop-monitoring request.
			code = v.getTag().toString();
			UriStop = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_BUSTIME_API_KEY&MonitoringRef=" + code;
			
			// Copied into lists so that contains and indexOf can map stored reminder text back to
			// a spinner position.
			ArrayList<String> array_stop = new ArrayList<String>();
            for (int i=0; i<stops_array.length; i++) {
            	array_stop.add(stops_array[i]);
            }
            
            ArrayList<String> array_miles = new ArrayList<String>();
            for (int i=0; i<miles_array.length; i++) {
            	array_miles.add(miles_array[i]);
            }
            
            Log.i("Uri", UriStop);
            
            circle = v.findViewById(R.id.view);
            circleMark = v.findViewById(R.id.checkView);
            
            final Dialog dialog = new Dialog(RemindMe.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialogroute);
            dialog.show();
            
            remindBystopSpinner=(Spinner) dialog.findViewById(R.id.remindBystopSpinner);
            remindBymilesSpinner=(Spinner) dialog.findViewById(R.id.remindBymilesSpinner);
            

            // Reads any existing reminder for this stop code, with the code escaped as an SQL
            // literal, so the dialog opens with the saved choice preselected. Column 1 is read as
            // the stop entry and column 2 as the miles text.
            Cursor c = db.fetchAlert("tbl_reminder", 0, "code=" + DatabaseUtils.sqlEscapeString(code));
            if (c != null && c.getCount() > 0) {
            	String stop = c.getString(1);
            	String miles = c.getString(2);
            	if(stop != null && stop.length() > 0){
            		Log.i("stop", stop);
    			if (array_stop.contains(stop.trim())) {
    				remindBystopSpinner.setSelection(array_stop.indexOf(stop.trim()));
				}
            	}
            	
            	if(miles != null && miles.length() > 0){
	    			// Takes the number before the first space, then removes the 0.2 added on save.
	    			// For example, a stored "0.7 miles away" gives 0.7 − 0.2 = 0.5, formatted as
	    			// "0.5 miles away", which selects that spinner entry if it exists.
	    			float Miles = Float.parseFloat(miles.substring(0,miles.indexOf(" ")).trim());
			    	// stored miles include the 0.2 margin added on save; remove it to match the spinner entry
			    	float addMiles = (float) (Miles - 0.2);
			    	
			    	NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US); 
			    	formatter.setMinimumFractionDigits(1);
			        formatter.setMaximumFractionDigits(1);
			        String output = formatter.format(addMiles);
			    	
			    	itemMiles = output + " " + "miles away";
			    	Log.i("itemMiles", itemMiles);
			    	
			    	if (array_miles.contains(itemMiles.trim())) {
			    		Log.i("itemMiles", itemMiles);
    					remindBymilesSpinner.setSelection(array_miles.indexOf(itemMiles.trim()));
					}
            	}
            }
            if (c != null) {
            	c.close();
            }
        	
        	// Stop and miles choices exclude each other. Picking a real entry in one spinner
        	// resets the other to position 0, its "Select ..." placeholder. That reset fires the
        	// other listener with position 0, which does nothing, so the two listeners do not
        	// loop.
        	remindBystopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

    			@Override
    			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    				
    				if (position != 0) {
    					remindBymilesSpinner.setSelection(0);
    				}
    			}

    			@Override
    			public void onNothingSelected(AdapterView<?> parent) {
    			}
    		});
        	
        	remindBymilesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

    			@Override
    			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    				
    				if (position != 0) {
    					remindBystopSpinner.setSelection(0);
    				}
    			}

    			@Override
    			public void onNothingSelected(AdapterView<?> parent) {
    			}
    		});
            
            Button saveButton=(Button) dialog.findViewById(R.id.btnsave);
            saveButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The placeholder entry maps to an empty string, which the check below treats
					// as "not chosen".
					if (remindBystopSpinner.getSelectedItem().toString().equalsIgnoreCase("Select Stop")) {
						itemStop = "";
					} else {
						itemStop = remindBystopSpinner.getSelectedItem().toString();
					}
		    		
		    		//for adding 0.2 miles when user select miles from spinner and set it to our alarm miles.
		    		if (remindBymilesSpinner.getSelectedItem().toString().equalsIgnoreCase("Select Miles")) {
		    			itemMiles = "";
					} else {
		    		String checkItemMiles = remindBymilesSpinner.getSelectedItem().toString();
		    		
		    		// Example: "0.5 miles away" parses to 0.5, plus 0.2 is about 0.7. The
		    		// one-digit formatter rounds away the float error, so the stored text is "0.7
		    		// miles away".
		    		float Miles = Float.parseFloat(checkItemMiles.substring(0,checkItemMiles.indexOf(" ")).trim());
		    		float addMiles = (float) (Miles + 0.2);
			    	
			    	// Written with the '.' of the spinner entries, whatever the phone's locale, so
			    	// that the text parses back as a number.
			    	NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US); 
			    	formatter.setMinimumFractionDigits(1);
			        formatter.setMaximumFractionDigits(1);
			        String output = formatter.format(addMiles);
			        Log.i("output Miles ::", output + " miles away");
			        
			        itemMiles = output + " miles away";
					}
		    		
		    		// At least one of the two criteria must be non-empty before anything is stored
		    		// or scheduled.
		    		if((itemStop != null && itemStop.length() > 0) || (itemMiles != null && itemMiles.length() > 0))
					{
	                    // If a row already exists for this stop, it is updated in place by its row
	                    // id from column 0. Otherwise a new row is inserted that also carries the
	                    // route Id. This gives one reminder row per stop code.
	                    Cursor c = db.fetchAlert("tbl_reminder", 0, "code=" + DatabaseUtils.sqlEscapeString(code));
	                    if (c != null && c.getCount() > 0) {
	                        c.moveToFirst();
	                        int Id = c.getInt(0);
	                        Log.i("Id", "" + Id);
	                        String[] values = {itemStop, itemMiles, UriStop, code, ShortName};
	                        db.updateAlert("tbl_reminder", 0, Id, values);
	                    } else {
	                        addReminderDataInDatabase(itemStop, itemMiles, UriStop, code);
	                    }
	                    c.close();
	                    dialog.dismiss();
	                    circle.setVisibility(View.GONE);
	                    circleMark.setVisibility(View.VISIBLE);
	                    // Runs after the row is written, because startAlert reads the row id back
	                    // from the table to use as the alarm's request code.
	                    startAlert(UriStop, code);
					} else {
						Toast.makeText(RemindMe.this, "Please enter Stop or Miles", Toast.LENGTH_LONG).show();
					}	
				}
			});			
            
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_me);
		
		db=new DataBase(getBaseContext());
		db.open();
		
		llList = (LinearLayout) findViewById(R.id.ll_list);
	
		
		 // Both extras are required. ShortName is used in the direction titles and in the reminder
		 // rows, and Id is used in both route-level requests.
		 ShortName = getIntent().getExtras().getString("ShortName");
		 Id = getIntent().getExtras().getString("Id");
		 
		 Uri = "http://bustime.mta.info/api/where/stops-for-route/" + Id + ".json?key=YOUR_BUSTIME_API_KEY&includePolylines=false&version=2";

		 Log.i("Get remind Uri", Uri);
		// Starts the download chain: stops for the route, then vehicle distances, then the list.
		new GetStopForRoute(Uri).execute("");
	}
	/**
	 * Read Stops and Route History
	 */
	public boolean readStopRouteData(String response) {
		// Stays false if any required key such as data, entry, stopGroupings or references is
		// missing. The JSON getters throw in that case, and the catch returns false, which
		// GetStopForRoute reports as a bad response.
		boolean isValid = false;
		try {
			JSONObject main = new JSONObject(response);
			if (main.has("code")) {
				try{
					responsCode = Integer.parseInt(main.getString("code").trim());					
				}catch (Exception e) {
					responsCode = 0;
				}					
			}
			JSONObject data = main.getJSONObject("data");
			
			// Only the first stop grouping is read, and each of its groups becomes one direction.
			JSONArray stopGroupings = data.getJSONObject("entry").getJSONArray("stopGroupings");
			if (stopGroupings != null && stopGroupings.length() > 0) {
				JSONArray stopGroups = stopGroupings.getJSONObject(0).getJSONArray("stopGroups");
				for (int  i = 0 ; i < stopGroups.length() ; i++) {
					genStopHash(stopGroups.getJSONObject(i));
				}
			}
			
			// The references list supplies code and name for the stop ids collected above. Ids in
			// neither map are ignored, and a stop present in both directions is updated in both.
			JSONArray stops = data.getJSONObject("references").getJSONArray("stops");
			for (int i = 0; i < stops.length(); i++) {
				JSONObject objStop = stops.getJSONObject(i);
				String idStop =objStop.getString("id").trim();
				//code,name
				
				if (hashStopLeft != null && hashStopLeft.containsKey(idStop)) {
					 StopModel stopModel = hashStopLeft.get(idStop);
					 stopModel.setCode(objStop.getString("code"));
					 stopModel.setName(objStop.getString("name"));
					 hashStopLeft.put(idStop, stopModel);
				}
				if (hashStopRight != null && hashStopRight.containsKey(idStop)) {
					 StopModel stopModel = hashStopRight.get(idStop);
					 stopModel.setCode(objStop.getString("code"));
					 stopModel.setName(objStop.getString("name"));
					 hashStopRight.put(idStop, stopModel);
				}
			}
			
			isValid = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isValid;
	}

	/**
	 * Method to generate hash map from JSONObject
	 * 
	 * @param object
	 */
	public void genStopHash(JSONObject object) {
		try {
					
			// A group with id "0" becomes the left direction and any other id becomes the right
			// one. Each call builds a fresh map and list, so a later non-zero group replaces an
			// earlier right direction rather than adding to it.
			String id = object.getString("id");
			JSONObject name = object.getJSONObject("name");
			JSONArray stopIds = object.getJSONArray("stopIds");
			
			if (id.equalsIgnoreCase("0")) {
				titleLeft = name.getString("name");
				hashStopLeft = new HashMap<String, StopModel>();				
				Left_values = new ArrayList<String>();
				for (int i = 0; i < stopIds.length(); i++) {					
					StopModel stopModel = new StopModel();
					// Ids are trimmed so they match the trimmed ids looked up in readStopRouteData
					// and readVehicleMoniteringData.
					Left_values.add(stopIds.getString(i).trim());
					stopModel.setId(stopIds.getString(i).trim());					
					hashStopLeft.put(stopIds.getString(i).trim(),stopModel);
				}
			} else {
				titleRight = name.getString("name");
				hashStopRight = new HashMap<String, StopModel>();				
				Right_values = new ArrayList<String>();
				for (int i = 0; i < stopIds.length(); i++) {					
					StopModel stopModel = new StopModel();
					Right_values.add(stopIds.getString(i).trim());
					stopModel.setId(stopIds.getString(i).trim());
					hashStopRight.put(stopIds.getString(i).trim(),stopModel);
				}
			}
		} catch (Exception e) {
		}
	}


	/**
	 * Read Realtime Monitoring
	 * 
	 * @param response
	 */
	public void readVehicleMoniteringData(String response) {
		try {
			// Each vehicle's MonitoredCall names the stop it is heading to and a presentable
			// distance, and that distance is written onto the stop's model. When two vehicles
			// report the same stop, the later one in the array wins.
			JSONObject jsnMain = new JSONObject(response);
			JSONArray vehicledelivery = jsnMain.getJSONObject("Siri")
					.getJSONObject("ServiceDelivery")
					.getJSONArray("VehicleMonitoringDelivery");
			if (vehicledelivery != null && vehicledelivery.length() > 0) {
				JSONArray vehicleActivity = vehicledelivery.getJSONObject(0).getJSONArray("VehicleActivity");
				for (int j = 0; j < vehicleActivity.length(); j++) {
					JSONObject jsonObj = vehicleActivity.getJSONObject(j)
							.getJSONObject("MonitoredVehicleJourney")
							.getJSONObject("MonitoredCall");
					String StopPointRef = jsonObj.getString("StopPointRef").trim();
					String PresentableDistance = jsonObj.getJSONObject("Extensions").getJSONObject("Distances").getString("PresentableDistance");

					if (hashStopLeft != null && hashStopLeft.containsKey(StopPointRef)) {
						StopModel stopModel = hashStopLeft.get(StopPointRef);
						stopModel.setPresentableDistance(PresentableDistance);
						hashStopLeft.put(StopPointRef, stopModel);
					}
					if (hashStopRight != null && hashStopRight.containsKey(StopPointRef)) {
						StopModel stopModel = hashStopRight.get(StopPointRef);
						stopModel.setPresentableDistance(PresentableDistance);
						hashStopRight.put(StopPointRef, stopModel);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setList() {

		// The right direction is drawn first: a header row, then its stops. isFirst and isLast
		// make the connector line above the first stop and below the last stop transparent.
		if (Right_values != null && Right_values.size() > 0) {			
			addViewInList(null, true, true, ShortName +" to " + titleRight,false, false);
			for (int i = 0; i < Right_values.size(); i++) {
				if (i == 0) {
					addViewInList(hashStopRight.get(Right_values.get(i)),false, true, "", true, false);
				} else if (i == (Right_values.size() - 1)) {
					addViewInList(hashStopRight.get(Right_values.get(i)),false, true, "", false, true);
				} else {
					addViewInList(hashStopRight.get(Right_values.get(i)),false, true, "", false, false);
				}
			}
		}
		if (Left_values != null && Left_values.size() > 0) {
			addViewInList(null, true, false, ShortName +" to " + titleLeft,false, false);
			for (int i = 0; i < Left_values.size(); i++) {
				if (i == 0) {
					addViewInList(hashStopLeft.get(Left_values.get(i)),false,false, "", true, false);
				} else if (i == (Left_values.size() - 1)) {
					addViewInList(hashStopLeft.get(Left_values.get(i)),false, false, "", false,true);
				} else {
					addViewInList(hashStopLeft.get(Left_values.get(i)),false, false, "", false, false);
				}
			}
		}
	}

	/**
	 * Add View In a List
	 * 
	 * @param isTitle
	 * @param stopNameModel
	 * @param isRight
	 * @param title
	 */
	@SuppressLint("ResourceAsColor")
	public void addViewInList(StopModel stopNameModel, boolean isTitle, boolean isRight, String title, boolean isFirst,boolean isLast) {
		View itemList;
		
		
		// Header rows carry the empty Stop_right or Stop_left tag and get no click listener. Only
		// stop rows below are tappable and checked for reminders.
		if (isTitle) {
			if (isRight) {
				itemList = getLayoutInflater().inflate(R.layout.item_list_stop_title_right, llList, false);
				((TextView) itemList.findViewById(R.id.tv_titleright)).setText(title);
				itemList.setTag(Stop_right);
			} else {
				itemList = getLayoutInflater().inflate(R.layout.item_list_stop_title_left, llList, false);
				((TextView) itemList.findViewById(R.id.tv_titleleft)).setText(title);
				itemList.setTag(Stop_left);
			}

		} else {
			
			// Bold name followed by two non-breaking spaces. It is used only when a distance
			// exists; otherwise the plain trimmed name is appended.
			final String Name = "<b>" + stopNameModel.getName().trim()+"&nbsp;&nbsp;" + "</b>";
			final String distance = "<font color='#000000'><b>" + stopNameModel.getPresentableDistance() + "</b></font>";
			TextView tv_name;
			if (isRight) {
				itemList = getLayoutInflater().inflate(R.layout.item_list_stop_right, llList, false);
				tv_name = (TextView) itemList.findViewById(R.id.tv_name);
				
				if (stopNameModel != null) {
					SpannableStringBuilder builder = new SpannableStringBuilder();
					if(stopNameModel.getPresentableDistance() != null && stopNameModel.getPresentableDistance().trim().length()>0){
						builder.append(Html.fromHtml(Name));						
					}else{
						builder.append(stopNameModel.getName().trim());
					}
					if(stopNameModel.getPresentableDistance() != null && stopNameModel.getPresentableDistance().trim().length()>0){
						// A space is appended and then covered by an ImageSpan over its last
						// character, so the bus icon is drawn in place of that space before the
						// distance. For "Main St", the span covers index 7 to 8.
						builder.append(" ");
						builder.setSpan(new ImageSpan(this,R.drawable.bus_iconsmall2), builder.length() -1,builder.length(), 0);
						builder.append(" ");
						builder.append(Html.fromHtml(distance));
					}
					
					if (isFirst) {
						itemList.findViewById(R.id.view_up).setBackgroundColor(Color.TRANSPARENT);
					}
					if (isLast) {
						itemList.findViewById(R.id.view_down).setBackgroundColor(Color.TRANSPARENT);
					}
					tv_name.setText(builder);
					// The stop code becomes the row tag that the click listener and the reminder
					// check read back.
					itemList.setTag(stopNameModel.getCode());
				}
			} else {
				itemList = getLayoutInflater().inflate(R.layout.item_list_stop_left, llList, false);
				tv_name = (TextView) itemList.findViewById(R.id.tv_name);
				if (stopNameModel != null) {
					SpannableStringBuilder builder = new SpannableStringBuilder();
					if(stopNameModel.getPresentableDistance() != null && stopNameModel.getPresentableDistance().trim().length()>0){
						builder.append(Html.fromHtml(Name)).append(" ");						
					}else{
						builder.append(stopNameModel.getName().trim() + " ");
					}
					
					if(stopNameModel.getPresentableDistance() != null && stopNameModel.getPresentableDistance().trim().length()>0){
						builder.append(" ");
						builder.setSpan(new ImageSpan(this,R.drawable.bus_iconsmall2), builder.length() -1,builder.length(), 0);
						builder.append(" ");
						builder.append(Html.fromHtml(distance));
					}
				 
					
					tv_name.setText(builder);
					itemList.setTag(stopNameModel.getCode());
					if (isFirst) {
						itemList.findViewById(R.id.view_up).setBackgroundColor(Color.TRANSPARENT);
					}
					if (isLast) {
						itemList.findViewById(R.id.view_down).setBackgroundColor(Color.TRANSPARENT);
					}
				}
			}
			
			// mark stops of this route that already have a reminder
			Cursor c = db.fetchAlert("tbl_reminder", 0, "shortName=" + DatabaseUtils.sqlEscapeString(String.valueOf(ShortName)));
			// The following steps run for each stop row: every reminder of this route is read, and
			// the mark is shown when any stored code equals this row's tag. With no rows, the
			// indicators keep their layout defaults.
			circle = itemList.findViewById(R.id.view);
            circleMark = itemList.findViewById(R.id.checkView);
            arrayCircleMark = new ArrayList<SavedRouteModel>();
            if (c != null && c.getCount() > 0) {
            	Log.i("C size :: ", ""+c.getCount());
            	 if (c.moveToFirst()) {
	                	do {
	                		// Reassigned on every pass, but it is always this row's tag code.
	                		tagCode = itemList.getTag().toString();
	                		// Column 4 is read as the stored stop code.
	                		databaseCode = c.getString(4);
	                		Log.i("StopCode :: ", databaseCode);
	                		saveRoutesName = new SavedRouteModel();
	                		saveRoutesName.setCode(databaseCode);
	                		arrayCircleMark.add(saveRoutesName);
	                		
	                    } while (c.moveToNext());
	                }
            	 Log.i("size", ""+arrayCircleMark.size());
	    		 for (int i = 0; i < arrayCircleMark.size(); i++) {
	                   // Several matching rows only set the same visibility again.
	                   if (tagCode.equals(arrayCircleMark.get(i).getCode())) {
	                            circle.setVisibility(View.GONE);
	                            circleMark.setVisibility(View.VISIBLE);
	                       }
	    		 }
            }
            if (c != null) {
                c.close();
            }
            
            // The shared listener tells rows apart by their tag, so one instance serves every stop
            // row.
            itemList.setOnClickListener(clickListenerOnListItem);
		}
		llList.addView(itemList);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back returns RESULT_OK with a message extra when this route has any reminder, and
		// RESULT_CANCELED otherwise. Returning true consumes the key so the default back handling
		// does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			Cursor c = db.fetchAlert("tbl_reminder", 0, "shortName=" + DatabaseUtils.sqlEscapeString(String.valueOf(ShortName)));
			if (c != null && c.getCount() > 0) {
				Intent intent = new Intent();
			  	intent.putExtra("MESSAGE", "this is retrun intent");
			  	setResult(RESULT_OK, intent);
			    finish();
			} else {
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
				finish();
			}
			if (c != null) {
				c.close();
			}
			return true;
			
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
		
	public class GetStopForRoute extends AsyncTask<String, Integer, String> {

		String uri;

		public GetStopForRoute(String uri){

			this.uri = uri;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog stays up through GetDistance. It is dismissed there, or here on a parse
			// or download failure.
			PDialog = ProgressDialog.show(RemindMe.this, "", "Please wait...");
			PDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// "-1" is the failure sentinel that onPostExecute checks; an IOException also yields
			// it.
			String result = "-1";
			try {
				// Spaces in the route id are percent-encoded before the request is sent.
				uri = uri.replace(" ", "%20");
				Logger.errorLog("@uri :: " + uri);
				result = HttpProcess.getDataFromServer(uri);
			} catch (IOException e) {
				e.printStackTrace();
				result = "-1";
			}
			Logger.errorLog("@Response download :: " + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only a non-sentinel, non-blank body is parsed.
			if (!result.equals("-1") && result != "" && result.trim().length() > 0) {
				boolean isValid = readStopRouteData(result);
				if (!isValid) {
					PDialog.dismiss();
					Common.showAlertDialog2(RemindMe.this,
							"Info",
							"Bad response form server. Please try again.",
							true, false);
				} else {
					// Distances are fetched only after the stop maps exist, since
					// readVehicleMoniteringData fills entries in those maps.
					new GetDistance().execute("");
				}
			} else {
				PDialog.dismiss();
				Common.showAlertDialog(RemindMe.this,
						"Info",
						"Bad response form server. Please try again.", false,
						false);
			}
		}
	}
	
	public class GetDistance extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "-1";
			try {
				// Asks for the live vehicles on this route id, whose MonitoredCall entries carry
				// the per-stop distances.
				String uri = "http://bustime.mta.info/api/siri/vehicle-monitoring.json?key=YOUR_BUSTIME_API_KEY&LineRef=" + Id.trim() ;
				uri = uri.replace(" ", "%20");
				result = HttpProcess.getDataFromServer(uri);
			} catch (IOException e) {
				e.printStackTrace();
				result = "-1";
			}
			Logger.errorLog("@Response download :: " + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// setList still runs when this download fails, so the stops are shown with names only
			// and no distances.
			if (!result.equals("") && !result.equals("-1")) {
				
				readVehicleMoniteringData(result);
			}
			setList();
	        if (PDialog != null) {
				PDialog.dismiss();
			}
		}
	}

	public void addReminderDataInDatabase(String itemStop, String itemMiles,String UriStop, String code){
		// Six values, including the route Id. The update path in the dialog passes only the first
		// five.
		String[] values = {itemStop, itemMiles, UriStop, code,ShortName, Id};
		db.createAlert("tbl_reminder", 0, values);
	}		
	
	public void startAlert(String uriStop, String code) {
        Toast.makeText(this.getBaseContext(), "Alarm is set successfully",Toast.LENGTH_SHORT).show();
        // Written to the log only; the repeat interval actually used is the literal 10000 below.
        int time = 10;
        Logger.errorLog("time interval change " + time);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(this, MyBroadcastReceiver.class);
        i.putExtra("uriStop", uriStop);
        i.putExtra("Code", code);
        i.putExtra("Id", Id);
        i.putExtra("ShortName", ShortName);
        Logger.errorLog("in start alarm", "yes");
        // The action and the request code together identify this PendingIntent, so one reminder's
        // alarm does not replace another's.
        i.setAction("isFromService");
        Cursor c = db.fetchAlert("tbl_reminder", 0, "code=" + DatabaseUtils.sqlEscapeString(code));
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            // The reminder row id becomes the request code and the "alarmid" extra. If no row is
            // found, the value from the previous call is kept.
            alarmId = c.getInt(0);
        }
        c.close();
        i.putExtra("alarmid", alarmId);
        // FLAG_UPDATE_CURRENT keeps one pending intent per row id and swaps in the new extras, so
        // saving again for the same stop reschedules rather than adding a second alarm. The first
        // firing is immediate, then every 10000 ms.
        PendingIntent pi = PendingIntent.getBroadcast(this, alarmId, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // repeat every 10 seconds
        am.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(),
                10000, pi);
       
    }
	
}
