/*
 * Reads the action bar color from default preferences and falls back to the color resource; it
 * needs the application created, since the instance is set in onCreate.
 */
package com.torlerex.myfiles.setting;

import android.preference.PreferenceManager;

import com.torlerex.myfiles.DocumentsApplication;
import com.torlerex.myfiles.R;

public class SettingUtils {
    public static final String KEY_ACTIONBAR_COLOR = "actionBarColor";

    public static int getActionBarColor() {
        DocumentsApplication context = DocumentsApplication.getInstance();
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(KEY_ACTIONBAR_COLOR, context.getColor(R.color.default_actionbar_color));
    }
}
