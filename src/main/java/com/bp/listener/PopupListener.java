package com.bp.listener;

/**
 * Told when a popup window is shown and when it goes away.
 */
public interface PopupListener {
    void onPopShow();

    void onPopDismiss();
}
