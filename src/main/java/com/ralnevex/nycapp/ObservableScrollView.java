package com.ralnevex.nycapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its Callbacks where it has scrolled to, so a screen can pin its refresh
 * bar.
 */
public class ObservableScrollView extends ScrollView {

	private Callbacks mCallbacks;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mCallbacks != null) {
			mCallbacks.onScrollChanged(t);
		}
	}

	public void setCallbacks(Callbacks listener) {
		mCallbacks = listener;
	}

	public interface Callbacks {
		void onScrollChanged(int scrollY);

		void onDownMotionEvent();

		void onUpOrCancelMotionEvent();
	}
}
