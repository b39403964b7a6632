/*
 * Makes one wallpaper file available on local storage and tells a listener when it is ready. The
 * constructor derives the save directory from the source type and a hash of the file name, then
 * sets status from what already exists on disk. If the file is absent, start() copies it from
 * bundled assets when present, otherwise downloads it through the app cache, on a background
 * executor. Both paths end in saveStream, which unzips a live wallpaper or copies a video and
 * marks it ready. While downloading start() replays the last progress, and when ready it reports
 * completion at once.
 */
package com.bp.activity;

import android.text.TextUtils;

import com.bp.BpApplication;
import com.bp.global.base.app.AppContextHolder;
import com.bp.clean.util.StreamCloser;
import com.bp.download.FileDownloader;
import com.bp.util.AppUtils;
import com.bp.util.EventTracker;
import com.bp.util.Executors;
import com.bp.util.FileUtils;
import com.bp.util.Logger;
import com.bp.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class WallpaperDownloader {
    // 0 = not available locally, 1 = downloading, 2 = ready
    public int status;
    public DownloadListener listener;
    public String fileName;
    public int wallpaperId;
    public String saveDir;
    public int progress;
    // 1 = zipped live wallpaper, 3 = video wallpaper
    private final int sourceType;
    /**
     * Total byte count from onLength; 0 until then, and progress callbacks are skipped while it is
     * 0.
     */
    int contentLength;

    public WallpaperDownloader(int id, String fileName, int sourceType) {
        this.sourceType = sourceType;
        this.wallpaperId = id;
        this.fileName = fileName;
        // saveDir must be set before checkLocalState, which builds paths from it; an unknown
        // sourceType yields null, so status stays 0.
        this.saveDir = resolveSaveDir();
        checkLocalState();
    }

    private void startNetworkDownload() {
        // Only the network path sets status 1; asset copies stay at 0 until saveStream finishes.
        status = 1;
        BpApplication.cache.load(fileName, new FileDownloader.DownloadCallback() {
            // Set in onLength, so the timings below measure from the moment the length is known.
            private long startTime;

            @Override
            public void onProgress(int progress) {
                if (listener != null) {
                    if (contentLength == 0) {
                        return;
                    }
                    // Progress is integer percent, e.g. 512 of 2048 gives 25; the multiply happens
                    // first, in long, so smaller values don't round to 0 and big files don't overflow.
                    WallpaperDownloader.this.progress = (int) (progress * 100L / contentLength);
                    Logger.debug("Downloading progress -->" + WallpaperDownloader.this.progress + "% | " + fileName);
                    listener.onProgress(WallpaperDownloader.this.progress);
                }
            }

            @Override
            public void onLoaded(InputStream inputStream) {
                saveStream(inputStream);
                long spend = System.currentTimeMillis() - startTime;
                // Only downloads slower than 3000 ms are reported as successes.
                if (spend > 3000) {
                    EventTracker.logEvent("monitor", "lwp_download_time", "success", spend);
                }
            }

            @Override
            public void onLength(int length) {
                contentLength = length;
                startTime = System.currentTimeMillis();
            }

            // Cache hits skip the timing event and go straight to saveStream.
            @Override
            public void onCached(InputStream inputStream) {
                saveStream(inputStream);
            }

            @Override
            public void onError() {
                // Failure is only logged here; status is reset by onFailed.
                long spend = System.currentTimeMillis() - startTime;
                EventTracker.logEvent("monitor", "lwp_download_time", "fail", spend);
            }

            @Override
            public void onFailed() {
                // Back to absent, so the next start() downloads again.
                status = 0;
            }
        });
    }

    private void unzipWallpaper(InputStream inputStream) {
        try {
            String zipPath = saveDir + File.separator + "wallpaper.lwp";
            Logger.info("zip to file!!!");
            // An archive left from an earlier attempt is reused rather than rewritten, and the
            // unzip runs again over it.
            if (!new File(zipPath).exists()) {
                AppUtils.writeStreamToFile(inputStream, zipPath);
            }
            boolean isSuccess = ZipUtils.unzip(zipPath, saveDir + File.separator);
            if (isSuccess) {
                status = 2;
                if (listener != null) {
                    listener.onFinished();
                }
            } else {
                // A failed unzip removes the whole directory, archive included, so the next
                // start() fetches a fresh copy.
                FileUtils.deleteRecursively(new File(saveDir));
                status = 0;
                EventTracker.logEvent("monitor", "unzip_error", "", 0);
                Logger.error("zip file unzip error!!!");
            }
        } catch (Exception e) {
            // An exception leaves status unchanged; the stream is closed either way.
            e.printStackTrace();
        } finally {
            StreamCloser.close(inputStream);
        }
    }

    protected void checkLocalState() {
        if (TextUtils.isEmpty(saveDir)) {
            return;
        }
        if (sourceType == 1) {
            // A live wallpaper counts as ready only when lwp/lwp.xml exists in the unzipped tree,
            // not when the archive alone is present.
            if (new File(saveDir + "/lwp/lwp.xml").exists()) {
                status = 2;
            } else {
                status = 0;
            }
        } else if (sourceType == 3) {
            if (new File(getTargetPath()).exists()) {
                status = 2;
            } else {
                status = 0;
            }
        }
    }

    protected void loadFromAssetsOrNetwork() {
        if (isInAssets()) {
            InputStream inputStream;
            try {
                inputStream = BpApplication.getContext().getAssets().open("wallpapers/" + AppUtils.getFileName(fileName));
                saveStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException opening the asset falls back to the network download.
                startNetworkDownload();
            }
        } else {
            startNetworkDownload();
        }
    }

    public void detachListener() {
        listener = null;
    }

    protected String resolveSaveDir() {
        if (sourceType == 1) {
            return BpApplication.cachePath + "/" + BpApplication.cache.hashKey(fileName);
        } else if (sourceType == 3) {
            return AppUtils.getVideoDataPath() + "/" + BpApplication.cache.hashKey(fileName);
        }
        return null;
    }

    /**
     * For type 1 this is the unzipped lwp directory with a trailing separator; any other type gets
     * the mp4 path.
     */
    public String getTargetPath() {
        if (sourceType == 1) {
            return saveDir + File.separator + "lwp" + File.separator;
        } else {
            return saveDir + File.separator + "wallpaper.mp4";
        }
    }

    protected boolean isInAssets() {
        if (!TextUtils.isEmpty(fileName)) {
            String name = AppUtils.getFileName(fileName);
            return AppUtils.hasAssetInDir(AppContextHolder.getContext(), "wallpapers", name);
        }
        return false;
    }

    protected void saveStream(InputStream inputStream) {
        if (sourceType == 1) {
            unzipWallpaper(inputStream);
        } else if (sourceType == 3) {
            String videoPath = getTargetPath();
            Logger.info("copy video to file!!!");
            boolean isSuccess = true;
            // An existing video file is taken as complete, so the stream is not read and status
            // becomes ready.
            if (!new File(videoPath).exists()) {
                isSuccess = AppUtils.writeStreamToFile(inputStream, videoPath);
            }
            if (isSuccess) {
                status = 2;
                if (listener != null) {
                    listener.onFinished();
                }
            } else {
                status = 0;
            }
        }
    }

    public void start() {
        switch (status) {
            case 0:
                // Runs off the calling thread; on the asset path saveStream and onFinished
                // therefore run on the executor thread.
                Executors.getBackgroundExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("Start Download -->" + fileName);
                        try {
                            loadFromAssetsOrNetwork();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case 1:
                if (listener != null) {
                    listener.onProgress(progress);
                }
                break;
            case 2:
                // The ready state reports 100 percent even if no progress was ever seen.
                progress = 100;
                if (listener != null) {
                    Logger.debug("Download Success-->" + fileName);
                    listener.onFinished();
                }
                break;
        }
    }

    public interface DownloadListener {
        void onFinished();

        void onProgress(int progress);
    }
}
