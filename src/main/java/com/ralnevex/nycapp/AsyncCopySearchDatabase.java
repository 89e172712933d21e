/*
 * Runs the search database creation off the main thread and reports its outcome. doInBackground
 * turns a thrown IOException into false. onPostExecute, back on the main thread, stores that
 * outcome in the settings and passes it to the listener with the copy action code.
 */
package com.ralnevex.nycapp;

import android.content.Context;
import android.os.AsyncTask;

import com.galvevio.database.DataBaseHelper;
import com.galvevio.util.SettingStore;

import java.io.IOException;

public class AsyncCopySearchDatabase extends AsyncTask<String, Integer, Boolean> {
    
	Context mContext;
	CallBackGetSearchDataTask listner;
	
	AsyncCopySearchDatabase(Context c, CallBackGetSearchDataTask listner){
		this.mContext = c;
		this.listner = listner;
	}
	
		
	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
		
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		boolean result = false;
		DataBaseHelper dataBaseHelper = new DataBaseHelper(mContext);
		try 
		{
			// Only reaching the next line without an IOException makes the result true.
			dataBaseHelper.createDataBase();
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}	
	
	@Override
	protected void onPostExecute(Boolean result) {
		
	    super.onPostExecute(result);
		SettingStore settingStore = SettingStore.getInstance(mContext);
		settingStore.setPRE_IsGotSerachRouteData(result);
		if(result){
			listner.onCompleted(GetSearchDataService.ACTION_COPY_SEARCH_DATABASE,true);
		}else{
			listner.onCompleted(GetSearchDataService.ACTION_COPY_SEARCH_DATABASE,false);
		}
	}
}
