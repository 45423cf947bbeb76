package com.torlerex.myfiles;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.torlerex.myfiles.cleaner.NativeScanService;
import com.torlerex.myfiles.model.RootInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.List;

/**
 * The start run: plays Android's part under Robolectric and no more. Once the roots are loaded
 * from the emulated device, it launches DocumentsActivity as the launcher does, prints what each
 * screen shows and saves a PNG of it under target/. Options: -Dstorage=DIR makes DIR the emulated
 * storage; -Dgrant=true grants the storage permission, as a user answering Android's dialog would;
 * -Dtaps=a,b,... taps in turn the views with those ids, or the grid roots with those titles,
 * following the screens and the scan that they start; -Dserve=N keeps running N seconds, so that
 * an FTP client can reach the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartRun {
    @Test
    public void start() throws Exception {
        Harness.waitForRoots();
        if (System.getProperty("storage") != null) {
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("storage")));
        }
        // The emulated device's storage: 64 GiB, 24 GiB of it available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16777216, 6291456, 6291456);
        if (Boolean.getBoolean("grant")) {
            shadowOf(Harness.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Harness.reloadRoots();
        NativeScanService service = Harness.bindScanService();
        Activity activity = Harness.launch().get();
        activity = follow(activity, service);
        show(activity, "home");
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) {
                continue;
            }
            int id = activity.getResources().getIdentifier(tap, "id", activity.getPackageName());
            if (id != 0) {
                activity.findViewById(id).performClick();
            } else {
                GridView grid = activity.findViewById(R.id.gv_menu);
                for (int i = 0; i < grid.getCount(); i++) {
                    if (tap.equals(((RootInfo) grid.getItemAtPosition(i)).title)) {
                        grid.performItemClick(grid.getChildAt(i), i, i);
                    }
                }
            }
            activity = follow(activity, service);
            show(activity, tap);
        }
        Thread.sleep(Long.getLong("serve", 0) * 1000);
    }

    /** Runs a scan that was started, and creates a screen that was started, as Android would. */
    private static Activity follow(Activity activity, NativeScanService service) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        if (shadowOf(Harness.app()).peekNextStartedService() != null) {
            Harness.runScan(service);
        }
        Intent intent = shadowOf(Harness.app()).getNextStartedActivity();
        if (intent == null) {
            return activity;
        }
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + name + ": " + activity.getClass().getSimpleName() + ", titled " + activity.getActionBar().getTitle());
        List<String> texts = Harness.texts(activity.findViewById(android.R.id.content));
        GridView grid = activity.findViewById(R.id.gv_menu);
        if (grid != null) {
            List<String> items = Harness.texts(grid);
            for (int i = 0; i < items.size(); i += 2) {
                System.out.println("  " + items.get(i) + "  " + items.get(i + 1));
            }
            texts = texts.subList(items.size(), texts.size());
        }
        System.out.println("  " + String.join(" | ", texts).trim().replace("\n", "\n  "));

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target", name + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + png.getAbsolutePath());
    }
}
