package com.bp.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Two-button question dialog: confirm and forbid go to the OnAlertDialogClickListener set at the
 * time of the tap.
 */
public class DialogHelper {
    private final Context context;
    private String msg;
    private AlertDialog dialog;
    private OnAlertDialogClickListener listener;

    public DialogHelper(Context context) {
        this.context = context;
    }

    public void setMsg(String msg) {
        this.msg = msg;
        if (dialog != null) {
            dialog.setMessage(msg);
        }
    }

    public void setListener(OnAlertDialogClickListener listener) {
        this.listener = listener;
    }

    public AlertDialog getDialog() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (listener != null) {
                                listener.onConfirmClick();
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (listener != null) {
                                listener.onForbidClick();
                            }
                        }
                    })
                    .create();
        }
        return dialog;
    }

    public interface OnAlertDialogClickListener {
        void onConfirmClick();

        void onForbidClick();
    }
}
