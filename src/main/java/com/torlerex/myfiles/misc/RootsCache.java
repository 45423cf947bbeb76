/*
 * Builds the home grid's roots for three authorities, media, apps and external storage, plus a
 * recents root made at once. A worker thread builds a fresh map and posts it to the main thread,
 * which copies it into mRoots and then broadcasts BROADCAST_ACTION so listeners read the new
 * roots. The lookup methods search mRoots and see empty lists until then.
 */
package com.torlerex.myfiles.misc;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

import com.torlerex.myfiles.R;
import com.torlerex.myfiles.model.RootInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The roots of the application, kept by authority. They are loaded on a worker thread and
 * published on the main thread, followed by the roots-change broadcast.
 */
public class RootsCache {
    public static final String BROADCAST_ACTION = "com.torlerex.myfilesaction.rootsChange";

    /**
     * Keyed by authority; updates replace each list whole rather than editing it.
     */
    public final Map<String, List<RootInfo>> mRoots = new HashMap<>();
    public RootInfo mRecentsRoot;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public RootsCache(Context context) {
        mContext = context;
        // Seeded with empty lists so find and getSecondaryRoot get a list, not null, before
        // loading ends.
        mRoots.put(RootInfo.MEDIA_AUTHORITY, new ArrayList<RootInfo>());
        mRoots.put(RootInfo.APPS_AUTHORITY, new ArrayList<RootInfo>());
        mRoots.put(RootInfo.EXTERNALSTORAGE_AUTHORITY, new ArrayList<RootInfo>());
        // Recents needs no loading; it stands in for the media roots until they are loaded.
        mRecentsRoot = root(RootInfo.RECENTS_AUTHORITY, RootInfo.ROOT_ID_RECENTS, R.string.root_recent, R.drawable.ic_menu_recent);
    }

    public void updateAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, List<RootInfo>> roots = loadRoots();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, so this class changes mRoots only there; the
                        // broadcast follows so receivers already see the new lists.
                        mRoots.putAll(roots);
                        mContext.sendBroadcast(new Intent(BROADCAST_ACTION));
                    }
                });
            }
        }).start();
    }

    private Map<String, List<RootInfo>> loadRoots() {
        Map<String, List<RootInfo>> roots = new HashMap<>();
        // Arrays.asList gives fixed-size lists, so no root can be added to the media or apps lists
        // later.
        roots.put(RootInfo.MEDIA_AUTHORITY, Arrays.asList(
                root(RootInfo.MEDIA_AUTHORITY, RootInfo.ROOT_ID_IMAGES, R.string.root_images, R.drawable.ic_menu_image),
                root(RootInfo.MEDIA_AUTHORITY, RootInfo.ROOT_ID_AUDIO, R.string.root_audio, R.drawable.ic_menu_music),
                root(RootInfo.MEDIA_AUTHORITY, RootInfo.ROOT_ID_VIDEOS, R.string.root_videos, R.drawable.ic_menu_video)));
        roots.put(RootInfo.APPS_AUTHORITY, Arrays.asList(
                root(RootInfo.APPS_AUTHORITY, RootInfo.ROOT_ID_APP_PACKAGE, R.string.root_apps, R.drawable.ic_menu_app),
                root(RootInfo.APPS_AUTHORITY, RootInfo.ROOT_ID_APP_PROCESS, R.string.root_processes, R.drawable.ic_menu_process)));

        List<RootInfo> storage = new ArrayList<>();
        // Storage roots come in order: primary, then each extra volume, then the download,
        // Bluetooth and app backup folders.
        storage.add(storageRoot(RootInfo.ROOT_ID_PRIMARY, mContext.getString(R.string.root_internal_storage),
                Environment.getExternalStorageDirectory()));
        // The first external files dir lies on the primary storage; each further one on another volume.
        File[] dirs = mContext.getExternalFilesDirs(null);
        // Starts at 1 to skip the primary volume; an entry is null when its volume is not
        // available, and is then left out.
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null) {
                // Cuts off the app-specific part, e.g. /storage/ABCD-1234/Android/data/pkg/files
                // gives /storage/ABCD-1234, titled ABCD-1234.
                File volume = new File(dirs[i].getPath().split("/Android/")[0]);
                // The id keeps the array index, so ids are secondary1, secondary2 and so on even
                // when an earlier entry was null.
                storage.add(storageRoot(RootInfo.ROOT_ID_SECONDARY + i, volume.getName(), volume));
            }
        }
        storage.add(root(RootInfo.EXTERNALSTORAGE_AUTHORITY, RootInfo.ROOT_ID_DOWNLOAD, R.string.root_downloads, R.drawable.ic_menu_download));
        storage.add(root(RootInfo.EXTERNALSTORAGE_AUTHORITY, RootInfo.ROOT_ID_BLUETOOTH, R.string.root_bluetooth, R.drawable.ic_menu_bluetooth));
        storage.add(root(RootInfo.EXTERNALSTORAGE_AUTHORITY, RootInfo.ROOT_ID_APP_BACKUP, R.string.root_app_backup, R.drawable.ic_menu_backup));
        roots.put(RootInfo.EXTERNALSTORAGE_AUTHORITY, storage);
        return roots;
    }

    private RootInfo root(String authority, String rootId, int title, int icon) {
        return new RootInfo(authority, rootId, mContext.getString(title), icon);
    }

    private RootInfo storageRoot(String rootId, String title, File path) {
        RootInfo root = new RootInfo(RootInfo.EXTERNALSTORAGE_AUTHORITY, rootId, title, R.drawable.ic_menu_rom);
        // Sizes are read once at load time and change only on the next update.
        StatFs statFs = new StatFs(path.getPath());
        root.totalBytes = statFs.getTotalBytes();
        root.availableBytes = statFs.getAvailableBytes();
        return root;
    }

    private RootInfo find(String authority, String rootId) {
        // Works only for an authority seeded in the constructor; returns null when no root has the
        // id, including before loading ends.
        for (RootInfo root : mRoots.get(authority)) {
            if (rootId.equals(root.rootId)) {
                return root;
            }
        }
        return null;
    }

    public List<RootInfo> getSecondaryRoot() {
        // A new list on each call; empty before loading or when no extra volume was found.
        List<RootInfo> secondary = new ArrayList<>();
        for (RootInfo root : mRoots.get(RootInfo.EXTERNALSTORAGE_AUTHORITY)) {
            if (root.isSecondaryStorage()) {
                secondary.add(root);
            }
        }
        return secondary;
    }

    public RootInfo getDownloadRoot() {
        return find(RootInfo.EXTERNALSTORAGE_AUTHORITY, RootInfo.ROOT_ID_DOWNLOAD);
    }

    public RootInfo getProcessRoot() {
        return find(RootInfo.APPS_AUTHORITY, RootInfo.ROOT_ID_APP_PROCESS);
    }

    public RootInfo getBluetoothRoot() {
        return find(RootInfo.EXTERNALSTORAGE_AUTHORITY, RootInfo.ROOT_ID_BLUETOOTH);
    }

    public RootInfo getAppBackUpRoot() {
        return find(RootInfo.EXTERNALSTORAGE_AUTHORITY, RootInfo.ROOT_ID_APP_BACKUP);
    }
}
