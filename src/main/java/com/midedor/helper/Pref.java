package com.midedor.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings in the SharedPreferences file "jofom_pref", the file that
 * DeveloperSettings binds to.
 */
public class Pref {

    public static final String PREF_NAME = "jofom_pref";

    /**
     * Returned as this very object for a missing string, so callers may compare it with ==.
     */
    public static final String EMPTY_STRING = "default";

    private static SharedPreferences get(Context mContext) {
        return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getMyStringPref(Context mContext, String key) {
        String value = get(mContext).getString(key, null);
        return value == null ? EMPTY_STRING : value;
    }

    public static void setMyStringPref(Context mContext, String key, String value) {
        get(mContext).edit().putString(key, value).commit();
    }

    public static Boolean getMyBooleanPref(Context mContext, String key) {
        return get(mContext).getBoolean(key, false);
    }

    public static void setMyBooleanPref(Context mContext, String key, Boolean value) {
        get(mContext).edit().putBoolean(key, value).commit();
    }

    public static int getMyIntPref(Context mContext, String key) {
        return get(mContext).getInt(key, 0);
    }

    public static void setMyIntPref(Context mContext, String key, int value) {
        get(mContext).edit().putInt(key, value).commit();
    }
}
