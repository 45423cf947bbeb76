/*
 * Works as both a started and a bound service: a caller binds to reach the instance through
 * NativeScanServiceBinder and sets scanProgressListener, and each start command launches one scan
 * thread. That thread posts messages to a main-looper handler and writes each kind's byte sum,
 * plus total and used space, through AmzPrefUtil, where StorageAnalysisActivity reads them.
 */
package com.torlerex.myfiles.cleaner;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;

import com.torlerex.myfiles.extra.AmzPrefUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

/**
 * Scans the primary external storage on a worker thread, sums the sizes of its files by kind and
 * stores the sums. Progress and completion go to the listener on the main thread.
 */
public class NativeScanService extends Service {
    private static final int MSG_PROGRESS = 0;
    private static final int MSG_COMPLETED = 1;

    /**
     * The extensions of each kind.
     */
    private static final String[][] KIND_EXTENSIONS = {
            {"jpg", "jpeg", "png", "gif", "bmp", "webp"},
            {"mp3", "wav", "ogg", "flac", "aac", "m4a", "amr"},
            {"mp4", "mkv", "avi", "3gp", "webm", "mov"},
            {"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt"},
            {"apk"}};
    /**
     * The stored size's key of each kind, in the order of KIND_EXTENSIONS, then of the other files.
     */
    static final String[] KIND_KEYS = {"pre_key_image_space", "pre_key_audio_space",
            "pre_key_video_space", "pre_key_doc_space", "pre_key_apk_space", "pre_key_other_space"};

    public interface ScanProgressListener {
        void onProgressUpdate(int progress);

        void onScanCompleted();
    }

    public class NativeScanServiceBinder extends Binder {
        public NativeScanService getScanService() {
            return NativeScanService.this;
        }
    }

    public ScanProgressListener scanProgressListener;

    private final IBinder binder = new NativeScanServiceBinder();

    /**
     * Bound to the main looper so listener calls run on the main thread; messages arrive in send
     * order, so progress 100 comes before completion.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Stops the service before the listener check, so a scan ends the service even when
            // nobody listens.
            if (message.what == MSG_COMPLETED) {
                stopSelf();
            }
            if (scanProgressListener == null) {
                return;
            }
            if (message.what == MSG_PROGRESS) {
                scanProgressListener.onProgressUpdate(message.arg1);
            } else {
                scanProgressListener.onScanCompleted();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                scan(Environment.getExternalStorageDirectory());
            }
        }).start();
        // The system does not restart the service if it is killed mid-scan; a new start command is
        // needed.
        return START_NOT_STICKY;
    }

    private void scan(File root) {
        // One sum per entry of KIND_EXTENSIONS; the other files are derived afterwards from used
        // space.
        long[] kindSizes = new long[KIND_EXTENSIONS.length];
        File[] children = root.listFiles();
        // listFiles gives null for a missing or unreadable root; the empty array then jumps from 0
        // straight to 100 percent.
        if (children == null) {
            children = new File[0];
        }
        handler.obtainMessage(MSG_PROGRESS, 0, 0).sendToTarget();
        for (int i = 0; i < children.length; i++) {
            sum(children[i], kindSizes);
            // Percent of top-level entries done, e.g. with 4 entries the second gives 2*100/4 =
            // 50; a large folder counts no more than a small one.
            handler.obtainMessage(MSG_PROGRESS, (i + 1) * 100 / children.length, 0).sendToTarget();
        }

        StatFs statFs = new StatFs(root.getPath());
        long totalSpace = statFs.getTotalBytes();
        long usedSpace = totalSpace - statFs.getAvailableBytes();
        // Other space is used space minus the five kind sums, so it also holds system data and
        // files with unknown extensions.
        long otherSpace = usedSpace;
        for (int i = 0; i < kindSizes.length; i++) {
            AmzPrefUtil.putLong(this, KIND_KEYS[i], kindSizes[i]);
            otherSpace -= kindSizes[i];
        }
        // Index kindSizes.length, which is 5, is the last key of KIND_KEYS, the one for other
        // files.
        AmzPrefUtil.putLong(this, KIND_KEYS[kindSizes.length], otherSpace);
        AmzPrefUtil.putLong(this, "pre_key_total_space", totalSpace);
        AmzPrefUtil.putLong(this, "pre_key_used_space", usedSpace);
        handler.obtainMessage(MSG_PROGRESS, 100, 0).sendToTarget();
        handler.sendEmptyMessage(MSG_COMPLETED);
    }

    private static void sum(File file, long[] kindSizes) {
        File[] children = file.listFiles();
        // A non-null listing means a folder, which is walked recursively; otherwise the entry is
        // sized as a file if its extension has a kind.
        if (children != null) {
            for (File child : children) {
                sum(child, kindSizes);
            }
        } else {
            int kind = getKind(file.getName());
            if (kind >= 0) {
                kindSizes[kind] += file.length();
            }
        }
    }

    /**
     * The index of the kind that a file of this name belongs to by its extension, or -1.
     */
    private static int getKind(String fileName) {
        // Uses the last dot, so archive.tar.gz gives gz and no kind, while Photo.JPG is lowercased
        // to jpg and gives kind 0.
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return -1;
        }
        String extension = fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (int i = 0; i < KIND_EXTENSIONS.length; i++) {
            if (Arrays.asList(KIND_EXTENSIONS[i]).contains(extension)) {
                return i;
            }
        }
        return -1;
    }
}
