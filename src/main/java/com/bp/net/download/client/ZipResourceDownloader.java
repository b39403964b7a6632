/*
 * Streams a URL into a ".part" file beside the target and renames it to the target only after the
 * whole body has been read, so a failed or cancelled download leaves nothing under the real name.
 * Each run reports onStart, then progress for each chunk, and ends with onComplete, onCancel or
 * onFailure.
 */
package com.bp.net.download.client;

import android.util.Log;

import com.bp.net.http.task.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads a URL into a file (a resource zip, an image). The file appears only once complete.
 * The listener is called on the download's thread: a worker thread when started from the main
 * thread, else the caller's (see DownloadTask).
 */
public class ZipResourceDownloader {

    public static DownloadTask download(final String url, final File file, final DownloadListener listener) {
        final DownloadTask task = new DownloadTask();
        return task.start(new Runnable() {
            @Override
            public void run() {
                listener.onStart(url);
                File part = new File(file.getPath() + ".part");
                try {
                    HttpURLConnection connection = task.open(url);
                    int status = connection.getResponseCode();
                    // Only 2xx answers are written; a redirect or error status goes to the catch
                    // block as a failure.
                    if (status < 200 || status >= 300) {
                        throw new IOException("HTTP " + status);
                    }
                    // getContentLength returns -1 when the server sends no length, and that makes
                    // progress -1 below.
                    long total = connection.getContentLength();
                    File dir = file.getAbsoluteFile().getParentFile();
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(part);
                    try {
                        byte[] buffer = new byte[8192];
                        long current = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            // Checked after each read, so a chunk read just after cancel arrives
                            // is dropped and not written.
                            if (task.isCancelled()) {
                                break;
                            }
                            out.write(buffer, 0, n);
                            current += n;
                            // For example, 4096 of 8192 bytes gives 50; the multiplication is done
                            // in long, so large files do not overflow int.
                            int progress = total > 0 ? (int) (current * 100 / total) : -1;
                            listener.onProgress(current, total, progress, "B", file.getPath());
                        }
                    } finally {
                        out.close();
                        in.close();
                        connection.disconnect();
                    }
                    // A cancel only stops the loop, so it is checked again here to delete the
                    // partial file instead of renaming it.
                    if (task.isCancelled()) {
                        part.delete();
                        listener.onCancel();
                        return;
                    }
                    // An existing target is deleted first, so the rename does not depend on
                    // replacing a file.
                    if (file.exists()) {
                        file.delete();
                    }
                    if (!part.renameTo(file)) {
                        throw new IOException("cannot write " + file);
                    }
                    listener.onComplete();
                } catch (Exception e) {
                    part.delete();
                    // cancel disconnects the connection, which can show up here as an IOException;
                    // it is still reported as a cancel.
                    if (task.isCancelled()) {
                        listener.onCancel();
                    } else {
                        Log.w("ZipResourceDownloader", "download failed: " + url + " " + e);
                        listener.onFailure();
                    }
                }
            }
        });
    }
}
