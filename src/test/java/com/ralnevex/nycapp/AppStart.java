/*
 * Launches the app through AppDriver.launch, then replays the steps from the system property one
 * at a time, settling background work after each. When a step has started an activity, that
 * activity is built from its intent and becomes the current screen. The screen shown is the open
 * dialog if there is one, else the activity. For each shown screen it prints the texts and the
 * latest toast, and writes a PNG numbered by the screens counter. The clock is the system's, so
 * the server places its buses by the time of the run.
 */
package com.ralnevex.nycapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Clock;

/**
 * The start command (see README): launches the app from its launcher against the Bus Time
 * stand-in, prints each screen's texts and writes it to target/screen-N.png. -Dsteps takes
 * actions separated by ';': "tap:TEXT" taps the view showing TEXT, "type:TEXT" searches for
 * TEXT in the screen's search box.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppDriver {

	/**
	 * Counts the screens shown so far, giving screen-1.png, screen-2.png and so on.
	 */
	private int screens;

	@Override
	protected Clock clock() {
		return Clock.systemUTC();
	}

	@Test
	public void start() throws Exception {
		Activity current = launch();
		show(current);
		String steps = System.getProperty("steps", "");
		// An empty property gives no steps; split on an empty string would give one empty step.
		for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
			System.out.println("== " + step);
			// The text after the first colon: "tap:Q10" gives "Q10". A step with no colon has
			// indexOf -1, so the whole step becomes the text to tap.
			String text = step.substring(step.indexOf(':') + 1);
			if (step.startsWith("type:")) {
				((TextView) current.findViewById(R.id.search)).setText(text);
				click(current, R.id.searchImage);
			} else {
				tap(root(current), text);
			}
			settle();
			// Only the next started activity is taken, so if a step starts two, the second stays
			// queued until a later step.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				// The class comes from the intent's component name, so any activity type the app
				// starts can be opened.
				current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
				settle();
			}
			show(current);
		}
	}

	/** The open dialog's view if one shows, else the activity's. */
	private static View root(Activity activity) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
	}

	private static boolean tap(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			// Walks up from the matching text view to the first ancestor that is an item of an
			// AdapterView or has a click listener, and clicks that. A text inside a grid cell is
			// thus tapped as an item click on the grid.
			for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
				if (v.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) v.getParent();
					int position = list.getPositionForView(v);
					return list.performItemClick(v, position, list.getItemIdAtPosition(position));
				}
				if (v.hasOnClickListeners()) {
					return v.performClick();
				}
			}
		}
		// Depth-first over the children of visible groups: the first match in child order wins and
		// hidden branches are skipped.
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (tap(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private void show(Activity activity) throws Exception {
		View root = root(activity);
		System.out.println("---- " + activity.getClass().getSimpleName() + " ----");
		System.out.print(texts(root));
		System.out.println("(toast: " + ShadowToast.getTextOfLatestToast() + ")");
		// The bitmap has the root's laid-out size; the NATIVE graphics mode makes the drawing
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String file = "target/screen-" + (++screens) + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("(screenshot: " + file + ")");
	}
}
