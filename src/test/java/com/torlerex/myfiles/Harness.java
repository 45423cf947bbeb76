package com.torlerex.myfiles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlerex.myfiles.cleaner.NativeScanService;
import com.torlerex.myfiles.misc.RootsCache;
import com.torlerex.myfiles.model.RootInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part under Robolectric for the tests and the start run.
 */
public class Harness {
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts DocumentsActivity as the launcher does, from the manifest's launch intent. */
    public static ActivityController<DocumentsActivity> launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(DocumentsActivity.class, intent).setup();
    }

    /** Runs the main looper, in steps of 100 ms of its clock, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Waits until the roots that the application loads at its start are published and shown. */
    public static void waitForRoots() throws InterruptedException {
        waitFor(() -> !DocumentsApplication.getRootsCache(app()).mRoots.get(RootInfo.MEDIA_AUTHORITY).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Loads the roots again, from the device as the caller has set it up since they were loaded. */
    public static void reloadRoots() throws InterruptedException {
        RootsCache rootsCache = DocumentsApplication.getRootsCache(app());
        List<RootInfo> loaded = rootsCache.mRoots.get(RootInfo.MEDIA_AUTHORITY);
        rootsCache.updateAsync();
        waitFor(() -> rootsCache.mRoots.get(RootInfo.MEDIA_AUTHORITY) != loaded);
    }

    /** Makes bindService hand out a real NativeScanService, as Android would. */
    public static NativeScanService bindScanService() {
        NativeScanService service = Robolectric.buildService(NativeScanService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), NativeScanService.class), service.onBind(null));
        return service;
    }

    /** Delivers the scan that HomeFragment started to the service and waits until it stops itself. */
    public static void runScan(NativeScanService service) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app()).getNextStartedService();
        service.onStartCommand(intent, 0, 1);
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    /** The texts of a view's TextViews, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
