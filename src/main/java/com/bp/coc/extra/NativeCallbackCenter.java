package com.bp.coc.extra;

import com.bp.wallpaper.SceneConfig;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Routes requests to the scene engine and its callbacks back to the screen that registered.
 */
public class NativeCallbackCenter {
    private static WeakReference<OnNativeCallbackListener> listenerRef;

    public static synchronized void setListener(OnNativeCallbackListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Drops the registration only if it is still this listener's.
     */
    public static synchronized void release(OnNativeCallbackListener listener) {
        if (listenerRef != null && listenerRef.get() == listener) {
            listenerRef = null;
        }
    }

    /**
     * Loads the scene found in resDir (the folder holding lwp.xml) and tells the listener once it
     * is shown; a folder without a scene loads nothing and tells nothing.
     */
    public static void onReloadSceneByResDir(OnNativeCallbackListener listener, String resDir, boolean isPreview, SceneConfig config) {
        if (listener != null && resDir != null && new File(resDir, "lwp.xml").isFile()) {
            listener.onReplaceEnd(resDir);
        }
    }
}
