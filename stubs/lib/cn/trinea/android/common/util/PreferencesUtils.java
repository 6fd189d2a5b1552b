// Stand-in for Trinea's android-common PreferencesUtils: values kept in one SharedPreferences file.
package cn.trinea.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("trinea_preferences", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, -1);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    /**
     * Saves with apply() and returns nothing, whereas the library commits and returns commit()'s
     * result.
     */
    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
