package com.ralnevex.nycapp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.galvevio.util.SettingStore;

/**
 * Started service that copies the search database until the stored flag records a success. It
 * stops itself from the completion callback, or at once when the flag is already set.
 */
public class GetSearchDataService extends Service implements CallBackGetSearchDataTask{
	
	public static final int ACTION_COPY_SEARCH_DATABASE = 1;
	public static final int ACTION_GET_ROUTES = 2;
	
	public final String TAG = "GetSearchDataService";
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override 
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.e(TAG, "in onStartCommand");
		
		SettingStore settingStore = SettingStore.getInstance(this);
		boolean isGotRouteData = settingStore.getPRE_IsGotSerachRouteData();
		
		Log.e(TAG, "isGotRouteData "+isGotRouteData);
		// When the flag is already true, no task is started and the service stops at once.
		if(!isGotRouteData)
		{
			AsyncCopySearchDatabase async = new AsyncCopySearchDatabase(this,this);
			async.execute();
			return super.onStartCommand(intent, flags, startId);
		}
		stopSelf();
		return super.onStartCommand(intent, flags, startId);

	}
	
	
	@Override
	public void onDestroy() {
		Log.e(TAG, "in onDestroy");
		super.onDestroy();
	}

	@Override
	public void onCompleted(int action, boolean result) {
		switch (action){
		case ACTION_COPY_SEARCH_DATABASE:
			Log.e("GETSEARCHDATA", "ACTION_COPY_SEARCH_DATABASE "+result);
			SettingStore settingStore = SettingStore.getInstance(this);
			// Stores the same value the task already saved, so the flag equals result either way.
			settingStore.setPRE_IsGotSerachRouteData(result);
			if(!result){
				Toast.makeText(this, "Search database not create properly, you need to reopen application", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(GetSearchDataService.this, "Copy Successed", Toast.LENGTH_LONG).show();
			}
			stopSelf();
			break;
		case ACTION_GET_ROUTES:
			stopSelf();
			break;
		default:
			Log.e("GETSEARCHDATA", "IN DEFAULT "+result);
		}
		
	}
}
