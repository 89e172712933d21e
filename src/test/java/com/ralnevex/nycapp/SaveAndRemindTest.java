/*
 * Covers saved routes and reminders. A route is saved from its stop list, then reopened or deleted
 * from the saved list. A reminder is chosen by stops or by miles in RemindMe, and
 * MyBroadcastReceiver raises alarms and notifications from it. Each step is checked both on screen
 * and in the stored data: the helpers count rows of tbl_saveRoute and tbl_reminder, read the
 * resource a background came from, and read the AlarmManager shadow. check calls the receiver
 * directly with a fixed distance, so the distance rules are tested without the server's moving
 * buses.
 */
package com.ralnevex.nycapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvevio.database.DataBase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SaveAndRemindTest extends AppDriver {

	/**
	 * The running test's home screen; open taps its shortcuts, so each test assigns it with launch
	 * first.
	 */
	private MainActivity home;

	private StopListActivity open(int shortcut) {
		click(home, shortcut);
		return follow(StopListActivity.class);
	}

	/**
	 * Returns the drawable resource the background was created from, which tells the plain and
	 * orange states of a button apart.
	 */
	private static int background(Activity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Opens a fresh DataBase for each count and closes it again. index goes to fetchAlert
	 * unchanged: these tests pass 1 with tbl_saveRoute and 0 with tbl_reminder.
	 */
	private int count(String table, int index, String where) {
		DataBase db = new DataBase(app).open();
		int count = db.fetchAlert(table, index, where).getCount();
		db.close();
		return count;
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Taps the stop's row in RemindMe, chooses the entries of the two spinners and saves. */
	private void remind(RemindMe remindMe, String code, int stops, int miles) {
		// stops and miles are spinner positions. Choosing one spinner clears the other, so a
		// caller sets only one of them to a non-zero entry.
		remindMe.findViewById(R.id.ll_list).findViewWithTag(code).performClick();
		((Spinner) dialog().findViewById(R.id.remindBystopSpinner)).setSelection(stops);
		((Spinner) dialog().findViewById(R.id.remindBymilesSpinner)).setSelection(miles);
		// Lets the spinner listeners run before the save is pressed.
		settle();
		dialog().findViewById(R.id.btnsave).performClick();
		settle();
	}

	@Test
	public void savedRoutesTurnOrangeAndMyRoutesOpensAndDeletesThem() {
		home = launch();
		// The My Routes menu entry is the last text drawn in the window.
		assertTrue(texts(home.getWindow().getDecorView()).endsWith("My Routes\n"));
		// Menu item 0 opens the saved routes; with none saved, it only shows a toast.
		shadowOf(home).clickMenuItem(0);
		assertEquals("Your Route Saved list is Empty", ShadowToast.getTextOfLatestToast());

		StopListActivity b65 = open(R.id.tv_B65);
		click(b65, R.id.saveroute);
		EditText name = (EditText) dialog().findViewById(R.id.RouteName);
		// The name box starts with the route short name, and the route is saved under the name
		// typed here.
		assertEquals("B65", name.getText().toString());
		name.setText("to work");
		dialog().findViewById(R.id.btnsave).performClick();
		assertEquals("Your Route Saved", ShadowToast.getTextOfLatestToast());
		// Once the route is saved, the button turns orange and a second save is refused. Reopening
		// the route from home shows orange again, so the state comes from the stored row.
		assertEquals(R.drawable.save_route_orange, background(b65, R.id.saveroute));
		click(b65, R.id.saveroute);
		assertEquals("Your Route is already Saved", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.save_route_orange, background(open(R.id.tv_B65), R.id.saveroute));
		StopListActivity m5 = open(R.id.tv_M5);
		click(m5, R.id.saveroute);
		// M5 is saved under its default name.
		dialog().findViewById(R.id.btnsave).performClick();

		// The saved list holds both routes in the order they were saved, whichever screen opens
		// it.
		shadowOf(m5).clickMenuItem(0);
		ListView list = (ListView) dialog().findViewById(R.id.list_routeName);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("to work", ((TextView) first.findViewById(R.id.tv_saveRouteName)).getText().toString());
		assertEquals("M5", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_saveRouteName)).getText().toString());
		// Tapping a saved name opens the stop list of that route's id.
		first.findViewById(R.id.tv_saveRouteName).performClick();
		assertEquals("MTA NYCT_B65", follow(StopListActivity.class).getIntent().getStringExtra("Id"));
		// btnCancle removes the entry: the list drops to one row, the B65 row leaves
		// tbl_saveRoute, and M5 stays.
		first.findViewById(R.id.btnCancle).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(0, count("tbl_saveRoute", 1, "shortName='B65'"));
		assertEquals(1, count("tbl_saveRoute", 1, "shortName='M5'"));
	}

	@Test
	public void remindersAreSavedTickedPreselectedAndMarkTheRemindButton() {
		home = launch();
		StopListActivity b65 = open(R.id.tv_B65);
		click(b65, R.id.remind);
		Intent request = shadowOf(app).peekNextStartedActivity();
		RemindMe remindMe = follow(RemindMe.class);
		String rows = texts(remindMe.findViewById(R.id.ll_list));
		// 17 lines are the 15 stops counted on the stop list plus its two direction headings.
		assertTrue(rows, rows.startsWith("B65 to CROWN HEIGHTS RALPH AV\nLIVINGSTON ST/SMITH ST\n"));
		assertEquals(17, rows.split("\n").length);

		remindMe.findViewById(R.id.ll_list).findViewWithTag("308206").performClick();
		Spinner stops = (Spinner) dialog().findViewById(R.id.remindBystopSpinner);
		Spinner miles = (Spinner) dialog().findViewById(R.id.remindBymilesSpinner);
		// The spinners exclude each other. A miles choice resets stops to 0, and stops again
		// resets miles to 0, so a reminder is by stops or by miles, never both.
		stops.setSelection(2);
		settle();
		miles.setSelection(1);
		settle();
		assertEquals(0, stops.getSelectedItemPosition());
		stops.setSelection(2);
		settle();
		assertEquals(0, miles.getSelectedItemPosition());
		dialog().findViewById(R.id.btnsave).performClick();
		// Stops position 2 is stored as the text '2 stops away', and the cleared miles spinner as
		// an empty string.
		assertEquals(1, count("tbl_reminder", 0, "code='308206' AND stop='2 stops away' AND miles=''"));
		View row = remindMe.findViewById(R.id.ll_list).findViewWithTag("308206");
		// A reminded row shows checkView and hides the view beside it.
		assertEquals(View.VISIBLE, row.findViewById(R.id.checkView).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.view).getVisibility());
		// Saving arms one alarm, and its PendingIntent carries the isFromService action the
		// receiver expects.
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertEquals("isFromService", shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getAction());
		// Reopening a reminded row preselects its stored choice.
		row.performClick();
		assertEquals(2, ((Spinner) dialog().findViewById(R.id.remindBystopSpinner)).getSelectedItemPosition());
		dialog().dismiss();

		// A phone whose numbers take a decimal comma.
		Locale.setDefault(Locale.GERMANY);
		// Under the German locale, miles position 2 must still be stored as '1.2 miles away' with
		// a dot. Reopening must map that text back to position 2.
		remind(remindMe, "308207", 0, 2);
		assertEquals(1, count("tbl_reminder", 0, "code='308207' AND stop='' AND miles='1.2 miles away'"));
		remindMe.findViewById(R.id.ll_list).findViewWithTag("308207").performClick();
		assertEquals(2, ((Spinner) dialog().findViewById(R.id.remindBymilesSpinner)).getSelectedItemPosition());
		Locale.setDefault(Locale.US);

		// Both spinners at 0 means nothing was chosen: the save is refused with a toast and no row
		// is written.
		remind(remindMe, "308208", 0, 0);
		assertEquals("Please enter Stop or Miles", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("tbl_reminder", 0, "code='308208'"));

		// Back ends RemindMe with a result that is handed to the stop list here by receiveResult.
		// With a reminder stored for the route, the remind button turns orange.
		remindMe.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(b65).receiveResult(request, shadowOf(remindMe).getResultCode(), shadowOf(remindMe).getResultIntent());
		assertEquals(R.drawable.remind_tone_orange, background(b65, R.id.remind));

		// After clean, the same round trip gives the plain background back, so the button follows
		// what is stored.
		DataBase db = new DataBase(app).open();
		db.clean();
		db.close();
		click(b65, R.id.remind);
		request = shadowOf(app).peekNextStartedActivity();
		remindMe = follow(RemindMe.class);
		remindMe.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(b65).receiveResult(request, shadowOf(remindMe).getResultCode(), shadowOf(remindMe).getResultIntent());
		assertEquals(R.drawable.remind_tone, background(b65, R.id.remind));

		// A route that runs one way has a single stop group.
		RemindMe oneWay = Robolectric.buildActivity(RemindMe.class, request).create().get();
		assertTrue(oneWay.readStopRouteData("{\"data\":{\"entry\":{\"stopGroupings\":[{\"stopGroups\":[{\"id\":\"0\",\"name\":{\"name\":\"LOOP\"},"
				+ "\"stopIds\":[\"1\"]}]}]},\"references\":{\"stops\":[{\"id\":\"1\",\"code\":\"1\",\"name\":\"FIRST ST\"}]}}}"));
	}

	@Test
	public void alarmNotifiesOnlyWhenTheBusIsWithinTheReminder() {
		home = launch();
		click(open(R.id.tv_B65), R.id.remind);
		RemindMe remindMe = follow(RemindMe.class);
		// 308206 is reminded at stops position 2, and 308209 at stops position 1.
		remind(remindMe, "308206", 2, 0);
		remind(remindMe, "308209", 1, 0);
		// Each alarm is fired and settled in turn, so the receiver's request finishes before the
		// next alarm fires.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			alarms().fireAlarm(alarm);
			settle();
		}
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// At this clock only the 308206 bus is within its reminder. Its notification opens that
		// stop's screen, and the reminder that fired is deleted, while 308209's stays for a later
		// alarm.
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification note = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Your Bus is 2 stops away", shadowOf(note).getContentTitle().toString());
		Intent tap = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(StopMonitoringActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("308206", tap.getStringExtra("Code"));
		assertEquals(0, count("tbl_reminder", 0, "code='308206'"));
		assertEquals(1, count("tbl_reminder", 0, "code='308209'"));
	}

	@Test
	public void bootRearmsOneAlarmPerReminder() {
		DataBase db = new DataBase(app).open();
		// Values go in the order stop, miles, uri, code, short name and route id; the stop, miles
		// and code queries elsewhere in this class read these columns.
		db.createAlert("tbl_reminder", 0, new String[]{"2 stops away", "", "uri", "308206", "B65", "MTA NYCT_B65"});
		db.createAlert("tbl_reminder", 0, new String[]{"", "1.2 miles away", "uri", "100021", "BX1", "MTA NYCT_BX1"});
		db.close();
		// One alarm is expected for each stored reminder once BOOT_COMPLETED is broadcast.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle();
		assertEquals(2, alarms().getScheduledAlarms().size());
	}

	/** Arms a reminder and lets the receiver read it, then checks the given bus distance. */
	private String check(int alarmId, String stop, String miles, String distance) throws Exception {
		// Each call gets its own code and alarm id, so rows and notifications from earlier calls
		// cannot match. For example, alarm id 3 uses code "90003".
		String code = "9000" + alarmId;
		DataBase db = new DataBase(app).open();
		db.createAlert("tbl_reminder", 0, new String[]{stop, miles, "uri", code, "B65", "MTA NYCT_B65"});
		db.close();
		MyBroadcastReceiver receiver = new MyBroadcastReceiver();
		// The intent copies the alarm's action and extras, so the receiver takes up this code's
		// reminder before a distance is given.
		receiver.onReceive(app, new Intent("isFromService").putExtra("uriStop", "uri").putExtra("Code", code).putExtra("alarmid", alarmId));
		// A distance starting with '<' is wrapped in a full SIRI reply and passed through
		// GetMiles.onPostExecute, which covers the reply parsing too. Other distances go straight
		// to checkDistance.
		if (distance.startsWith("<")) {
			receiver.new GetMiles("uri").onPostExecute(new JSONObject().put("Siri", new JSONObject().put("ServiceDelivery",
					new JSONObject().put("StopMonitoringDelivery", new JSONArray().put(new JSONObject().put("MonitoredStopVisit",
							new JSONArray().put(new JSONObject().put("MonitoredVehicleJourney", new JSONObject().put("MonitoredCall",
									new JSONObject().put("Extensions", new JSONObject().put("Distances",
											new JSONObject().put("PresentableDistance", distance))))))))))).toString());
		} else {
			receiver.checkDistance(distance);
		}
		// The notification is looked up by alarm id; null means this call posted none.
		Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(alarmId);
		return note == null ? null : shadowOf(note).getContentTitle().toString();
	}

	@Test
	public void checkDistanceAgainstStopAndMilesReminders() throws Exception {
		// Equal stop counts notify, while 3 stops against a 2-stop reminder does not. 'at stop'
		// and '< 1 stop away' fall within a 1-stop reminder, but a miles distance does not meet a
		// stop reminder. 0.6 miles meets a 0.7-mile reminder, yet its title reads 0.5 miles; 0.9
		// miles does not meet it.
		assertEquals("Your Bus is 2 stops away", check(1, "2 stops away", "", "2 stops away"));
		assertNull(check(2, "2 stops away", "", "3 stops away"));
		assertEquals("Your Bus is 1 stop away", check(3, "1 stop away", "", "at stop"));
		assertEquals("Your Bus is 1 stop away", check(4, "1 stop away", "", "< 1 stop away"));
		assertNull(check(5, "1 stop away", "", "0.4 miles away"));
		assertEquals("Your Bus is 0.5 miles away", check(6, "", "0.7 miles away", "0.6 miles away"));
		assertNull(check(7, "", "0.7 miles away", "0.9 miles away"));
		// Calls 1, 3, 4 and 6 notified and their rows were removed, leaving the three rows of
		// calls 2, 5 and 7.
		assertEquals(3, count("tbl_reminder", 0, null));
	}
}
