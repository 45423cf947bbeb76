/*
 * Tests the storage summary on the home screen and the analysis screen it opens. Without storage
 * permission, the pie chart shows only the free slice and the button asks for permission. With
 * permission, the home screen starts a scan that sums file sizes into six categories, stores the
 * sums in preferences and shows them. On a later start with stored sums, no scan is started. setUp
 * gives every test the same emulated disk, and the PieChart stub's private fields are read by
 * reflection to check the slices.
 */
package com.torlerex.myfiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;

import com.intrusoft.scatter.PieChart;
import com.torlerex.myfiles.cleaner.NativeScanService;
import com.torlerex.myfiles.cleaner.StorageAnalysisActivity;
import com.torlerex.myfiles.extra.AmzPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * Preference keys in category order: images, audio, videos, documents, apps, other. SIZE_VIEWS
     * follows the same order, and SLICE_COLORS adds a seventh entry for the free slice.
     */
    private static final String[] KEYS = {"pre_key_image_space", "pre_key_audio_space", "pre_key_video_space",
            "pre_key_doc_space", "pre_key_apk_space", "pre_key_other_space"};
    private static final int[] SIZE_VIEWS = {R.id.storage_size_image, R.id.storage_size_audio, R.id.storage_size_video,
            R.id.storage_size_doc, R.id.storage_size_apps, R.id.storage_size_other};
    private static final int[] SLICE_COLORS = {R.color.disk_clean_picture_color, R.color.disk_clean_audio_color,
            R.color.disk_clean_video_color, R.color.disk_clean_doc_color, R.color.disk_clean_apk_color,
            R.color.disk_clean_other_color, R.color.disk_clean_free_color};
    /**
     * 600 blocks is used, which is total minus available for the disk registered in setUp.
     */
    private static final long USED = 600 * ShadowStatFs.BLOCK_SIZE;

    @Before
    public void setUp() throws InterruptedException {
        Harness.waitForRoots();
        // 1000 blocks in total and 400 available, so the app sees 600 blocks used and 400 free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 0, 400);
    }

    private static void grantStorage() {
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Writes size zero bytes at path under emulated storage, creating any missing parent folders
     * first.
     */
    private static void putFile(String path, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
    }

    private static String size(long bytes) {
        // Formatting expected sizes with the same Formatter and context keeps the asserts
        // independent of units and locale.
        return Formatter.formatFileSize(Harness.app(), bytes);
    }

    private static String shownSize(Activity activity, int viewId) {
        // The size is the second text inside the view, so get(1) needs the view to hold at least
        // two texts.
        return Harness.texts(activity.findViewById(viewId)).get(1);
    }

    private static Object pieChartField(Activity activity, String name) throws Exception {
        // PieChart exposes no getters, so its private fields chartData and aboutChart are read by
        // name.
        Field field = PieChart.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity.findViewById(R.id.pie_chart));
    }

    /** Files of each kind, launch with permission, and the scan that the home screen starts. */
    private static DocumentsActivity scanned() throws Exception {
        grantStorage();
        // Expected sums: images 1000 + 500 = 1500, since the upper-case PNG still counts. Audio is
        // 2000, videos 3000, documents 400 and apps 700, which adds up to 7600.
        putFile("DCIM/a.jpg", 1000);
        putFile("b.PNG", 500);
        putFile("Music/c.mp3", 2000);
        putFile("Movies/d.mkv", 3000);
        putFile("Documents/e.pdf", 400);
        putFile("f.apk", 700);
        // README and g.jpg.bin fall into no category. g.jpg.bin is judged by its last extension,
        // so it is not an image.
        putFile("README", 800);
        putFile("g.jpg.bin", 100);
        NativeScanService service = Harness.bindScanService();
        DocumentsActivity activity = Harness.launch().get();
        // Before the scan finishes, the button is disabled and the progress ring is showing.
        assertFalse(activity.findViewById(R.id.bt_storage_view).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.donut_progress).getVisibility());
        // Runs the scan service that the launched home screen started, so the results are in place
        // when this returns.
        Harness.runScan(service);
        return activity;
    }

    @Test
    public void withoutPermissionShowsFreeSliceAndAsksForIt() throws Exception {
        DocumentsActivity activity = Harness.launch().get();
        // Without permission, only the free slice is charted and the middle text is the formatted
        // zero size.
        assertEquals(1, ((List<?>) pieChartField(activity, "chartData")).size());
        assertEquals(size(0), pieChartField(activity, "aboutChart"));

        activity.findViewById(R.id.bt_storage_view).performClick();
        // The click requests both storage permissions at once and starts no scan.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(shadowOf(Harness.app()).getNextStartedService());
    }

    @Test
    public void scanSumsFilesByExtensionAndShowsTheSums() throws Exception {
        DocumentsActivity activity = scanned();
        // "Other" is not the size of the unmatched files. It is used space minus the five
        // categories: 600 blocks - 7600 bytes.
        long[] expected = {1500, 2000, 3000, 400, 700, USED - 7600};
        for (int i = 0; i < KEYS.length; i++) {
            assertEquals(KEYS[i], expected[i], AmzPrefUtil.getLong(activity, KEYS[i], -1));
            assertEquals(size(expected[i]), shownSize(activity, SIZE_VIEWS[i]));
        }
        assertEquals(USED, AmzPrefUtil.getLong(activity, "pre_key_used_space", -1));
        // The total is the 1000 registered blocks, in bytes.
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, AmzPrefUtil.getLong(activity, "pre_key_total_space", -1));
        Button button = activity.findViewById(R.id.bt_storage_view);
        // After the scan, the button shows the check text and is enabled, the chart replaces the
        // progress ring.
        assertEquals(activity.getString(R.string.disk_clean_check), button.getText().toString());
        assertTrue(button.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pie_chart).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.donut_progress).getVisibility());
    }

    @Test
    public void storageButtonOpensAnalysisOfTheScan() throws Exception {
        DocumentsActivity activity = scanned();
        activity.findViewById(R.id.bt_storage_view).performClick();
        // The click starts StorageAnalysisActivity. Building it from the same intent lets it
        // receive whatever the home screen put in the intent.
        Intent intent = shadowOf(Harness.app()).getNextStartedActivity();
        assertEquals(StorageAnalysisActivity.class.getName(), intent.getComponent().getClassName());

        Activity analysis = Robolectric.buildActivity(StorageAnalysisActivity.class, intent).setup().get();
        String total = " / " + size(1000L * ShadowStatFs.BLOCK_SIZE);
        // The analysis text lists the same six sums, then used and free each over the total. Free
        // is the 400 available blocks.
        assertEquals("Images: " + size(1500) + "\nAudio: " + size(2000) + "\nVideos: " + size(3000)
                        + "\nDocuments: " + size(400) + "\nApps: " + size(700) + "\nOther: " + size(USED - 7600)
                        + "\nUsed: " + size(USED) + total + "\nFree: " + size(400L * ShadowStatFs.BLOCK_SIZE) + total + "\n",
                Harness.texts(analysis.findViewById(android.R.id.content)).get(0));
    }

    @Test
    public void laterStartShowsStoredResultInEachCategorysColourWithoutScanning() throws Exception {
        grantStorage();
        for (int i = 0; i < KEYS.length; i++) {
            // Stores 1000, 2000 and so on up to 6000 bytes for the six categories, as a finished
            // earlier scan would.
            AmzPrefUtil.putLong(Harness.app(), KEYS[i], (i + 1) * 1000);
        }
        AmzPrefUtil.putLong(Harness.app(), "pre_key_total_space", 100000);
        AmzPrefUtil.putLong(Harness.app(), "pre_key_used_space", 50000);

        DocumentsActivity activity = Harness.launch().get();
        // Because sums are already stored, launching starts no scan service.
        assertNull(shadowOf(Harness.app()).getNextStartedService());
        for (int i = 0; i < KEYS.length; i++) {
            assertEquals(size((i + 1) * 1000), shownSize(activity, SIZE_VIEWS[i]));
        }
        // The slices' colour field is also private to the stub, so it is read by reflection.
        List<?> slices = (List<?>) pieChartField(activity, "chartData");
        Field color = slices.get(0).getClass().getDeclaredField("color");
        color.setAccessible(true);
        // Seven slices in KEYS order, followed by the free slice, each drawn in its category's
        // colour.
        for (int i = 0; i < SLICE_COLORS.length; i++) {
            assertEquals(activity.getColor(SLICE_COLORS[i]), color.get(slices.get(i)));
        }
    }
}
