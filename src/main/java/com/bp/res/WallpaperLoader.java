/*
 * Supplies the wallpaper-specific steps of ResStrategy for WallpaperModel lists: fetchRemote asks
 * the server for the list as JSON text, parseList decodes it with Gson, processList fetches each
 * entry's guide image and resource and drops entries whose files are missing, and hasChanged
 * compares two lists. onAssetLoaded fills the cache from bundled assets instead of the network.
 * Two resource kinds are handled: type 1 is an archive unpacked into a hashed folder whose
 * lwp/lwp.xml marks success, and type 3 is a video written as wallpaper.mp4 into a hashed
 * directory. getWallpaperFile gives both locations and saveWallpaperStream writes both, so
 * downloads and assets end up in the same places.
 */
package com.bp.res;

import android.text.TextUtils;
import android.util.Log;

import com.bp.BpApplication;
import com.bp.net.download.client.DownloadListener;
import com.bp.net.download.client.ZipResourceDownloader;
import com.bp.net.http.callback.ResponseCallback;
import com.bp.clean.util.StreamCloser;
import com.bp.download.FileDownloader;
import com.bp.download.WallpaperRequest;
import com.bp.launcher.model.ResponseModel;
import com.bp.model.WallpaperModel;
import com.bp.util.AppUtils;
import com.bp.util.EventTracker;
import com.bp.util.FileUtils;
import com.bp.util.Logger;
import com.bp.util.WallpaperUtils;
import com.bp.util.ZipUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import live.wallpaper.t910000536.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe：wallpaper resource loading strategy
 */
public class WallpaperLoader extends ResStrategy<WallpaperModel> {

    @Override
    public List<WallpaperModel> parseList(String json) {
        // Returns null, not an empty list, for empty input or JSON that fails to decode; the
        // exception is printed and swallowed.
        List<WallpaperModel> list = null;

        try {
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<WallpaperModel>>() {
                }.getType();
                list = gson.fromJson(json, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public String fetchRemote() {
        // The callback writes into this one-element array because it can capture only final
        // locals; the method returns the array's value when request returns, which stays empty
        // unless onSuccess has already stored a result with code 0.
        final String[] return_result = {""};
        final long requestStartTime = System.currentTimeMillis();
        Map<String, String> params = new HashMap<>();
        // The type comes from the default_type_code string resource, the package name from the
        // application.
        params.put("type", "" + BpApplication.getInstance().getString(R.string.default_type_code));
        params.put("pkgName", BpApplication.getInstance().getPackageName());
        WallpaperRequest request = new WallpaperRequest();
        request.setParams(params);
        Logger.info("loadWallpaper Params: " + params.toString());
        request.request(new ResponseCallback() {
            @Override
            public void onSuccess(final String response) {
                // A null response ends here without the timing event.
                if (null == response) {
                    return;
                }
                Log.i("bpset", response);
                final ResponseModel model = new ResponseModel();
                try {
                    JSONObject object = new JSONObject(response);
                    model.code = object.getInt("code");
                    model.msg = object.getString("msg");
                    model.result = object.getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Successful calls are timed only when slower than one second, e.g. 1500 ms is
                // logged and 800 ms is not; failures are always logged.
                long requestDuration = System.currentTimeMillis() - requestStartTime;
                if (requestDuration > 1000) {
                    EventTracker.logEvent("monitor", "api_time", "success", requestDuration);
                }
                if (model.code == 0) {
                    return_result[0] = model.result;
                }
            }

            @Override
            public void onFailure() {
                long requestDuration = System.currentTimeMillis() - requestStartTime;
                EventTracker.logEvent("monitor", "api_time", "fail", requestDuration);
            }
        });
        return return_result[0];
    }

    @Override
    <R> R getResult() {
        return null;
    }

    @Override
    public void processList(List<WallpaperModel> list) {
        // Works in place: the first loop marks entries with downloadFail and the second removes
        // them, so the caller's list keeps only entries whose files exist.
        if (null == list) {
            return;
        }
        if (list != null && list.size() > 0) {
            for (WallpaperModel wallpaper : list) {
                // An entry without a guide image URL is dropped, and types 1 and 3 also need
                // resPath because getWallpaperFile returns null without it.
                if (TextUtils.isEmpty(wallpaper.guidePath)) {
                    wallpaper.downloadFail = true;
                    continue;
                }

                // types 1 and 3 need a resource path
                if (wallpaper.wallpaperType == 1 || wallpaper.wallpaperType == 3) {
                    if (TextUtils.isEmpty(wallpaper.resPath)) {
                        wallpaper.downloadFail = true;
                        continue;
                    }
                }

                String guidePath = extractName(wallpaper.guidePath);
                Logger.debug("icon guide picture path = " + guidePath);

                // The local guide image path comes from extractName; the image is downloaded only
                // when no file is there yet.
                File iconFile = new File(guidePath);
                if (!iconFile.exists() && !TextUtils.isEmpty(wallpaper.guidePath)) {
                    ZipResourceDownloader.download(wallpaper.guidePath, iconFile, new DownloadListener() {
                        @Override
                        public void onStart(String url) {
                            Logger.debug("on start");
                        }

                        @Override
                        public void onProgress(long current, long total, int progress, String unit, String path) {
                            Logger.debug("progress: = " + (current / (double) total));
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onFailure() {
                            Logger.error("download fail");
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }

                // Existence is checked right after the download call, so an entry whose guide file
                // is not present at this point is marked failed.
                if (!iconFile.exists()) {
                    wallpaper.downloadFail = true;
                }

                // Null for entries of other types, such as type 2, so they are judged only by the
                // guide image.
                File resFile = getWallpaperFile(wallpaper);

                if (null != resFile) {
                    if (wallpaper.wallpaperType == 1) {
                        // Type 1 fetches resPath and type 3 fetches moviePath into the location
                        // from getWallpaperFile; an existing file means no download.
                        if (!resFile.exists() && !TextUtils.isEmpty(wallpaper.resPath)) {
                            downloadResource(wallpaper.wallpaperType, wallpaper.resPath, resFile.getAbsolutePath());
                        }
                    } else if (wallpaper.wallpaperType == 3) {
                        if (!resFile.exists() && !TextUtils.isEmpty(wallpaper.moviePath)) {
                            downloadResource(wallpaper.wallpaperType, wallpaper.moviePath, resFile.getAbsolutePath());
                        }
                    }

                    // For type 1 the checked file is lwp/lwp.xml, so an archive that was written
                    // but not unpacked still counts as failed.
                    if (!resFile.exists()) {
                        wallpaper.downloadFail = true;
                    }
                }
            }
        }

        // Removal goes through the Iterator, since removing from the list inside a for-each loop
        // throws ConcurrentModificationException.
        for (Iterator<WallpaperModel> iterator = list.iterator(); iterator.hasNext(); ) {
            WallpaperModel wallpaper = iterator.next();
            if (wallpaper.downloadFail) {
                iterator.remove();
            }
        }
    }

    @Override
    public boolean hasChanged(List<WallpaperModel> oldList, List<WallpaperModel> newList) {
        if (null == oldList || null == newList) {
            return true;
        }

        try {
            // type 2 entries are left out of the comparison
            for (Iterator<WallpaperModel> iterator = oldList.iterator(); iterator.hasNext(); ) {
                WallpaperModel wallpaper = iterator.next();
                if (wallpaper.wallpaperType == 2) {
                    iterator.remove();
                }
            }

            for (Iterator<WallpaperModel> iterator = newList.iterator(); iterator.hasNext(); ) {
                WallpaperModel wallpaper = iterator.next();
                if (wallpaper.wallpaperType == 2) {
                    iterator.remove();
                }
            }

            if (oldList == null || newList == null) {
                return true;
            }

            // A size difference alone counts as a change.
            if (newList.size() != oldList.size()) {
                return true;
            }

            // Entries are matched through contains and indexOf, so matching follows
            // WallpaperModel.equals; an old entry with no match in the new list is a change.
            for (WallpaperModel oldWallpaper : oldList) {
                if (newList.contains(oldWallpaper)) {
                    WallpaperModel newWallpaper = newList.get(newList.indexOf(oldWallpaper));
                    // For a matched entry, type 1 compares the extracted names of guidePath and
                    // resPath, type 3 those of guidePath and moviePath; a matched entry of any
                    // other type counts as unchanged.
                    if (newWallpaper.wallpaperType == 1) {
                        if (!extractName(newWallpaper.guidePath).equals(extractName(oldWallpaper.guidePath))
                                || !extractName(newWallpaper.resPath).equals(extractName(oldWallpaper.resPath))) {
                            return true;
                        }
                    } else if (newWallpaper.wallpaperType == 3) {
                        if (!extractName(newWallpaper.guidePath).equals(extractName(oldWallpaper.guidePath))
                                || !extractName(newWallpaper.moviePath).equals(extractName(oldWallpaper.moviePath))) {
                            return true;
                        }

                    }
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            // An exception during the comparison is printed and the method then reports no change.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String getAssetDir() {
        return "wallpapers" + File.separator;
    }

    @Override
    public String getCacheDirPath() {
        // Together with getFileName the cached list lives at
        // <cachePath>/wallpapers/local_data_json.txt, the file onAssetLoaded writes.
        return BpApplication.cachePath + File.separator + "wallpapers" + File.separator;
    }

    @Override
    public String getFileName() {
        return "local_data_json.txt";
    }

    @Override
    public String extractName(String url) {
        return WallpaperUtils.getImagePath(url);
    }

    @Override
    public void onAssetLoaded(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                List<WallpaperModel> list = parseList(json);

                if (list != null && list.size() > 0) {
                    AppUtils.writeStringToFile(json, getCacheDirPath() + getFileName());
                    for (WallpaperModel wallpaper : list) {
                        String guidePath = extractName(wallpaper.getGuidePath());
                        Logger.debug("icon guide picture path = " + guidePath);

                        File iconFile = new File(guidePath);
                        if (!iconFile.exists() && !TextUtils.isEmpty(wallpaper.getGuidePath())) {
                            // Assets are found under wallpapers/ by the file name taken from each
                            // URL.
                            String assetPath = getAssetDir() + AppUtils.getFileName(wallpaper.getGuidePath());
                            AppUtils.copyAsset(BpApplication.getContext(), assetPath, iconFile);
                        }

                        File resFile = getWallpaperFile(wallpaper);
                        if (null != resFile && !resFile.exists()) {
                            String assetPath = getAssetDir() + AppUtils.getFileName(wallpaper.resPath);

                            // Type 3 takes its asset name from moviePath; every other type from
                            // resPath.
                            if (wallpaper.wallpaperType == 3) {
                                assetPath = getAssetDir() + AppUtils.getFileName(wallpaper.moviePath);
                            }

                            InputStream stream = BpApplication.getContext().getAssets().open(assetPath);
                            saveWallpaperStream(wallpaper.wallpaperType, stream, resFile.getAbsolutePath());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 1 is keyed by a hash of resPath, type 3 by a hash of moviePath; both need a non-empty
     * resPath.
     */
    private File getWallpaperFile(WallpaperModel wallpaper) {
        // Returning null for an empty resPath makes both callers skip the resource; for type 1 the
        // returned file is the marker inside the unpacked folder, so exists() means unpacking
        // finished.
        if (null == wallpaper || TextUtils.isEmpty(wallpaper.resPath)) {
            return null;
        }

        String localPath = "";
        if (wallpaper.wallpaperType == 1) {
            // unpacked live wallpaper package
            localPath = BpApplication.cachePath + "/" + BpApplication.cache.hashKey(wallpaper.resPath);
            return new File(localPath + "/lwp/lwp.xml");
        } else if (wallpaper.wallpaperType == 3) {
            // video wallpaper directory, keyed like WallpaperDownloader's by the video's URL
            localPath = AppUtils.getVideoDataPath() + "/" + BpApplication.cache.hashKey(wallpaper.moviePath);
            if (TextUtils.isEmpty(localPath)) {
                return null;
            } else {
                return new File(localPath);
            }
        }

        return null;
    }

    private void saveWallpaperStream(int wallpaperType, InputStream stream, String path) {
        try {
            if (!TextUtils.isEmpty(path) && stream != null) {
                if (wallpaperType == 1) {
                    // path is <folder>/lwp/lwp.xml; the archive unpacks into <folder>
                    unzipWallpaper(new File(path).getParentFile().getParent(), stream);
                } else if (wallpaperType == 3) {
                    // For type 3 path is the video directory, and wallpaper.mp4 inside it is
                    // written only when absent; any exception is printed and swallowed.
                    String filePath = path + File.separator + "wallpaper.mp4";
                    Logger.debug("copy video to file!!!");
                    File file = new File(filePath);
                    if (!file.exists()) {
                        AppUtils.writeStreamToFile(stream, filePath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadResource(final int wallpaperType, String url, final String path) {
        // A null url or path does nothing.
        if (null == url || null == path) {
            return;
        }

        BpApplication.cache.download(url, new FileDownloader.DownloadCallback() {
            private int totalLength;
            private long startTime;

            @Override
            public void onLength(int length) {
                // onLength also starts the timer used by onLoaded and onError.
                totalLength = length;
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onProgress(int soFar) {
                if (totalLength != 0) {
                    // 100L makes the product long, so it cannot overflow int; e.g. 512000 of
                    // 2048000 bytes gives 25%. A length of 0 skips the log instead of dividing by
                    // zero.
                    Logger.info("Downloading progress -->" + (soFar * 100L / totalLength) + "% | ");
                }
            }

            @Override
            public void onCached(InputStream inputstream) {
                // A cached copy is saved the same way as a fresh download but without timing.
                saveWallpaperStream(wallpaperType, inputstream, path);
            }

            @Override
            public void onLoaded(InputStream inputstream) {
                saveWallpaperStream(wallpaperType, inputstream, path);
                long used_time = System.currentTimeMillis() - startTime;
                // Only downloads slower than three seconds are logged; errors are logged with
                // their duration whatever it is, while onFailed logs nothing.
                if (used_time > 3000) {
                    EventTracker.logEvent("monitor", "lwp_download_time", "success", used_time);
                }
            }

            @Override
            public void onFailed() {

            }

            @Override
            public void onError() {
                long used_time = System.currentTimeMillis() - startTime;
                EventTracker.logEvent("monitor", "lwp_download_time", "fail", used_time);
            }
        });
    }


    private void unzipWallpaper(String targetPath, InputStream stream) {
        try {
            // The archive is saved as wallpaper.lwp inside the target folder; one already there is
            // reused and the stream's bytes are not written.
            String filePath = targetPath + File.separator + "wallpaper.lwp";
            Logger.debug("zip to file!!!");

            File file = new File(filePath);
            if (!file.exists()) {
                AppUtils.writeStreamToFile(stream, filePath);
            }

            if (ZipUtils.unzip(filePath, targetPath + File.separator)) {
                Logger.info("zip file successly !!!");
            } else {
                // On a failed unzip the whole folder, archive included, is deleted, so the next
                // processList finds lwp/lwp.xml missing and downloads again.
                FileUtils.deleteRecursively(new File(targetPath));
                EventTracker.logEvent("monitor", "unzip_error", "", 0);
                Logger.error("zip file unzip error!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed here whether writing and unzipping succeeded or not.
            StreamCloser.close(stream);
        }
    }
}
