package com.bp.net.download.client;

/**
 * Reports one file download; called on the download's thread.
 */
public interface DownloadListener {

    void onStart(String url);

    /**
     * @param progress percent done (0..100), or -1 while the size is unknown
     * @param unit     the unit of current and total ("B")
     * @param path     the file being written
     */
    void onProgress(long current, long total, int progress, String unit, String path);

    void onComplete();

    void onFailure();

    void onCancel();
}
