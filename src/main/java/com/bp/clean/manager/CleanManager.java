/*
 * Finds four kinds of junk (memory held by running apps, other apps' external caches, data folders
 * of apps that are not installed, and APK files on shared storage) and deletes the selected items.
 * init must run before getInstance, which returns null until then. startScan runs scan on a new
 * thread. scan fills one JunkGroup per kind in a fixed order and posts progress to the main thread
 * through a Handler. clean works on the calling thread: it stops apps by package and deletes paths
 * through FileUtils, returning the bytes it counts as released.
 */
package com.bp.clean.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.bp.clean.model.JunkAppCache;
import com.bp.clean.model.JunkFile;
import com.bp.clean.model.JunkGroup;
import com.bp.clean.model.JunkItem;
import com.bp.clean.model.JunkRecentFile;
import com.bp.clean.model.JunkResidualItem;
import com.bp.clean.model.JunkSystemApp;
import com.bp.util.FileUtils;
import com.bp.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import live.wallpaper.t910000536.R;

/**
 * Finds junk (memory of running apps, app caches, folders left by removed apps, stray APK files)
 * and deletes it. The type codes are the ones the scan screen shows: 4 memory, 2 cache,
 * 6 residual, 3 APK, 5 scan finished.
 */
public class CleanManager {

    public static final int TYPE_CACHE = 2;
    public static final int TYPE_APK = 3;
    public static final int TYPE_RAM = 4;
    public static final int TYPE_FINISHED = 5;
    public static final int TYPE_RESIDUAL = 6;

    /**
     * Folder depth limit for scanApks, with the storage root at depth 0: APK files are found in
     * the root and up to four nested folders below it, e.g. root/a/b/c/d/x.apk is found but
     * root/a/b/c/d/e/x.apk is not.
     */
    private static final int APK_SCAN_DEPTH = 4;

    private static CleanManager instance;

    /**
     * The application context when there is one, so the singleton does not keep an activity alive.
     */
    private final Context context;
    /**
     * Bound to the main looper, so every callback runs on the main thread whichever thread scans.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CleanManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Each call replaces the previous instance.
     */
    public static void init(Context context) {
        instance = new CleanManager(context);
    }

    public static CleanManager getInstance() {
        return instance;
    }

    /**
     * Scan progress, delivered on the main thread.
     */
    public interface ScanCallback {
        void onScanPath(String path);

        void onSizeChanged(long totalSize);

        void onTypeScanned(int type);

        void onScanFinished(List<JunkGroup> groups, long totalSize);
    }

    /**
     * Returns at once; each call starts its own thread named junk-scan, and results arrive only
     * through the callback.
     */
    public void startScan(final ScanCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                scan(callback);
            }
        }, "junk-scan").start();
    }

    /**
     * Runs the whole scan on the calling thread and returns the groups that hold junk.
     */
    public List<JunkGroup> scan(final ScanCallback callback) {
        // A one-element array so the anonymous runnables can read the running total; the final
        // runnable reads it only when it runs, after all four kinds have been added.
        final long[] total = {0};
        final List<JunkGroup> groups = new ArrayList<>();
        // This order fixes both the order of the returned groups and the order of the
        // onTypeScanned calls.
        int[] types = {TYPE_RAM, TYPE_CACHE, TYPE_RESIDUAL, TYPE_APK};
        for (final int type : types) {
            JunkGroup group = new JunkGroup(context.getString(titleOf(type)));
            try {
                switch (type) {
                    case TYPE_RAM:
                        group.getItems().addAll(getRunningApps(context));
                        break;
                    case TYPE_CACHE:
                        scanCaches(group, callback);
                        break;
                    case TYPE_RESIDUAL:
                        scanResidual(group, callback);
                        break;
                    case TYPE_APK:
                        scanApks(Environment.getExternalStorageDirectory(), 0, group, callback);
                        break;
                }
            } catch (Exception e) {
                Logger.error(e);
            }
            // An empty group is left out of the result but is still reported to onTypeScanned.
            if (!group.getItems().isEmpty()) {
                groups.add(group);
            }
            total[0] += group.getTotalSize();
            // A snapshot of the total for this runnable, so each post reports the total at that
            // point: 300 MB of memory then 50 MB of cache report 300 MB, then 350 MB.
            final long size = total[0];
            post(callback, new Runnable() {
                @Override
                public void run() {
                    callback.onSizeChanged(size);
                    callback.onTypeScanned(type);
                }
            });
        }
        // Posted after the per-kind runnables on the same handler, so onScanFinished arrives after
        // all of them, while the caller already has the list from the return value.
        post(callback, new Runnable() {
            @Override
            public void run() {
                callback.onScanFinished(groups, total[0]);
            }
        });
        return groups;
    }

    /**
     * Any code other than memory, cache or residual gets the APK title.
     */
    private static int titleOf(int type) {
        switch (type) {
            case TYPE_RAM:
                return R.string.header_ram;
            case TYPE_CACHE:
                return R.string.header_cache;
            case TYPE_RESIDUAL:
                return R.string.header_residual;
            default:
                return R.string.header_apk;
        }
    }

    /**
     * The runnables call methods on the callback, so nothing is posted without one; scan(null)
     * still returns its groups.
     */
    private void post(ScanCallback callback, Runnable runnable) {
        if (callback != null) {
            mainHandler.post(runnable);
        }
    }

    private void reportPath(final ScanCallback callback, final String path) {
        post(callback, new Runnable() {
            @Override
            public void run() {
                callback.onScanPath(path);
            }
        });
    }

    /**
     * The external cache folder of every other installed app that can be read. This app's own
     * caches are left alone: its download and image caches stay open while it runs.
     */
    private void scanCaches(JunkGroup group, ScanCallback callback) {
        PackageManager pm = context.getPackageManager();
        File dataDir = new File(Environment.getExternalStorageDirectory(), "Android/data");
        // Covers system apps as well; only this app's own package is skipped.
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if (info.packageName.equals(context.getPackageName())) {
                continue;
            }
            JunkAppCache cache = new JunkAppCache(info.packageName, String.valueOf(pm.getApplicationLabel(info)));
            // Looks in <storage>/Android/data/<package>/cache; a missing or unreadable folder adds
            // nothing.
            addCacheFiles(cache, new File(dataDir, info.packageName + "/cache"), callback);
            // The icon is loaded only for apps that end up in the list.
            if (!cache.files.isEmpty()) {
                cache.icon = info.loadIcon(pm);
                group.getItems().add(cache);
            }
        }
    }

    /**
     * Only direct children become entries, each sized with all its contents; children of size 0,
     * such as empty folders, are left out.
     */
    private void addCacheFiles(JunkAppCache cache, File dir, ScanCallback callback) {
        File[] children = dir == null ? null : dir.listFiles();
        // listFiles gives null for a missing or unreadable folder; no path is reported then.
        if (children == null) {
            return;
        }
        reportPath(callback, dir.getAbsolutePath());
        for (File child : children) {
            long size = sizeOf(child);
            if (size > 0) {
                cache.addFile(new JunkFile(child.getName(), size, child.getAbsolutePath()));
            }
        }
    }

    /**
     * Folders under Android/data and Android/obb named after a package that is not installed.
     */
    private void scanResidual(JunkGroup group, ScanCallback callback) {
        // Folder names are compared exactly with installed package names.
        Set<String> installed = new HashSet<>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            installed.add(info.packageName);
        }
        // A package with folders under both data and obb yields two items with the same name.
        for (String folder : new String[]{"Android/data", "Android/obb"}) {
            File[] dirs = new File(Environment.getExternalStorageDirectory(), folder).listFiles();
            if (dirs == null) {
                continue;
            }
            for (File dir : dirs) {
                // Plain files in these folders are skipped, as are folders of installed packages.
                if (!dir.isDirectory() || installed.contains(dir.getName())) {
                    continue;
                }
                reportPath(callback, dir.getAbsolutePath());
                // A folder of total size 0 is not listed.
                long size = sizeOf(dir);
                if (size > 0) {
                    group.getItems().add(new JunkResidualItem(dir.getName(), size, dir.getAbsolutePath()));
                }
            }
        }
    }

    private void scanApks(File dir, int depth, JunkGroup group, ScanCallback callback) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        reportPath(callback, dir.getAbsolutePath());
        for (File child : children) {
            if (child.isDirectory()) {
                // Only the Android folder at the root is skipped, leaving app data and obb to the
                // cache and residual scans; folders named Android further down are still entered.
                if (depth < APK_SCAN_DEPTH && !(depth == 0 && "Android".equals(child.getName()))) {
                    scanApks(child, depth + 1, group, callback);
                }
            } else if (child.getName().toLowerCase().endsWith(".apk")) {
                JunkRecentFile apk = new JunkRecentFile(child.getName(), child.length(), child.getAbsolutePath());
                apk.timestamp = child.lastModified();
                apk.label = child.getName();
                PackageManager pm = context.getPackageManager();
                // Returns null for a file that cannot be parsed as a package; the file name then
                // stays the label and there is no icon.
                PackageInfo info = pm.getPackageArchiveInfo(apk.path, 0);
                if (info != null && info.applicationInfo != null) {
                    // Pointing both source paths at the archive lets loadLabel and loadIcon read
                    // their resources from that file.
                    info.applicationInfo.sourceDir = apk.path;
                    info.applicationInfo.publicSourceDir = apk.path;
                    apk.label = String.valueOf(info.applicationInfo.loadLabel(pm));
                    apk.previewIcon = info.applicationInfo.loadIcon(pm);
                }
                group.getItems().add(apk);
            }
        }
    }

    /**
     * The apps that have a running process, with the memory it holds. When the system shows no
     * other process (Android 5.1 and later only list this app's own), the launchable apps the user
     * installed are returned with a size of 0, since their background processes can still be
     * ended.
     */
    public static List<JunkSystemApp> getRunningApps(Context context) {
        PackageManager pm = context.getPackageManager();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Keeps packages in the order first seen, and merges a package that shows up in several
        // processes into one size.
        Map<String, Long> sizes = new LinkedHashMap<>();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pkgList == null) {
                    continue;
                }
                long pss = 0;
                Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{process.pid});
                if (infos != null && infos.length > 0 && infos[0] != null) {
                    // getTotalPss is in kilobytes, so 20480 KB becomes 20971520 bytes.
                    pss = infos[0].getTotalPss() * 1024L;
                }
                // The process's memory goes to the first package in its list that is not this app;
                // pss is then zeroed, so the others are listed with 0 added. A process of 10 MB
                // listing a and b gives a 10 MB and b nothing more.
                for (String pkg : process.pkgList) {
                    if (!context.getPackageName().equals(pkg)) {
                        Long old = sizes.get(pkg);
                        sizes.put(pkg, (old == null ? 0 : old) + pss);
                        pss = 0;
                    }
                }
            }
        }
        // Taken when no other app's process is listed.
        if (sizes.isEmpty()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
                String pkg = info.activityInfo.packageName;
                // Keeps launchable apps that are neither system apps nor this app; a package with
                // several launcher activities is put once.
                if (!context.getPackageName().equals(pkg) && (info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    sizes.put(pkg, 0L);
                }
            }
        }
        List<JunkSystemApp> apps = new ArrayList<>();
        for (Map.Entry<String, Long> entry : sizes.entrySet()) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(entry.getKey(), 0);
                // Type 0 for system apps, 1 otherwise; the fallback list holds only type 1.
                int type = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? 0 : 1;
                JunkSystemApp app = new JunkSystemApp(info.packageName, String.valueOf(pm.getApplicationLabel(info)), type, entry.getValue());
                app.icon = info.loadIcon(pm);
                apps.add(app);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.debug("clean: no package " + entry.getKey());
            }
        }
        return apps;
    }

    /**
     * Deletes the files and folders of the given items and ends the background processes of the
     * listed apps. Returns the bytes released. Runs on the calling thread.
     */
    public long clean(List<JunkItem> items) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        long cleaned = 0;
        for (JunkItem item : items) {
            // Apps are stopped by package name, and their scanned size is counted as released.
            if (item instanceof JunkSystemApp) {
                am.killBackgroundProcesses(((JunkSystemApp) item).getAppInfo().packageName);
                cleaned += item.size;
            } else if (item instanceof JunkAppCache) {
                // Each selected file of a cache is deleted on its own, so a partly selected cache
                // loses only its selected files.
                for (JunkFile file : ((JunkAppCache) item).files) {
                    if (file.getSelectState() != 0 && delete(file.path)) {
                        cleaned += file.size;
                    }
                }
            } else if (item.getSelectState() != 0 && delete(item.path)) {
                cleaned += item.size;
            }
        }
        Logger.info("clean: released " + cleaned);
        return cleaned;
    }

    /**
     * A null path counts as not deleted.
     */
    private static boolean delete(String path) {
        return path != null && FileUtils.deleteRecursively(new File(path));
    }

    /**
     * Sums file lengths through all subfolders; a path that is neither a readable file nor a
     * readable folder counts as 0.
     */
    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
