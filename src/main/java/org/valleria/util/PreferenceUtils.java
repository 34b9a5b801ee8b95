/*
 * Reads and writes single string, int and boolean values in the app's default shared preferences.
 * Each getter returns the given default when the key is absent.
 */
package org.valleria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtils {

    /**
     * Every method goes through here, so all keys share one default preferences file.
     */
    private static SharedPreferences get(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getPrefString(Context context, String key, String defValue) {
        return get(context).getString(key, defValue);
    }

    /**
     * Writes with apply, which updates the in-memory copy at once and saves to disk in the
     * background. A read straight after a write already sees the new value.
     */
    public static void setPrefString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static int getPrefInt(Context context, String key, int defValue) {
        return get(context).getInt(key, defValue);
    }

    public static void setPrefInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }
}
