// Stand-in for the analytics service, which is not rebuilt here: each event name goes to the log.
package com.torlerex.myfiles.misc;

import android.util.Log;

public class AnalyticsManager {
    private static final String TAG = AnalyticsManager.class.getSimpleName();

    public static void logEvent(String eventName) {
        Log.i(TAG, eventName);
    }
}
