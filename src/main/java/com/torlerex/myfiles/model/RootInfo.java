/*
 * Plain public-field holder: authority and rootId identify a root, title and icon show it, and
 * storage roots also carry byte counts. Each predicate compares both identifying fields, except
 * the secondary-storage prefix match and the authority-only downloads check.
 */
package com.torlerex.myfiles.model;

import java.util.Objects;

/**
 * One root of the home grid, identified by its authority and root id.
 */
public class RootInfo {
    public static final String MEDIA_AUTHORITY = "com.torlerex.myfiles.media.documents";
    public static final String APPS_AUTHORITY = "com.torlerex.myfiles.apps.documents";
    public static final String EXTERNALSTORAGE_AUTHORITY = "com.torlerex.myfiles.externalstorage.documents";
    public static final String DOWNLOADS_AUTHORITY = "com.torlerex.myfiles.downloads.documents";
    public static final String RECENTS_AUTHORITY = "com.torlerex.myfiles.recents";

    public static final String ROOT_ID_IMAGES = "images_root";
    public static final String ROOT_ID_AUDIO = "audio_root";
    public static final String ROOT_ID_VIDEOS = "videos_root";
    public static final String ROOT_ID_APP_PACKAGE = "app_root";
    public static final String ROOT_ID_APP_PROCESS = "process_root";
    public static final String ROOT_ID_PRIMARY = "primary";
    public static final String ROOT_ID_INTERNAL = "device";
    /**
     * A prefix; RootsCache appends the volume index to make each secondary id.
     */
    public static final String ROOT_ID_SECONDARY = "secondary";
    public static final String ROOT_ID_DOWNLOAD = "download";
    public static final String ROOT_ID_BLUETOOTH = "bluetooth";
    public static final String ROOT_ID_APP_BACKUP = "app_backup";
    public static final String ROOT_ID_RECENTS = "recents";

    public String authority;
    public String rootId;
    public String title;
    public String summary;
    public int derivedIcon;
    /**
     * Filled for storage roots by RootsCache; the constructors leave it 0.
     */
    public long totalBytes;
    public long availableBytes;

    /**
     * Leaves all fields null or zero, so every predicate returns false until authority and rootId
     * are set.
     */
    public RootInfo() {
    }

    public RootInfo(String authority, String rootId, String title, int derivedIcon) {
        this.authority = authority;
        this.rootId = rootId;
        this.title = title;
        this.derivedIcon = derivedIcon;
    }

    private boolean is(String authority, String rootId) {
        // Objects.equals tolerates null fields and gives false instead of throwing.
        return Objects.equals(this.authority, authority) && Objects.equals(this.rootId, rootId);
    }

    public boolean isImages() {
        return is(MEDIA_AUTHORITY, ROOT_ID_IMAGES);
    }

    public boolean isAudio() {
        return is(MEDIA_AUTHORITY, ROOT_ID_AUDIO);
    }

    public boolean isVideos() {
        return is(MEDIA_AUTHORITY, ROOT_ID_VIDEOS);
    }

    public boolean isAppPackage() {
        return is(APPS_AUTHORITY, ROOT_ID_APP_PACKAGE);
    }

    public boolean isAppProcess() {
        return is(APPS_AUTHORITY, ROOT_ID_APP_PROCESS);
    }

    public boolean isExternalStorage() {
        // Matches the primary id only, not the secondary volumes.
        return is(EXTERNALSTORAGE_AUTHORITY, ROOT_ID_PRIMARY);
    }

    public boolean isInternalStorage() {
        return is(EXTERNALSTORAGE_AUTHORITY, ROOT_ID_INTERNAL);
    }

    public boolean isSecondaryStorage() {
        // A prefix match, so secondary1 and secondary2 both qualify; a null rootId is rejected
        // before startsWith.
        return EXTERNALSTORAGE_AUTHORITY.equals(authority) && rootId != null && rootId.startsWith(ROOT_ID_SECONDARY);
    }

    public boolean isDownloadsFolder() {
        return is(EXTERNALSTORAGE_AUTHORITY, ROOT_ID_DOWNLOAD);
    }

    public boolean isBluetoothFolder() {
        return is(EXTERNALSTORAGE_AUTHORITY, ROOT_ID_BLUETOOTH);
    }

    public boolean isAppBackupFolder() {
        return is(EXTERNALSTORAGE_AUTHORITY, ROOT_ID_APP_BACKUP);
    }

    public boolean isDownloads() {
        // Checks the authority only, so any root id under the downloads authority matches.
        return DOWNLOADS_AUTHORITY.equals(authority);
    }

    public boolean isRecents() {
        // The recents root that RootsCache builds in its constructor matches this.
        return is(RECENTS_AUTHORITY, ROOT_ID_RECENTS);
    }
}
