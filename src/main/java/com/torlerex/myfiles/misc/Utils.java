/*
 * True on Android 6.0, API 23, or any later version.
 */
package com.torlerex.myfiles.misc;

import android.os.Build;

public class Utils {
    public static boolean hasMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
