/*
 * Tests the home screen that the launcher opens. It checks which roots the grid lists, in what
 * order, and the badge text under each one. It also checks that the grid reloads when the
 * roots-changed broadcast arrives, and that tapping each root opens it and logs one analytics
 * event. Each test reaches the emulated device through Harness, which waits for and reloads the
 * roots cache before launching DocumentsActivity.
 */
package com.torlerex.myfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.text.format.Formatter;
import android.widget.GridView;

import com.torlerex.myfiles.fragment.HomeFragment;
import com.torlerex.myfiles.misc.RootsCache;
import com.torlerex.myfiles.model.RootInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void launcherShowsHomeFragmentWithItsGrid() {
        DocumentsActivity activity = Harness.launch().get();
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof HomeFragment);
        GridView grid = activity.findViewById(R.id.gv_menu);
        List<Object> titles = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            titles.add(((RootInfo) grid.getItemAtPosition(i)).title);
        }
        // The ten roots in the order the grid shows them; this is the same order the later tests
        // expect for badges and for logged events.
        assertEquals(Arrays.asList("Images", "Audio", "Videos", "Apps", "Recent", "Internal storage", "Downloads",
                "Processes", "Bluetooth", "App backup"), titles);
    }

    @Test
    public void gridListsLoadedRootsInOrderWithBadges() throws Exception {
        Harness.waitForRoots();
        // The arguments are 1000 blocks in total, 0 free and 400 available, so the used size shown
        // is the 1000 - 400 = 600 blocks asserted below.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 0, 400);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        for (String name : new String[]{"a.txt", "b.jpg", "c.apk"}) {
            new File(downloads, name).createNewFile();
        }
        // Reloading after the files are created lets the Downloads root count them; without it,
        // its badge would not show the three new files.
        Harness.reloadRoots();
        DocumentsActivity activity = Harness.launch().get();

        String used = Formatter.formatFileSize(activity, 600 * ShadowStatFs.BLOCK_SIZE);
        // Harness.texts returns each cell's title followed by its badge. Downloads counts all
        // three files whatever their type, Bluetooth and App backup show "( 0 )", and the first
        // five roots have an empty badge.
        assertEquals(Arrays.asList("Images", "", "Audio", "", "Videos", "", "Apps", "", "Recent", "",
                "Internal storage", used, "Downloads", "( 3 )", "Processes", "", "Bluetooth", "( 0 )", "App backup", "( 0 )"),
                Harness.texts(activity.findViewById(R.id.gv_menu)));
    }

    @Test
    public void rootsChangeBroadcastReloadsGrid() throws Exception {
        DocumentsActivity activity = Harness.launch().get();
        Harness.waitForRoots();
        RootsCache rootsCache = DocumentsApplication.getRootsCache(activity);
        // Taking the Bluetooth root straight out of the cache's external-storage list changes what
        // a reload returns without touching the device.
        rootsCache.mRoots.get(RootInfo.EXTERNALSTORAGE_AUTHORITY).remove(rootsCache.getBluetoothRoot());

        activity.sendBroadcast(new Intent(RootsCache.BROADCAST_ACTION));
        // The grid reloads asynchronously after the broadcast, so the test polls until the count
        // drops from ten to nine.
        Harness.waitFor(() -> ((GridView) activity.findViewById(R.id.gv_menu)).getAdapter().getCount() == 9);
    }

    @Test
    public void tapOnEachRootOpensItAndLogsItsEvent() throws Exception {
        DocumentsActivity activity = Harness.launch().get();
        Harness.waitForRoots();
        GridView grid = activity.findViewById(R.id.gv_menu);
        List<String> events = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Clearing the log before each tap means get(0) below is the event logged by this tap,
            // not an earlier one.
            ShadowLog.clear();
            grid.performItemClick(grid.getChildAt(i), i, i);
            // Opening a root sets the action bar title to that root's title.
            assertEquals(((RootInfo) grid.getAdapter().getItem(i)).title, activity.getActionBar().getTitle());
            events.add(ShadowLog.getLogsForTag("AnalyticsManager").get(0).msg);
        }
        // Each of the ten roots logs its own event name, listed here in grid order.
        assertEquals(Arrays.asList("add_to_wishlist", "begin_checkout", "present_offer", "purchase_refund", "sign_up",
                "spend_virtual_currency", "tutorial_complete", "unlock_achievement", "view_item", "view_item_list"), events);
    }
}
