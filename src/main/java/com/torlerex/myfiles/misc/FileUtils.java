/*
 * Delegates to the platform Formatter, which chooses the unit and formats the number for the
 * context's locale.
 */
package com.torlerex.myfiles.misc;

import android.content.Context;
import android.text.format.Formatter;

public class FileUtils {
    public static String convertToHumanReadableSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }
}
