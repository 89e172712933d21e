package com.ralnevex.nycapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import bustime.BusTimeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Clock;

/**
 * Runs the app in Robolectric as a device would: installed with its permissions granted, a last
 * known location near the stand-in's B65 stops, and the Bus Time stand-in behind the JVM's HTTP
 * proxy. The tests and the start command go through the app from its launcher with it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

	/** Bergen St and Nostrand Av, Brooklyn: beside the B65's stops. */
	static final double LATITUDE = 40.6763, LONGITUDE = -73.9505;

	protected BusTimeServer busTime;
	protected Application app;
	private final PausedExecutorService executor = new PausedExecutorService();

	/** The clock that places the stand-in's buses. */
	protected Clock clock() {
		return Clock.fixed(java.time.Instant.parse("2026-12-17T15:00:00Z"), java.time.ZoneOffset.UTC);
	}

	@Before
	public void startDevice() throws Exception {
		busTime = new BusTimeServer(clock());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(busTime.start()));
		ShadowPausedAsyncTask.overrideExecutor(executor);
		// A new install: no preferences object is kept from an earlier run in this JVM.
		com.galvevio.util.SettingStore.store = null;
		app = RuntimeEnvironment.getApplication();
		// targetSdkVersion 22: the manifest's permissions are granted at install.
		shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(LATITUDE);
		location.setLongitude(LONGITUDE);
		location.setTime(clock().millis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	@After
	public void stopDevice() {
		busTime.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Runs the app's background tasks and the main looper until neither has work left. */
	protected void settle() {
		do {
			executor.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		} while (executor.hasQueuedTasks());
	}

	/** Starts the launcher, and the service that it starts, as the system would. */
	protected MainActivity launch() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(GetSearchDataService.class, service).create().startCommand(0, 1);
		settle();
		return home;
	}

	/** Opens the activity that the app started last, which must be of the given type. */
	protected <T extends Activity> T follow(Class<T> type) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** The texts of the visible text views under the view, one a line, top to bottom. */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.append(texts(group.getChildAt(i)));
			}
		}
		return out.toString();
	}
}
