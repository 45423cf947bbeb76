/*
 * Stores longs in one private preferences file; apply updates memory at once and writes to disk
 * later, so a following getLong in this process already sees the value.
 */
package com.torlerex.myfiles.extra;

import android.content.Context;
import android.content.SharedPreferences;

public class AmzPrefUtil {
    private static final String PREF_NAME = "amz_pref";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }
}
