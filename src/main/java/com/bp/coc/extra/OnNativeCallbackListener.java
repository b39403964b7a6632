package com.bp.coc.extra;

/**
 * Receives the scene engine's callbacks: a scene finished loading from a resource folder, or an
 * apply finished.
 */
public interface OnNativeCallbackListener {
    void onReplaceEnd(String path);

    void onApplyFinished();
}
