package com.ralnevex.nycapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * A search box whose suggestions are every row of its adapter: the rows come already matched from
 * Search.db, so they are not filtered again by the typed text.
 */
public class CustomAutoCompleteView extends AutoCompleteTextView {

	public CustomAutoCompleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		super.performFiltering("", keyCode);
	}
}
