/*
 * Schedules and fires bus arrival reminders. After a reboot it registers one repeating alarm per
 * row of the reminder table, and each alarm broadcasts back here with the "isFromService" action,
 * carrying the row's stop URI and code. For such a broadcast, the reminder row is read by code and
 * the stop's monitoring data is downloaded on a background task. The first entry's distance is
 * then compared with the stop or miles threshold, and a match posts a notification and deletes
 * that row. The steps pass data through instance fields, so they depend on running in this order
 * within one receiver instance.
 */
package com.ralnevex.nycapp;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galvevio.database.DataBase;
import com.galvevio.logger.Logger;
import com.galvevio.model.StopMonitoringModel;
import com.galvevio.network.HttpProcess;
import com.galvevio.network.JsonParser;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;

public class MyBroadcastReceiver extends BroadcastReceiver {
	
	/**
	 * Per-broadcast state filled step by step; later steps read what earlier ones stored here
	 * instead of taking parameters.
	 */
	private String UriDatabase;
	private String Id;
	private String ShortName;
	private String code;
	private int alarmId;
	private DataBase db;
	private ArrayList<StopMonitoringModel> stopMonitoringModels;
	private String uriStop;
	private String stopReminder;
	private String milesReminder;
	private String distanceStop;
	private Context context;
	private Notification note;
	private NotificationCompat.Builder builder;
	private int reminderStops;
	private int stopsAway;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context=context;
		String action = intent.getAction();
		db = new DataBase(context);
		
		Logger.errorLog("in broadcast", action+"");

		Logger.errorLog("action", action);
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			Logger.errorLog("ACTION_BOOT_COMPLETED", "yes");
			Logger.errorLog("sms recieve first time", "yes");
			// Interval in seconds, so each reminder alarm repeats every 10000 ms.
			int time=10;
			Logger.errorLog("time interval change "+time);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			db.open();
			Cursor c = db.fetchAllAlerts("tbl_reminder", 0);
			long milli=System.currentTimeMillis();
			
			if (c != null && c.getCount() > 0) {
				if (c.moveToFirst()) {
					while (!c.isAfterLast()) {
						// Columns are read by position: 0 alarm id, 3 stop URI, 4 code, 5 short
						// name, 6 id.
						this.alarmId = c.getInt(0);
						this.UriDatabase = c.getString(3);
						this.Id = c.getString(6);
						this.code = c.getString(4);
						this.ShortName = c.getString(5);
						Intent i = new Intent(context, MyBroadcastReceiver.class);
						i.putExtra("uriStop", UriDatabase);
						i.putExtra("Code", code);
						i.putExtra("Id", Id);
						i.putExtra("ShortName", ShortName);
						i.putExtra("alarmid", alarmId);
						Logger.errorLog("in start alarm", "yes");
						// This action sends the alarm's broadcast into the reminder branch of
						// onReceive instead of the boot branch.
						i.setAction("isFromService");
						// The alarm id as request code keeps one pending intent per reminder, and
						// FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
						PendingIntent pi = PendingIntent.getBroadcast(context, alarmId, i,
								PendingIntent.FLAG_UPDATE_CURRENT);
						// Start times are spread 15 ms apart: the first row starts at now+15, the
						// second at now+30, and so on.
						am.setRepeating(AlarmManager.RTC_WAKEUP,milli+15, time*1000, pi);
						 milli=milli+15;

						c.moveToNext();
					}
				}
			}
			if (c != null) {
				c.close();
			}
			db.close();
		}else if (action.equals("isFromService")) {
			// now you know it's get from the alarm that u create, not from the
			// phone reboot...
			this.uriStop = intent.getStringExtra("uriStop");
			this.Id = intent.getStringExtra("Id");
			this.ShortName = intent.getStringExtra("ShortName");
			this.code = intent.getStringExtra("Code");
			this.alarmId=intent.getIntExtra("alarmid", 0);
			
			Log.i("Uri",uriStop);
			Logger.errorLog("in broadcast", "yes");

				// Only the code selects the row; the URI passed here is only checked for being
				// non-empty.
				getReminderDataFromDatabase(this.uriStop,code);
			
		
		}
	}
	
		
	
	
	// Get data from database to check reminders are set or not
	public void getReminderDataFromDatabase(String uriStop,String code) {
		db.open();
		if (uriStop != null) {
			try {
				if (uriStop.length() > 0) {

					// Single quotes in the code are doubled so the value stays inside the SQL
					// string literal; String.valueOf turns a null code into the text null.
					Cursor c = db.fetchAlert("tbl_reminder",0,"code='"+ String.valueOf(code).replace("'", "''") + "'");

					if (c != null && c.getCount() > 0) {

						// Only the first matching row is used: column 1 is the stop threshold, 2
						// the miles threshold and 3 the URI that is fetched.
						c.moveToFirst();
						stopReminder = c.getString(1);
						milesReminder = c.getString(2);
						String UriStop = c.getString(3);

						// A stop threshold takes precedence over a miles threshold, and
						// checkDistance and notification test them in the same order.
						if (stopReminder != null && stopReminder.length() > 0) {
							Log.i("In Database Stop Reminder :: ", stopReminder);
							
							new GetMiles(UriStop).execute("");

						} else if (milesReminder != null
								&& milesReminder.length() > 0) {
							Log.i("In Database Miles Reminder :: ",
									milesReminder);

								new GetMiles(UriStop).execute("");
							

						} else {
							Log.i("In Database :: ", "null");
						}
					}
					c.close();

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		db.close();
	}

	// Fetches the stop monitoring data for the stop and checks the bus distance
	public class GetMiles extends AsyncTask<String, Integer, String> {
		String uri;

		public GetMiles(String uri) {
			this.uri = uri;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// Spaces are percent-encoded before the request; other characters are sent as they
				// are.
				uri=uri.replace(" ", "%20");
				result = HttpProcess.getDataFromServer(uri);
			} catch (IOException e) {
				e.printStackTrace();
				// On a network error, the text -1 is handed to the parser in place of a response.
				result = "-1";
			}

			Logger.errorLog("result :: " + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			stopMonitoringModels = JsonParser.readStopMoniteringData(result);
			
				if (stopMonitoringModels != null
						&& stopMonitoringModels.size() > 0) {

					Logger.errorLog("stopMonitoringModels.size() :: "
							+ stopMonitoringModels.size());

					String distanceJson = stopMonitoringModels.get(0)
							.getPresentableDistance();

					// The first two characters are dropped whenever the text contains <, e.g. "< 1
					// stop away" becomes "1 stop away".
					if (distanceJson.contains("<")) {
						distanceStop = distanceJson.substring(2);
					} else {
						distanceStop = distanceJson;
					}
					
				Log.e("Distance Stop", distanceStop);
				
					if (distanceJson != null && distanceJson.length() > 0) {

						checkDistance(distanceStop);

					}

				}
			
		}
	}

	// check distance is coming or not for both Stops reminder and miles
	// reminder
	public void checkDistance(String distanceStop) {

		// Both the distance and the threshold are read as the number before their first space.
		if (stopReminder != null && stopReminder.length() > 0) {
			if (distanceStop.contains("stop")
					|| distanceStop.contains("stops")) {
				
				
				// A first word of "at" notifies at once, without parsing any numbers.
				if(!distanceStop.substring(0,distanceStop.indexOf(" ")).trim().equals("at"))
				{
					stopsAway = Integer.parseInt(distanceStop.substring(0,
							distanceStop.indexOf(" ")).trim());
				
					reminderStops= Integer.parseInt(stopReminder.substring(0,
							stopReminder.indexOf(" ")).trim());
				}
				else
				{
					notification();
					return;
				}

				Log.i("Distance Vs Stops ::", stopsAway
						+ "::" +reminderStops);

				// E.g. distance "2 stops away" against threshold "3 stops" gives 2 <= 3, so the
				// notification is posted; "4 stops away" would not be.
				if (stopsAway <= reminderStops) {
					notification();
				}
			}

		} else if (milesReminder != null && milesReminder.length() > 0) {
			// E.g. "0.4 miles away" against the threshold "0.5 miles" gives 0.4 <= 0.5 and
			// notifies.
			if (distanceStop.contains("miles")) {
				float milesAway = Float.parseFloat(distanceStop
						.substring(0, distanceStop.indexOf(" ")).trim());
				float reminderMiles = Float.parseFloat(milesReminder.substring(0,milesReminder.indexOf(" ")).trim());

				Log.i("Distance Vs Miles ::", milesAway + "::"
						+ reminderMiles);

				if (milesAway <= reminderMiles) {
					notification();
				}

			} else if (distanceStop.contains("stops")) {
				// With a miles threshold, a distance already given in stops notifies without any
				// comparison.
				notification();
			

			}
	}

}

	// Create a notification.....
	public void notification() {

		NotificationManager mgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		if (stopReminder != null && stopReminder.length() > 0) {

			note = new Notification(R.drawable.nyc_icon,"Your Bus is " + stopReminder,System.currentTimeMillis());
			builder = new NotificationCompat.Builder(context);

		} else if (milesReminder != null && milesReminder.length() > 0) {

			// The stored miles threshold is lowered by 0.2 and shown with one decimal, e.g. "0.5
			// miles" becomes 0.3 and then the text "0.3 miles away".
			float Miles=Float.parseFloat(milesReminder.substring(0, milesReminder.indexOf(" ")).trim());
			Log.i("Miles", Miles+"");
			 float addMiles=(float) (Miles-.2);
			 NumberFormat formatter = NumberFormat.getNumberInstance();
			 formatter.setMinimumFractionDigits(1);
			  formatter.setMaximumFractionDigits(1);
			  String output = formatter.format(addMiles);
			  Log.i("output ::", ""+output);
			// The field is overwritten, so the builder branch below and its title use this
			// reworded text.
			milesReminder=output+" miles away";
			note = new Notification(R.drawable.nyc_icon,"Your Bus is " + milesReminder, System.currentTimeMillis());
			builder = new NotificationCompat.Builder(context);

		}
		

		note.defaults |= Notification.DEFAULT_VIBRATE;
		note.defaults |= Notification.DEFAULT_SOUND;
		Intent intentRemind = new Intent(context,StopMonitoringActivity.class);
		intentRemind.putExtra("Code", code);
		intentRemind.putExtra("ShortName", ShortName);
		intentRemind.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Tapping opens stop monitoring for this reminder's code; the alarm id as request code
		// keeps one pending intent per reminder.
		PendingIntent i = PendingIntent.getActivity(context, alarmId,
				intentRemind, PendingIntent.FLAG_UPDATE_CURRENT);

		if (stopReminder != null && stopReminder.length() > 0) {

			note = builder.setContentIntent(i)
					.setSmallIcon(R.drawable.nyc_icon).setTicker("NYC")
					.setAutoCancel(true)
					.setContentTitle("Your Bus is " + stopReminder)
					.setContentText(stopReminder).build();

		} else if (milesReminder != null && milesReminder.length() > 0) {

			note = builder.setContentIntent(i)
					.setSmallIcon(R.drawable.nyc_icon).setTicker("NYC")
					.setAutoCancel(true)
					.setContentTitle("Your Bus is " +milesReminder)
					.setContentText(milesReminder).build();

		}
		note.flags |= Notification.FLAG_AUTO_CANCEL;

		// The alarm id is also the notification id, so a later notification for the same reminder
		// replaces the one shown.
		mgr.notify(alarmId, note);
		
		db.open();
		 // Once the row is deleted, later firings of this reminder's alarm find no row for the
		 // code and stop at the database read.
		 db.deleteAlert("tbl_reminder",0,"code='"+ String.valueOf(code).replace("'", "''") + "'");
		db.close();

	}
}
