package com.ralnevex.nycapp;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened by the search tip: shows the Bus Time site's page on how to search.
 */
public class WebView extends Activity {

	public static final String URL_SEARCH_TIP = "http://bustime.mta.info/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		android.webkit.WebView webView = new android.webkit.WebView(this);
		setContentView(webView);
		webView.loadUrl(URL_SEARCH_TIP);
	}
}
