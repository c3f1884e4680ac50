/*
 * Thin wrapper over private SharedPreferences files: each call opens the named file from the given
 * Context and reads or writes one int or string. Writes use apply, so the in-memory value changes
 * at once and the disk write happens asynchronously.
 */
package com.welnodor.localtrains;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    /**
     * File and key names shared by callers; LocalsFetchTask uses prefFileName with the two version
     * keys.
     */
    public final String prefFileName = "LTData";
    public final String latestVersionCodeKey = "LatestVersionCode";
    public final String latestVersionFeaturesKey = "LatestVersionFeatures";
    public final String defaultCityKey = "DefaultCity";
    public final String lastSyncKey = "LastSync";
    Context context;

    public PreferenceStore(Context con){
        this.context = con;
    }

    public void saveInt(Context context, String prefFileName, String key, int data){
        SharedPreferences preferences = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key,data);
        edit.apply();
    }

    public void saveString(Context context, String prefFileName, String key, String data){
        SharedPreferences preferences = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key,data);
        edit.apply();
    }

    public int getInt(Context context, String prefFileName, String key, int defaultValue){
        SharedPreferences sp = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        // Returns defaultValue when the key has never been saved in that file.
        return sp.getInt(key,defaultValue);
    }

    public String getString(Context context, String prefFileName, String key, String defaultValue){
        SharedPreferences sp = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        return sp.getString(key,defaultValue);
    }
}
