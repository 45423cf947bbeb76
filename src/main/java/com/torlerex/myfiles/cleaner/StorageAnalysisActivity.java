/*
 * Reads the sizes that NativeScanService stored, formats each as human-readable text and shows
 * them all in one padded TextView built in code, with no layout file.
 */
package com.torlerex.myfiles.cleaner;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.torlerex.myfiles.R;
import com.torlerex.myfiles.extra.AmzPrefUtil;
import com.torlerex.myfiles.misc.FileUtils;

/**
 * Shows the result of the last scan that NativeScanService stored, a line for each category, then
 * the used and free space of the total.
 */
public class StorageAnalysisActivity extends Activity {
    /**
     * The label of each of NativeScanService.KIND_KEYS.
     */
    private static final int[] LABELS = {R.string.root_images, R.string.root_audio, R.string.root_videos,
            R.string.disk_clean_doc, R.string.root_apps, R.string.disk_clean_other};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder();
        // LABELS and KIND_KEYS both have six entries and pair by index; a key never written reads
        // as 0.
        for (int i = 0; i < LABELS.length; i++) {
            appendLine(text, LABELS[i], AmzPrefUtil.getLong(this, NativeScanService.KIND_KEYS[i], 0), "");
        }
        long totalSpace = AmzPrefUtil.getLong(this, "pre_key_total_space", 0);
        long usedSpace = AmzPrefUtil.getLong(this, "pre_key_used_space", 0);
        String ofTotal = " / " + FileUtils.convertToHumanReadableSize(this, totalSpace);
        appendLine(text, R.string.disk_clean_used, usedSpace, ofTotal);
        // Free is total minus used, which equals the available bytes at scan time because used was
        // stored as total minus available.
        appendLine(text, R.string.disk_clean_free, totalSpace - usedSpace, ofTotal);

        TextView textView = new TextView(this);
        // setPadding takes pixels, so this margin does not scale with screen density.
        textView.setPadding(48, 48, 48, 48);
        textView.setText(text);
        setContentView(textView);
    }

    private void appendLine(StringBuilder text, int label, long size, String suffix) {
        text.append(getString(label)).append(": ")
                .append(FileUtils.convertToHumanReadableSize(this, size)).append(suffix).append('\n');
    }
}
