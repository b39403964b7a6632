/*
 * Fetches one image over HTTP on a DownloadTask worker and decodes it into a Bitmap. The listener
 * is always called through the task's deliver step. It receives null when the reply is not 2xx,
 * when the connection throws, or when the data does not decode.
 */
package com.bp.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.bp.net.http.task.DownloadTask;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Downloads one bitmap from a URL. The listener gets it (null on failure) on the main thread when
 * called from there (see DownloadTask).
 */
public class ImageLoader {

    public interface ImageDownloadListener {
        void onImageDownload(Bitmap bitmap);
    }

    public static DownloadTask loadImage(Context context, final String url, final ImageDownloadListener listener) {
        final DownloadTask task = new DownloadTask();
        return task.start(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection connection = task.open(url);
                    // Integer division keeps only the status class: any code from 200 to 299 gives
                    // 2. Any other code skips decoding and leaves bitmap null.
                    if (connection.getResponseCode() / 100 == 2) {
                        InputStream in = connection.getInputStream();
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            // The stream and the connection are released even if decodeStream
                            // throws.
                            in.close();
                            connection.disconnect();
                        }
                    }
                } catch (Exception e) {
                    Log.w("ImageLoader", "image download failed: " + url + " " + e);
                }
                final Bitmap result = bitmap;
                task.deliver(new Runnable() {
                    @Override
                    public void run() {
                        // Listeners must accept null, because every failure path arrives here with
                        // result null.
                        listener.onImageDownload(result);
                    }
                });
            }
        });
    }
}
