/*
 * Shows the mobile-data dialog on the fragment's activity through AppUtils.showMobileDataDialog,
 * with a DialogActionListener built from itself, and stores the dialog in the fragment's dialog
 * field for later dismissal.
 */
package com.bp.launcher.fragment;

import com.bp.util.AppUtils;

class ShowDialogTask implements Runnable {
    final DialogCheckTask task;
    final boolean iconsChanged;
    final boolean wallpapersChanged;

    ShowDialogTask(DialogCheckTask task, boolean iconsChanged, boolean wallpapersChanged) {
        this.task = task;
        this.iconsChanged = iconsChanged;
        this.wallpapersChanged = wallpapersChanged;
    }

    @Override
    public void run() {
        task.fragment.dialog = AppUtils.showMobileDataDialog(task.fragment.activity,
                new DialogActionListener(this));
    }
}
