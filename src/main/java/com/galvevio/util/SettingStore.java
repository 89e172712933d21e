/*
 * Persists a few app flags and small values in the default SharedPreferences, one key per setting.
 * getInstance hands out one process-wide instance. Each getter supplies its own default for a key
 * that was never written, and each setter commits its value at once.
 */
package com.galvevio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingStore {

    private SharedPreferences pref;
    private String PRE_IsSave = "is_save";
    private String PRE_IsStop = "is_stop";
    private String PRE_IsMiles = "is_miles";
    private String PRE_DrawerLearned = "drawer_learned";
    private String Spinner_itemPosition = "position";
    private String PRE_IsFirst = "is_first";
    private String PRE_IsGotSerachRouteData = "is_got_serach_route_data";
    private String PRE_IsGotSerachStopData = "is_got_serach_stop_data";
    private String App_Version = "app_version";

    /**
     * Set by getInstance; the public constructor still allows extra instances, which read and
     * write the same default preferences.
     */
    public static SettingStore store;

    public SettingStore(Context context) {
        pref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Created on the first call with that call's Context; later calls ignore their Context and
     * return the same object.
     */
    public static SettingStore getInstance(Context context) {
        if (store == null) {
            store = new SettingStore(context);
        }
        return store;
    }

    public boolean getPreIsSave() {
        return pref.getBoolean(PRE_IsSave, false);
    }

    public boolean getPRE_IsFirst() {
        // Defaults to true, unlike the other flags, so it reads true until setPRE_IsFirst(false)
        // has been stored.
        return pref.getBoolean(PRE_IsFirst, true);
    }

    public boolean getPRE_IsGotSerachStopData() {
        return pref.getBoolean(PRE_IsGotSerachStopData, false);
    }

    public boolean getPRE_IsGotSerachRouteData() {
        return pref.getBoolean(PRE_IsGotSerachRouteData, false);
    }

    public String getApp_Version() {
        // Returns "0" when no version has been saved yet.
        return pref.getString(App_Version, "0");
    }

    public boolean getPreDrawerLearned() {
        return pref.getBoolean(PRE_DrawerLearned, false);
    }

    public int getSpinner_itemPosition() {
        return pref.getInt(Spinner_itemPosition,0);
    }

    public boolean getPRE_IsStop() {
        return pref.getBoolean(PRE_IsStop, false);
    }

    public boolean getPRE_IsMiles() {
        return pref.getBoolean(PRE_IsMiles, false);
    }

    public void setPRE_IsFirst(Boolean value) {

        // commit() writes synchronously and blocks the calling thread until done. The Boolean is
        // unboxed here and in the other setters, so passing null throws NullPointerException.
        pref.edit().putBoolean(PRE_IsFirst, value).commit();

    }

    public void setPRE_IsGotSerachRouteData(Boolean value) {

        pref.edit().putBoolean(PRE_IsGotSerachRouteData, value).commit();

    }

    public void setPRE_IsGotSerachStopData(Boolean value) {

        pref.edit().putBoolean(PRE_IsGotSerachStopData, value).commit();

    }

    public void setApp_Version(String app_Version) {

        pref.edit().putString(App_Version, app_Version).commit();

    }

    public void setPRE_IsStop(Boolean value) {

        pref.edit().putBoolean(PRE_IsStop, value).commit();

    }


    public void setPRE_IsMiles(Boolean value) {

        pref.edit().putBoolean(PRE_IsMiles, value).commit();

    }

    public void setSpinner_itemPosition(int value) {

        // Stores any int with no range check; getSpinner_itemPosition reads back 0 if nothing was
        // ever set.
        pref.edit().putInt(Spinner_itemPosition, value).commit();

    }

    public void setPreIsSave(Boolean value) {

        pref.edit().putBoolean(PRE_IsSave, value).commit();

    }


    public void setPreDrawerLearned(Boolean value) {

        pref.edit().putBoolean(PRE_DrawerLearned, value).commit();

    }

}
