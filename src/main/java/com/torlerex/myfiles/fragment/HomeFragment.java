/*
 * Builds a home screen with three parts: a grid of storage roots taken from the roots cache, an
 * FTP card, and a storage-usage block with a pie chart and per-category sizes. The grid is backed
 * by rootInfos, which GridAdapter and onItemClick both index by position. onCreateView first fills
 * that list with title-and-icon placeholders, then loadMenuInfo rebuilds it from the cache and
 * retries through the handler until the cache is ready. A broadcast from the roots cache triggers
 * the same rebuild. The storage block either draws sizes saved in preferences or runs a scan in
 * NativeScanService, which calls back into onProgressUpdate and onScanCompleted; scanState ties
 * the button label and click behaviour to that scan across onResume and onClick.
 */
package com.torlerex.myfiles.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlerex.myfiles.DocumentsActivity;
import com.torlerex.myfiles.DocumentsApplication;
import com.torlerex.myfiles.R;
import com.torlerex.myfiles.cleaner.NativeScanService;
import com.torlerex.myfiles.cleaner.StorageAnalysisActivity;
import com.torlerex.myfiles.cleaner.view.DonutProgress;
import com.torlerex.myfiles.extra.AmzPrefUtil;
import com.torlerex.myfiles.extra.CounterUtils;
import com.torlerex.myfiles.extra.FtpActivity;
import com.torlerex.myfiles.misc.AnalyticsManager;
import com.torlerex.myfiles.misc.FileUtils;
import com.torlerex.myfiles.misc.PermissionUtil;
import com.torlerex.myfiles.misc.RootsCache;
import com.torlerex.myfiles.misc.Utils;
import com.torlerex.myfiles.model.RootInfo;
import com.torlerex.myfiles.setting.SettingUtils;
import com.torlerex.myfiles.view.MyGridView;
import com.torlerex.myfiles.view.StorageSizeView;
import com.intrusoft.scatter.ChartData;
import com.intrusoft.scatter.PieChart;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, NativeScanService.ScanProgressListener {
    private static final String TAG = HomeFragment.class.getSimpleName();

    private Context mContext;
    private View rootView;
    private CardView cv_ftp;
    private GridAdapter gridAdapter;
    private MyGridView gv_menu;
    /**
     * Backing list for the grid and for onItemClick positions; it is cleared and refilled in place
     * rather than replaced, so the adapter always reads the current contents.
     */
    private List<RootInfo> rootInfos = new ArrayList<>();
    /**
     * Read only by GridAdapter.getView, where it shows the tip dot on the last grid cell.
     */
    private boolean isShowDot = false;

    private LinearLayout ll_progress;
    private ProgressBar progressBar;
    private ViewGroup nativeAdContainer;
    private ViewGroup admob_ad_container;

    private StorageSizeView storage_size_image;
    private StorageSizeView storage_size_doc;
    private StorageSizeView storage_size_audio;
    private StorageSizeView storage_size_apps;
    private StorageSizeView storage_size_video;
    private StorageSizeView storage_size_other;
    private Button bt_storage_view;
    private PieChart pie_chart;
    private DonutProgress donut_progress;

    /**
     * Scan lifecycle: scan() moves INIT to SCANNING and onScanCompleted moves SCANNING to SCANNED;
     * nothing in this class sets the state back to INIT.
     */
    final private int STATE_INIT = 0;
    final private int STATE_SCANNING = 1;
    final private int STATE_SCANNED = 2;
    private int scanState = STATE_INIT;

    private NativeScanService scanService;
    /**
     * Set as soon as bindService is called, so onDestroy knows to clear the listener and unbind;
     * it is reset after unbinding.
     */
    private boolean isBindService = false;

    /**
     * Each roots-changed broadcast schedules loadMenuInfo 100 ms later through the handler rather
     * than running it inside onReceive.
     */
    private BroadcastReceiver mRootsChangeReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    loadMenuInfo();
                }
            }, 100);
        }
    };

    /**
     * Registers the receiver on the activity context; onDestroy unregisters it, so each
     * registration here is paired with one removal.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get Context
        mContext = getActivity();

        final IntentFilter rootChangeFilter = new IntentFilter();
        rootChangeFilter.addAction(RootsCache.BROADCAST_ACTION);
        mContext.registerReceiver(mRootsChangeReceiver, rootChangeFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in rootView and reused by later onCreateView calls, so the
        // lookups below return the same view instances each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
        }

        // The setNextFocusDownId calls chain D-pad focus in this order: grid, storage button, FTP
        // card, native ad container, AdMob container.
        gv_menu = rootView.findViewById(R.id.gv_menu);
        gridAdapter = new GridAdapter();
        gv_menu.setAdapter(gridAdapter);
        gv_menu.setOnItemClickListener(this);
        gv_menu.setNextFocusDownId(R.id.bt_storage_view);

        cv_ftp = rootView.findViewById(R.id.cv_ftp);
        cv_ftp.setOnClickListener(this);
        cv_ftp.setNextFocusDownId(R.id.native_ad_container);

        ll_progress = rootView.findViewById(R.id.ll_progress);
        progressBar = rootView.findViewById(R.id.progress);
        nativeAdContainer = rootView.findViewById(R.id.native_ad_container);
        nativeAdContainer.setNextFocusDownId(R.id.admob_ad_container);
        admob_ad_container = rootView.findViewById(R.id.admob_ad_container);

        // Setup Top Storage Menus

        // list
        RootInfo imageRootInfo = new RootInfo();
        imageRootInfo.title = getString(R.string.root_images);
        imageRootInfo.derivedIcon = R.drawable.ic_menu_image;

        RootInfo audioRootInfo = new RootInfo();
        audioRootInfo.title = getString(R.string.root_audio);
        audioRootInfo.derivedIcon = R.drawable.ic_menu_music;

        RootInfo videoRootInfo = new RootInfo();
        videoRootInfo.title = getString(R.string.root_videos);
        videoRootInfo.derivedIcon = R.drawable.ic_menu_video;

        RootInfo appRootInfo = new RootInfo();
        appRootInfo.title = getString(R.string.root_apps);
        appRootInfo.derivedIcon = R.drawable.ic_menu_app;

        RootInfo recentsRootInfo = new RootInfo();
        recentsRootInfo.title = getString(R.string.root_recent);
        recentsRootInfo.derivedIcon = R.drawable.ic_menu_recent;

        RootInfo internalRootInfo = new RootInfo();
        internalRootInfo.title = getString(R.string.root_internal_storage);
        internalRootInfo.derivedIcon = R.drawable.ic_menu_rom;

        RootInfo downloadRootInfo = new RootInfo();
        downloadRootInfo.title = getString(R.string.root_downloads);
        downloadRootInfo.derivedIcon = R.drawable.ic_menu_download;

        RootInfo processRootInfo = new RootInfo();
        processRootInfo.title = getString(R.string.root_processes);
        processRootInfo.derivedIcon = R.drawable.ic_menu_process;

        RootInfo bluetoothRootInfo = new RootInfo();
        bluetoothRootInfo.title = getString(R.string.root_bluetooth);
        bluetoothRootInfo.derivedIcon = R.drawable.ic_menu_bluetooth;

        RootInfo appBackupRootInfo = new RootInfo();
        appBackupRootInfo.title = getString(R.string.root_app_backup);
        appBackupRootInfo.derivedIcon = R.drawable.ic_menu_backup;

        // These placeholders carry only a title and an icon, so the grid shows something at once.
        // The list is cleared first, as a reused view still holds its entries; loadMenuInfo
        // replaces the placeholders once the roots are available.
        rootInfos.clear();
        rootInfos.add(imageRootInfo);
        rootInfos.add(audioRootInfo);
        rootInfos.add(videoRootInfo);
        rootInfos.add(appRootInfo);
        rootInfos.add(recentsRootInfo);

        rootInfos.add(internalRootInfo);
        rootInfos.add(downloadRootInfo);
        rootInfos.add(processRootInfo);
        rootInfos.add(bluetoothRootInfo);
        rootInfos.add(appBackupRootInfo);

        // Refreshing here lets the grid draw the placeholders before loadMenuInfo either replaces
        // them or schedules a retry.
        gridAdapter.notifyDataSetChanged();

        // load data
        loadMenuInfo();

        // A reused rootView can still be attached to the container of an earlier view; it is
        // detached because Android throws IllegalStateException when a view that already has a
        // parent is added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Setup StorageSpace ViewBlock
        pie_chart = rootView.findViewById(R.id.pie_chart);
        donut_progress = rootView.findViewById(R.id.donut_progress);

        storage_size_image = rootView.findViewById(R.id.storage_size_image);
        storage_size_doc = rootView.findViewById(R.id.storage_size_doc);
        storage_size_audio = rootView.findViewById(R.id.storage_size_audio);
        storage_size_apps = rootView.findViewById(R.id.storage_size_apps);
        storage_size_video = rootView.findViewById(R.id.storage_size_video);
        storage_size_other = rootView.findViewById(R.id.storage_size_other);
        bt_storage_view = rootView.findViewById(R.id.bt_storage_view);
        bt_storage_view.setNextFocusDownId(R.id.cv_ftp);
        bt_storage_view.setOnClickListener(this);
        bt_storage_view.setVisibility(View.VISIBLE);

        // Must run after the storage views and chart are looked up above, because every branch of
        // initStorageSpaceData writes to them.
        initStorageSpaceData();
        return rootView;
    }

    /**
     * Draws the storage block from sizes saved under the pre_key_* preference keys. A used size of
     * 0 means no result is stored: without storage permission the chart shows one 100% free slice
     * labelled with a zero size, and with permission a scan starts. Otherwise seven slices are
     * built as percentages of the total. For example, with a 64 GB total, 40 GB used and 8 GB of
     * images, the image slice is 8 / 64 * 100 = 12.5 and the free slice is 24 / 64 * 100 = 37.5.
     */
    private void initStorageSpaceData() {
        long imageSpace;
        long audioSpace;
        long docSpace;
        long videoSpace;
        long apkSpace;
        long otherSpace;
        long usedSpace;
        long totalSpace;
        long freeSpace;

        usedSpace = AmzPrefUtil.getLong(mContext, "pre_key_used_space", 0);
        // Zero is the default read from preferences when nothing is stored, so this branch also
        // covers the first launch.
        if (usedSpace == 0) {
            if (!PermissionUtil.hasStoragePermission(getActivity())) {
                List<ChartData> dataModelList = new ArrayList<>();
                dataModelList.add(new ChartData(100.f,
                        ContextCompat.getColor(
                                mContext,
                                R.color.disk_clean_free_color)));
                pie_chart.setChartData(dataModelList);
                pie_chart.setAboutChart(FileUtils.convertToHumanReadableSize(mContext, 0L));
                pie_chart.partitionWithPercent();
            } else {
                scan();
            }
        } else {

            totalSpace = AmzPrefUtil.getLong(mContext, "pre_key_total_space", 0);
            // Free space is derived from the total rather than read, so the category slices and
            // the free slice add up to 100 only when the categories add up to the used size.
            freeSpace = totalSpace - usedSpace;

            imageSpace = AmzPrefUtil.getLong(mContext, "pre_key_image_space", 0);
            audioSpace = AmzPrefUtil.getLong(mContext, "pre_key_audio_space", 0);
            videoSpace = AmzPrefUtil.getLong(mContext, "pre_key_video_space", 0);
            docSpace = AmzPrefUtil.getLong(mContext, "pre_key_doc_space", 0);
            apkSpace = AmzPrefUtil.getLong(mContext, "pre_key_apk_space", 0);
            otherSpace = AmzPrefUtil.getLong(mContext, "pre_key_other_space", 0);

            List<ChartData> dataModelList = new ArrayList<>();
            // Casting to double before dividing keeps the fraction: with long division, any
            // category smaller than the total would become 0. If the stored total is 0, the double
            // division yields infinity or NaN instead of throwing.
            dataModelList.add(new ChartData((float) ((double) imageSpace / totalSpace * 100),
                    ContextCompat.getColor(
                            mContext,
                            R.color.disk_clean_picture_color)));
            dataModelList.add(new ChartData((float) ((double) audioSpace / totalSpace * 100),
                    ContextCompat.getColor(
                            mContext,
                            R.color.disk_clean_audio_color)));
            dataModelList.add(new ChartData((float) ((double) videoSpace / totalSpace * 100),
                    ContextCompat.getColor(
                            mContext,
                            R.color.disk_clean_video_color)));
            dataModelList.add(new ChartData((float) ((double) docSpace / totalSpace * 100),
                    ContextCompat.getColor(
                            mContext,
                            R.color.disk_clean_doc_color)));
            dataModelList.add(new ChartData((float) ((double) apkSpace / totalSpace * 100),
                    ContextCompat.getColor(
                            mContext,
                            R.color.disk_clean_apk_color)));

            dataModelList.add(new ChartData((float) ((double) otherSpace / totalSpace * 100),
                    ContextCompat.getColor(
                            mContext,
                            R.color.disk_clean_other_color)));

            dataModelList.add(new ChartData((float) ((double) freeSpace / totalSpace * 100),
                    ContextCompat.getColor(
                            mContext,
                            R.color.disk_clean_free_color)));

            pie_chart.setChartData(dataModelList);
            // The chart centre shows the used size, while each category's size goes to its own
            // StorageSizeView below.
            pie_chart.setAboutChart(FileUtils.convertToHumanReadableSize(mContext, usedSpace));
            pie_chart.partitionWithPercent();

            storage_size_image.setSizeText(FileUtils.convertToHumanReadableSize(mContext, imageSpace));

            storage_size_audio.setSizeText(FileUtils.convertToHumanReadableSize(mContext, audioSpace));

            storage_size_video.setSizeText(FileUtils.convertToHumanReadableSize(mContext, videoSpace));

            storage_size_doc.setSizeText(FileUtils.convertToHumanReadableSize(mContext, docSpace));

            storage_size_apps.setSizeText(FileUtils.convertToHumanReadableSize(mContext, apkSpace));

            storage_size_other.setSizeText(FileUtils.convertToHumanReadableSize(mContext, otherSpace));
        }
    }

    /**
     * On Marshmallow and later without storage permission, this only asks the host activity for
     * permission, which must be a DocumentsActivity, and leaves scanState unchanged. Otherwise it
     * binds the service with BIND_AUTO_CREATE so it can set the progress listener, and also starts
     * it, so the service keeps running as a started service and not only while bound.
     */
    private void scan() {

        if (Utils.hasMarshmallow() && !PermissionUtil.hasStoragePermission(getActivity())) {
            ((DocumentsActivity) getActivity()).requestStoragePermissions();
        } else {
            Intent scanIntent = new Intent(getActivity(), NativeScanService.class);
            getActivity().bindService(scanIntent, conn, Context.BIND_AUTO_CREATE);
            isBindService = true;
            getActivity().startService(scanIntent);

            // Disabling the button while SCANNING stops a second scan from being started; the
            // chart stays hidden and the donut stays visible until onScanCompleted swaps them
            // back.
            scanState = STATE_SCANNING;
            bt_storage_view.setText(R.string.disk_clean_analyzing);
            bt_storage_view.setEnabled(false);
            storage_size_image.showProgress();
            storage_size_audio.showProgress();
            storage_size_video.showProgress();
            storage_size_doc.showProgress();
            storage_size_apps.showProgress();
            storage_size_other.showProgress();
            pie_chart.setVisibility(View.GONE);
            donut_progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On connect the binder is cast to NativeScanServiceBinder, and this fragment becomes the
     * service's listener for progress and completion callbacks.
     */
    private ServiceConnection conn = new ServiceConnection() {
        // Assigning the listener here is what routes the service's progress and completion calls
        // to onProgressUpdate and onScanCompleted.
        @Override
        public final void onServiceConnected(final ComponentName componentName,
                                             final IBinder iBinder) {

            scanService = ((NativeScanService.NativeScanServiceBinder) iBinder).getScanService();
            scanService.scanProgressListener = HomeFragment.this;
        }

        @Override
        public final void onServiceDisconnected(final ComponentName componentName) {
            // Clearing the listener stops the service from calling back into this fragment after
            // the connection is lost.
            scanService.scanProgressListener = null;
        }
    };

    /**
     * Used only as a queue for delayed loadMenuInfo runs; onDestroy removes all pending callbacks,
     * which ends any retry loop.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(final Message message) {
            super.handleMessage(message);
        }
    };

    /**
     * Rebuilds rootInfos in a fixed order: images, audio, video, apps, recents, every
     * external-storage root, secondary roots, downloads, processes, Bluetooth and app backup. Each
     * media and app category takes the first matching root of its authority and falls back to the
     * recents root. Those fallbacks are removed later by the isRecents checks, so a missing
     * category is left out rather than shown as a second recents entry. The cache map must hold an
     * entry for each authority looked up here.
     */
    private void loadMenuInfo() {
        Activity activity = getActivity();
        if (activity != null) {
            RootInfo imageRootInfo = null;
            RootInfo audioRootInfo = null;
            RootInfo videoRootInfo = null;
            RootInfo appRootInfo = null;
            RootInfo recentsRootInfo = null;

            List<RootInfo> internalList = new ArrayList<>();
            List<RootInfo> secondaryList = null;
            RootInfo downloadRootInfo = null;
            RootInfo processRootInfo = null;
            RootInfo bluetoothRootInfo = null;
            RootInfo appBackupRootInfo = null;

            RootsCache rootsCache = DocumentsApplication.getRootsCache(activity);
            Iterator<RootInfo> imageIterator = rootsCache.mRoots.get(RootInfo.MEDIA_AUTHORITY).iterator();
            while (imageIterator.hasNext()) {
                RootInfo rootInfo = imageIterator.next();
                if (rootInfo.isImages()) {
                    imageRootInfo = rootInfo;
                    break;
                }
            }

            // When no image root is found but a recents root exists, the recents fallback fails
            // isImages below, so the method returns and tries again in 100 ms. This repeats until
            // an image root appears. If recents is null too, the method goes on without images.
            if (imageRootInfo == null && rootsCache.mRecentsRoot != null) {
                imageRootInfo = rootsCache.mRecentsRoot;
            }

            // The media roots are not loaded yet, try again shortly
            if (imageRootInfo != null && !imageRootInfo.isImages()) {
                // The method returns before rootInfos is cleared, so the grid keeps its current
                // entries, for example the placeholders, while it waits.
                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        loadMenuInfo();
                    }
                }, 100);

                return;
            }

            Iterator<RootInfo> audioIterator = rootsCache.mRoots.get(RootInfo.MEDIA_AUTHORITY).iterator();
            while (audioIterator.hasNext()) {
                RootInfo rootInfo = audioIterator.next();
                if (rootInfo.isAudio()) {
                    audioRootInfo = rootInfo;
                    break;
                }
            }
            // Unlike images, a missing audio, video or app root causes no retry; the recents
            // fallback is simply dropped when the list is built.
            if (audioRootInfo == null && rootsCache.mRecentsRoot != null) {
                audioRootInfo = rootsCache.mRecentsRoot;
            }

            Iterator<RootInfo> videoIterator = rootsCache.mRoots.get(RootInfo.MEDIA_AUTHORITY).iterator();
            while (videoIterator.hasNext()) {
                RootInfo rootInfo = videoIterator.next();
                if (rootInfo.isVideos()) {
                    videoRootInfo = rootInfo;
                    break;
                }
            }
            if (videoRootInfo == null && rootsCache.mRecentsRoot != null) {
                videoRootInfo = rootsCache.mRecentsRoot;
            }

            Iterator<RootInfo> appIterator = rootsCache.mRoots.get(RootInfo.APPS_AUTHORITY).iterator();
            while (appIterator.hasNext()) {
                RootInfo rootInfo = appIterator.next();
                if (rootInfo.isAppPackage()) {
                    appRootInfo = rootInfo;
                    break;
                }
            }
            if (appRootInfo == null && rootsCache.mRecentsRoot != null) {
                appRootInfo = rootsCache.mRecentsRoot;
            }

            // Recents is added as itself, so it is the one entry the isRecents filter below does
            // not remove.
            recentsRootInfo = rootsCache.mRecentsRoot;

            // Every root that passes isExternalStorage is added, in cache order, so this part of
            // the grid can hold several entries.
            Iterator<RootInfo> storageIterator = rootsCache.mRoots.get(RootInfo.EXTERNALSTORAGE_AUTHORITY).iterator();
            while (storageIterator.hasNext()) {
                RootInfo rootInfo = storageIterator.next();
                if (rootInfo.isExternalStorage()) {
                    internalList.add(rootInfo);
                }
            }

            // The cache is expected to return a list here, not null, because isEmpty is called on
            // it below without a null check.
            secondaryList = rootsCache.getSecondaryRoot();

            downloadRootInfo = rootsCache.getDownloadRoot();
            processRootInfo = rootsCache.getProcessRoot();

            bluetoothRootInfo = rootsCache.getBluetoothRoot();
            appBackupRootInfo = rootsCache.getAppBackUpRoot();

            // All lookups finish before the list is cleared, and it is refilled and the grid
            // notified in the same call, so the adapter never reads a half-built list.
            rootInfos.clear();

            // The isRecents test removes categories that fell back to the recents root above.
            if (imageRootInfo != null && !imageRootInfo.isRecents()) {
                rootInfos.add(imageRootInfo);
            }
            if (audioRootInfo != null && !audioRootInfo.isRecents()) {
                rootInfos.add(audioRootInfo);
            }
            if (videoRootInfo != null && !videoRootInfo.isRecents()) {
                rootInfos.add(videoRootInfo);
            }
            if (appRootInfo != null && !appRootInfo.isRecents()) {
                rootInfos.add(appRootInfo);
            }
            if (recentsRootInfo != null) {
                rootInfos.add(recentsRootInfo);
            }

            if (!internalList.isEmpty()) {
                rootInfos.addAll(internalList);
            }

            if (!secondaryList.isEmpty()) {
                rootInfos.addAll(secondaryList);
            }

            if (downloadRootInfo != null && !downloadRootInfo.isRecents()) {
                rootInfos.add(downloadRootInfo);
            }
            if (processRootInfo != null && !processRootInfo.isRecents()) {
                rootInfos.add(processRootInfo);
            }
            if (bluetoothRootInfo != null && !bluetoothRootInfo.isRecents()) {
                rootInfos.add(bluetoothRootInfo);
            }
            if (appBackupRootInfo != null && !appBackupRootInfo.isRecents()) {
                rootInfos.add(appBackupRootInfo);
            }

            gridAdapter.notifyDataSetChanged();

        } else {
            // While the fragment has no activity, the rebuild is retried every 100 ms until it is
            // attached or onDestroy removes the handler's callbacks.
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    loadMenuInfo();
                }
            }, 100);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Called by the service through scanProgressListener. It restores the button, the size views
     * and the chart, then re-reads the saved sizes. If the stored used size is still 0 and
     * permission is held, initStorageSpaceData starts another scan.
     */
    @Override
    public final void onScanCompleted() {
        scanState = STATE_SCANNED;
        bt_storage_view.setText(R.string.disk_clean_check);
        bt_storage_view.setEnabled(true);
        storage_size_image.hideProgress();
        storage_size_audio.hideProgress();
        storage_size_video.hideProgress();
        storage_size_doc.hideProgress();
        storage_size_apps.hideProgress();
        storage_size_other.hideProgress();
        pie_chart.setVisibility(View.VISIBLE);
        donut_progress.setVisibility(View.GONE);
        initStorageSpaceData();
    }

    /**
     * Animates the donut forward from lastProgress to the new value; updates that do not exceed
     * lastProgress are ignored. Opacity follows the progress as a fraction of 100, and the
     * duration is 30 ms per step. For example, going from 20 to 50 animates alpha from 0.2 to 0.5
     * over (50 - 20) * 30 = 900 ms.
     */
    @Override
    public final void onProgressUpdate(int progress) {
        if (progress > lastProgress && progress >= 0) {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator progressAnimator = ObjectAnimator.ofInt(donut_progress,
                    "progress",
                    lastProgress,
                    progress);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(donut_progress,
                    "alpha",
                    lastProgress / 100f,
                    progress / 100f);
            animatorSet.play(progressAnimator).with(alphaAnimator);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.setDuration((progress - lastProgress) * 30);

            animatorSet.start();
            lastProgress = progress;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Reapplies the button label from scanState each time the fragment resumes; only SCANNING also
     * turns the size progress indicators back on.
     */
    @Override
    public void onResume() {
        super.onResume();
        SettingUtils.getActionBarColor();

        if (scanState == STATE_INIT) {
            bt_storage_view.setText(R.string.disk_clean_analysis);
        } else if (scanState == STATE_SCANNING) {
            bt_storage_view.setText(R.string.disk_clean_analyzing);
            storage_size_image.showProgress();
            storage_size_audio.showProgress();
            storage_size_video.showProgress();
            storage_size_doc.showProgress();
            storage_size_apps.showProgress();
            storage_size_other.showProgress();
        } else if (scanState == STATE_SCANNED) {
            bt_storage_view.setText(R.string.disk_clean_check);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Refreshes mContext from the activity once it is created, so it points to the current
        // host.
        mContext = getActivity();
    }

    /**
     * Pending handler callbacks are removed first, so no delayed loadMenuInfo runs after this. The
     * service listener is cleared before unbinding, so the service stops calling back. The
     * receiver registered in onCreate is unregistered last. This relies on onCreateView having
     * run, because nativeAdContainer is dereferenced.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        nativeAdContainer.removeAllViews();
        if (isBindService) {
            if (scanService != null) {
                scanService.scanProgressListener = null;
            }
            getActivity().unbindService(conn);
            isBindService = false;
        }

        getActivity().unregisterReceiver(mRootsChangeReceiver);
    }

    /**
     * The position indexes rootInfos directly, matching the adapter's item order, and the host
     * must be a DocumentsActivity. The analytics event comes from the first type test that
     * matches, so the order of the tests decides the event for a root that passes more than one.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        RootInfo rootInfo = rootInfos.get(position);
        ((DocumentsActivity) mContext).onRootPicked(rootInfo, false);

        if (rootInfo.isImages()) {
            AnalyticsManager.logEvent("add_to_wishlist");
        } else if (rootInfo.isAudio()) {
            AnalyticsManager.logEvent("begin_checkout");
        } else if (rootInfo.isVideos()) {
            AnalyticsManager.logEvent("present_offer");
        } else if (rootInfo.isAppPackage()) {
            AnalyticsManager.logEvent("purchase_refund");
        } else if (rootInfo.isRecents()) {
            AnalyticsManager.logEvent("sign_up");
        } else if (rootInfo.isInternalStorage() || rootInfo.isExternalStorage()) {
            AnalyticsManager.logEvent("spend_virtual_currency");
        } else if (rootInfo.isSecondaryStorage()) {
            AnalyticsManager.logEvent("tutorial_begin");
        } else if (rootInfo.isDownloads() || rootInfo.isDownloadsFolder()) {
            AnalyticsManager.logEvent("tutorial_complete");
        } else if (rootInfo.isAppProcess()) {
            AnalyticsManager.logEvent("unlock_achievement");
        } else if (rootInfo.isBluetoothFolder()) {
            AnalyticsManager.logEvent("view_item");
        } else if (rootInfo.isAppBackupFolder()) {
            AnalyticsManager.logEvent("view_item_list");
        }
    }

    /**
     * For the storage button: INIT starts a scan, SCANNING does nothing, and SCANNED opens
     * StorageAnalysisActivity. The FTP card always logs an event and opens FtpActivity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cv_ftp:
                AnalyticsManager.logEvent("generate_lead");
                Intent ftpIntent = new Intent(mContext, FtpActivity.class);
                startActivity(ftpIntent);
                break;
            case R.id.bt_storage_view:
                if (scanState == STATE_INIT) {
                    scan();
                } else if (scanState == STATE_SCANNING) {

                } else if (scanState == STATE_SCANNED) {
                    Intent intent = new Intent(mContext, StorageAnalysisActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Adapter for the home menu grid.
     */
    final class GridAdapter extends BaseAdapter {

        /**
         * Reads the shared rootInfos live, so counts follow every clear and refill made by
         * loadMenuInfo; the item id is the position.
         */
        @Override
        public final int getCount() {
            return rootInfos.size();
        }

        @Override
        public final Object getItem(int i) {
            return rootInfos.get(i);
        }

        @Override
        public final long getItemId(int i) {
            return i;
        }

        /**
         * Recycles cells through a ViewHolder stored in the view tag. The subtitle depends on the
         * root type. Storage roots show used space, total minus available, so 64 GB total with 20
         * GB free shows 44 GB. Downloads, Bluetooth and backup roots show a file count in
         * parentheses, worked out on each bind. Any other root shows its summary, or an empty
         * string so a recycled cell does not keep old text.
         */
        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_homt_menu, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            RootInfo rootInfo = rootInfos.get(position);
            holder.image.setImageResource(rootInfo.derivedIcon);
            holder.text.setText(rootInfo.title);
            if (rootInfo.isInternalStorage() || rootInfo.isExternalStorage() || rootInfo.isSecondaryStorage()) {
                long used = rootInfo.totalBytes - rootInfo.availableBytes;
                holder.nub.setText(FileUtils.convertToHumanReadableSize(mContext, used));
            } else if (rootInfo.isDownloads() || rootInfo.isDownloadsFolder()) {
                File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                holder.nub.setText("( " + CounterUtils.getFileCount(downloadsDir.getAbsolutePath()) + " )");
            } else if (rootInfo.isBluetoothFolder()) {
                // The Download/Bluetooth path is tried only when the first call returns null.
                File bluetoothDir = Environment.getExternalStoragePublicDirectory("Bluetooth");
                if (bluetoothDir == null)
                    bluetoothDir = Environment.getExternalStoragePublicDirectory("Download/Bluetooth");
                holder.nub.setText("( " + CounterUtils.getFileCount(bluetoothDir.getAbsolutePath()) + " )");
            } else if (rootInfo.isAppBackupFolder()) {
                File backupDir = new File(Environment.getExternalStorageDirectory(), "AppBackup");
                holder.nub.setText("( " + CounterUtils.getFileCount(backupDir.getAbsolutePath()) + " )");
            } else {
                if (!TextUtils.isEmpty(rootInfo.summary)) {
                    holder.nub.setText(rootInfo.summary);
                } else {
                    holder.nub.setText("");
                }
            }

            // The dot is explicitly set to GONE on every other cell, because a recycled cell could
            // otherwise keep a visible dot from an earlier position.
            if (position == rootInfos.size() - 1 && isShowDot) {
                holder.tip_dot.setVisibility(View.VISIBLE);
            } else {
                holder.tip_dot.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Holds the four child views found once per inflated cell, so rebinding a recycled cell
         * needs no further findViewById calls.
         */
        final class ViewHolder {
            ImageView image;
            TextView text;
            TextView nub;
            ImageView tip_dot;

            public ViewHolder(View view) {
                image = view.findViewById(R.id.image);
                text = view.findViewById(R.id.text);
                nub = view.findViewById(R.id.nub);
                tip_dot = view.findViewById(R.id.tip_dot);
            }

        }
    }

    /**
     * Highest progress animated so far, shared with onProgressUpdate. It starts at 0 and is never
     * reset in this class, so a later scan animates only from values above the previous maximum.
     */
    int lastProgress = 0;
}
