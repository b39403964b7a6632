package com.bp.launcher.fragment;

import com.bp.widget.DialogHelper;

/**
 * The answer to the mobile-data dialog: confirming downloads the changes the check found. The
 * dialog itself saves the answer for the next three hours.
 */
class DialogActionListener implements DialogHelper.OnAlertDialogClickListener {
    final ShowDialogTask task;

    DialogActionListener(ShowDialogTask task) {
        this.task = task;
    }

    @Override
    public void onConfirmClick() {
        task.task.applyUpdates(task.iconsChanged, task.wallpapersChanged);
    }

    @Override
    public void onForbidClick() {
    }
}
