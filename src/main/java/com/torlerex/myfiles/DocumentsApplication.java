/*
 * Keeps the process-wide instance and one RootsCache, which starts loading roots as soon as the
 * application is created.
 */
package com.torlerex.myfiles;

import android.app.Application;
import android.content.Context;

import com.torlerex.myfiles.misc.RootsCache;

public class DocumentsApplication extends Application {
    private static DocumentsApplication sInstance;
    private RootsCache mRoots;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mRoots = new RootsCache(this);
        mRoots.updateAsync();
    }

    public static DocumentsApplication getInstance() {
        return sInstance;
    }

    public static RootsCache getRootsCache(Context context) {
        // Casts the application context, so any context of this process works, including an
        // activity.
        return ((DocumentsApplication) context.getApplicationContext()).mRoots;
    }
}
