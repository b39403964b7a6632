/*
 * Downloads a URL into a file and hands the caller an InputStream over it through
 * DownloadCallback, keeping results in a DiskLruCache when one could be opened. One shared
 * instance is created by getInstance, which runs init once. init either opens the cache under
 * getDiskCacheDir or, if that fails, leaves diskCache null and sets tempDir so later downloads go
 * to plain files. load, downloadAsync and download all look up the hashKey of the URL first. On a
 * miss, downloadToStream streams the body into a cache editor or temp file, and the finished file
 * is reopened for the callback.
 */
package com.bp.download;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bp.util.AppUtils;
import com.bp.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Object to download file from network and cache downloaded result on disk
 */
public class FileDownloader {

    /**
     * Shared instance, set once by getInstance; later calls get it whatever arguments they pass.
     */
    private static FileDownloader instance;

    /**
     * Null when DiskLruCache.open failed or init has not run; each download path checks it to
     * choose between the cache and a temp file.
     */
    private DiskLruCache diskCache = null;

    private File cacheDir;
    /**
     * Assigned only in init's failure branch, the one case where downloads are written here
     * instead of into the cache.
     */
    private File tempDir;

    /**
     * Turns digest bytes into lowercase hex, two characters per byte. Masking with 0xFF makes byte
     * -1 give "ff" rather than a negative value, and a one-digit result such as "a" for 0x0A is
     * padded to "0a". A 16-byte MD5 digest therefore always yields 32 characters.
     */
    private String toHex(byte[] digest) {
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            String hex = Integer.toHexString(0xFF & digest[i]);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Copies the HTTP response body of url into stream in 8 KB chunks, reporting the
     * Content-Length through onLength and the running byte count through onProgress. Returns true
     * only when the body was read to its end; on an IOException it calls onError and returns
     * false. The finally block closes the buffered wrapper and with it the caller's stream, so
     * callers must not write to that stream afterwards.
     */
    private boolean downloadToStream(String url, OutputStream stream, DownloadCallback callback) {
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        int current = 0;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            // Asking for an uncompressed body keeps the reported length comparable with the bytes
            // counted below.
            urlConnection.setRequestProperty("Accept-Encoding", "identity");
            in = new BufferedInputStream(urlConnection.getInputStream(), 8192);
            byte[] bytes = new byte[8192];
            out = new BufferedOutputStream(stream, 8192);
            if (callback != null) {
                try {
                    // getContentLength gives -1 when the server sends no length. An exception
                    // thrown by the callback here is only printed, so the transfer still goes on.
                    callback.onLength(urlConnection.getContentLength());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for (; ; ) {
                int read = in.read(bytes);
                if (read == -1) {
                    break;
                }
                out.write(bytes, 0, read);
                // Flushing after each chunk puts the bytes in the destination before onProgress
                // reports them.
                out.flush();
                if (current < Integer.MAX_VALUE) {
                    current += read;
                }
                if (callback != null) {
                    callback.onProgress(current);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError();
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Lazily builds the singleton under the class lock. Context and name only matter on the first
     * call, which picks the cache directory.
     */
    public static synchronized FileDownloader getInstance(Context context, String name) {
        if (instance == null) {
            instance = new FileDownloader();
            instance.init(context, name);
        }

        return instance;
    }

    /**
     * Receives the results of one request. onError comes from a failed transfer and is followed by
     * onFailed from the download method. onLoaded carries a fresh download, or a cache hit seen by
     * download or downloadAsync, while onCached carries a hit found by load.
     */
    public interface DownloadCallback {

        void onLength(int max);

        void onProgress(int soFar);

        void onLoaded(InputStream stream);

        void onCached(InputStream stream);

        void onError();

        void onFailed();
    }

    /**
     * Checks the cache on the caller's thread; on a hit with a callback, it calls onLoaded there
     * and returns. Otherwise it starts a new thread that downloads and reports from that thread.
     * With a null callback nothing is downloaded: the editor is aborted, or the temp file is only
     * created.
     */
    public void downloadAsync(final String url, final DownloadCallback callback) {
        Logger.debug("download = " + url);
        if (diskCache != null) {
            try {
                DiskLruCache.Value cache = diskCache.get(hashKey(url));
                if (cache == null) {
                    // nothing to do
                } else {
                    if (callback != null) {
                        // return cache file
                        InputStream stream = new FileInputStream(cache.getFile(0));
                        if (stream != null) {
                            callback.onLoaded(stream);
                        }
                        return;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        new Thread(new Runnable() {
            public void run() {
                try {
                    String key = hashKey(url);
                    // Without a cache the body goes to tempDir under the same key, overwriting any
                    // earlier download with that key.
                    if (diskCache == null) {
                        File temp = new File(tempDir, key);
                        if (!temp.getParentFile().exists()) {
                            temp.getParentFile().mkdirs();
                        }
                        FileOutputStream out = new FileOutputStream(temp);
                        if (callback != null) {
                            if (downloadToStream(url, out, callback)) {
                                callback.onLoaded(new FileInputStream(temp));
                            } else {
                                callback.onFailed();
                            }
                        }
                        return;
                    }

                    // edit returns null while another edit of this key is in progress. Then
                    // nothing is downloaded here, and only the lookup below can report a result.
                    DiskLruCache.Editor edit =
                            diskCache.edit(key);
                    if (edit != null) {
                        OutputStream outputStream = new FileOutputStream(edit.getFile(0));
                        if (callback != null) {
                            // Commit publishes the written file as the entry, and abort discards
                            // it. After a failure the lookup below finds nothing for a new key, so
                            // only onFailed is reported.
                            if (downloadToStream(url, outputStream, callback)) {
                                Logger.debug(" down load true");
                                edit.commit();
                            } else {
                                callback.onFailed();
                                edit.abort();
                            }
                        } else {
                            edit.abort();
                        }
                    }
                    // Flush writes the journal, then the entry is looked up again so the callback
                    // reads the committed file rather than the editor's file.
                    diskCache.flush();
                    DiskLruCache.Value cache = diskCache.get(key);
                    if (cache != null) {
                        if (callback != null) {
                            InputStream stream = new FileInputStream(cache.getFile(0));
                            if (stream != null) {
                                callback.onLoaded(stream);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same steps as downloadAsync, but the transfer runs on the calling thread and blocks it until
     * done, so on Android it must be called off the main thread.
     */
    public void download(final String url, final DownloadCallback callback) {
        Logger.debug("download = " + url);
        if (diskCache != null) {
            try {
                DiskLruCache.Value cache = diskCache.get(hashKey(url));
                if (cache == null) {
                    // nothing to do
                } else {
                    if (callback != null) {
                        // return cache file
                        InputStream stream = new FileInputStream(cache.getFile(0));
                        if (stream != null) {
                            callback.onLoaded(stream);
                        }
                        return;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            String key = hashKey(url);
            if (diskCache == null) {
                File temp = new File(tempDir, key);
                if (!temp.getParentFile().exists()) {
                    temp.getParentFile().mkdirs();
                }
                FileOutputStream out = new FileOutputStream(temp);
                if (callback != null) {
                    if (downloadToStream(url, out, callback)) {
                        callback.onLoaded(new FileInputStream(temp));
                    } else {
                        callback.onFailed();
                    }
                }
                return;
            }

            DiskLruCache.Editor edit =
                    diskCache.edit(key);
            if (edit != null) {
                OutputStream outputStream = new FileOutputStream(edit.getFile(0));
                if (callback != null) {
                    if (downloadToStream(url, outputStream, callback)) {
                        Logger.debug(" down load true");
                        edit.commit();
                    } else {
                        callback.onFailed();
                        edit.abort();
                    }
                } else {
                    edit.abort();
                }
            }
            diskCache.flush();
            DiskLruCache.Value cache = diskCache.get(key);
            if (cache != null) {
                if (callback != null) {
                    InputStream stream = new FileInputStream(cache.getFile(0));
                    if (stream != null) {
                        callback.onLoaded(stream);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        // The external cache directory is used when storage is mounted or built in and that
        // directory exists. Otherwise the internal cache is used, with the files directory as a
        // fallback if reading the cache path throws. For uniqueName "img" the result is the chosen
        // path plus "/img".
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            if (context.getExternalCacheDir() == null) {
                try {
                    cachePath = context.getCacheDir().getPath();
                } catch (Exception e) {
                    e.printStackTrace();
                    cachePath = context.getFilesDir().getPath();
                }
            } else {
                cachePath = context.getExternalCacheDir().getPath();
            }
        } else {
            cachePath = context.getCacheDir().getPath();
        }

        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * Builds the cache key from AppUtils.getFileName of the URI, hashed with MD5 into 32 hex
     * characters; if MD5 is unavailable, the decimal String.hashCode is used instead. URIs for
     * which getFileName returns the same value share one key.
     */
    public String hashKey(String uri) {
        String cacheKey = AppUtils.getFileName(uri);
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(cacheKey.getBytes());
            cacheKey = toHex(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(cacheKey.hashCode());
        }
        return cacheKey;
    }

    public void init(Context context, String uniqueName) {
        try {
            cacheDir = getDiskCacheDir(context, uniqueName);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // Opens the cache with the app version code as its version, one file per entry and a
            // limit of 104857600 bytes (100 × 1024 × 1024).
            diskCache = DiskLruCache.open(cacheDir, AppUtils.getVersionCode(context), 1, 104857600L);  // 100M
        } catch (IOException e) {
            // On failure diskCache stays null and downloads fall back to this temp directory.
            tempDir = new File(context.getCacheDir(), "temp");
            e.printStackTrace();
        }
    }

    /**
     * Cache-first entry point: a hit with a callback is delivered through onCached on the caller's
     * thread. A miss, a missing cache, a null callback or an IOException during the lookup all go
     * to downloadAsync.
     */
    public void load(final String url, final DownloadCallback callback) {
        if (diskCache == null) {
            downloadAsync(url, callback);
        } else {
            try {
                DiskLruCache.Value cache = diskCache.get(hashKey(url));
                if (cache == null) {
                    downloadAsync(url, callback);
                } else {
                    if (callback != null) {
                        // return cache file
                        InputStream stream = new FileInputStream(cache.getFile(0));
                        if (stream != null) {
                            callback.onCached(stream);
                        } else {
                            diskCache.remove(hashKey(url));
                            downloadAsync(url, callback);
                        }
                    } else {
                        downloadAsync(url, callback);
                    }
                }
            } catch (IOException e) {
                downloadAsync(url, callback);
                e.printStackTrace();
            }
        }
    }

}
