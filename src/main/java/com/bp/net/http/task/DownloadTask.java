package com.bp.net.http.task;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * One network job (a request, an upload or a download). Started from the main thread it runs on
 * a worker thread and its answers are posted back to the main thread; started from any other
 * thread it runs in place and answers there, so worker code gets the result before the call
 * returns. cancel(true) drops the connection and any answer not yet given.
 */
public class DownloadTask {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
    private static final int TIMEOUT_MS = 15000;

    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    private boolean async;
    private Handler mainHandler;
    private Future<?> future;

    public DownloadTask start(Runnable job) {
        if (Looper.getMainLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
            async = true;
            mainHandler = new Handler(Looper.getMainLooper());
            future = WORKERS.submit(job);
        } else {
            job.run();
        }
        return this;
    }

    /**
     * Gives an answer on the thread the task was started from (the main thread when started there).
     */
    public void deliver(final Runnable answer) {
        if (cancelled) {
            return;
        }
        if (!async) {
            answer.run();
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    answer.run();
                }
            }
        });
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }
        return true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public HttpURLConnection open(String url) throws IOException {
        if (cancelled) {
            throw new IOException("cancelled");
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(TIMEOUT_MS);
        c.setReadTimeout(TIMEOUT_MS);
        connection = c;
        return c;
    }

    /**
     * The body of a 2xx answer as text; any other status is an IOException.
     */
    public static String readBody(HttpURLConnection c) throws IOException {
        int status = c.getResponseCode();
        if (status < 200 || status >= 300) {
            throw new IOException("HTTP " + status + " for " + c.getURL());
        }
        InputStream in = c.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
            c.disconnect();
        }
    }
}
