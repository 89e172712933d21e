package com.galvevio.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Helpers shared by the screens: the network check, the info dialogs, and the route names that a
 * search may give in full.
 */
public class Common {

	/**
	 * Parallel lists: the route name at an index of namelist has its route code at the same index of
	 * codelist. They hold the routes of the home shortcuts.
	 */
	public static ArrayList<String> namelist = new ArrayList<String>(Arrays.asList(
			"Downtown Brooklyn - Crown Heights", "George Washington Bridge - South Ferry", "Riverdale - Mott Haven"));
	public static ArrayList<String> codelist = new ArrayList<String>(Arrays.asList("B65", "M5", "BX1"));

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Shows the message with an OK button. cancelable lets back close it; finish closes the calling
	 * activity on OK.
	 */
	public static void showAlertDialog(final Context context, String title, String message, boolean cancelable, final boolean finish) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (finish && context instanceof Activity) {
							((Activity) context).finish();
						}
					}
				}).show();
	}

	public static void showAlertDialog2(Context context, String title, String message, boolean cancelable, boolean finish) {
		showAlertDialog(context, title, message, cancelable, finish);
	}
}
