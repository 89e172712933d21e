/*
 * Callback through which a background task reports an action code and whether that action
 * succeeded.
 */
package com.ralnevex.nycapp;

public interface CallBackGetSearchDataTask {
	public void onCompleted(int action, boolean result);
}
