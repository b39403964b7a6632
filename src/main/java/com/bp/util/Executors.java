package com.bp.util;

import java.util.concurrent.ExecutorService;

/**
 * The one background pool shared by the app.
 */
public class Executors {
    private static final ExecutorService BACKGROUND = java.util.concurrent.Executors.newCachedThreadPool();

    public static ExecutorService getBackgroundExecutor() {
        return BACKGROUND;
    }
}
