/*
 * Base activity that launcher screens extend for opening and closing screens, status bar styling,
 * toasts and one reusable indeterminate loading dialog. showLoading creates the dialog lazily on
 * the UI thread, setLoadingText updates it, hideLoading hides it and onDestroy dismisses it.
 * loadingText keeps the last message between these calls, so showLoading() with no argument
 * repeats it.
 */
package com.bp.launcher.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * Base of the launcher screens: opening and leaving screens, status bar colour, a loading dialog
 * and toasts.
 */
public class LauncherBaseActivity extends AppCompatActivity {
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
     * posts them.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    private ProgressDialog loadingDialog;
    /**
     * Last message given to showLoading or setLoadingText; null until one of them is called.
     */
    private String loadingText;

    public Context getContext() {
        return this;
    }

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Closes the screen with a slide-out transition.
     */
    public void finishPage() {
        finish();
        // Called after finish: the opening screen gets no enter animation, and the closing screen
        // slides out to the right.
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    /**
     * Colours the status bar with the colour resource; lightStatusBar asks for dark icons.
     */
    public void setStatusBar(int colorRes, boolean lightStatusBar) {
        Window window = getWindow();
        // Translucent status must be cleared and the window must draw bar backgrounds, otherwise
        // setStatusBarColor has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, colorRes));
        // The light-status-bar flag exists from API 23; on older versions only the colour changes.
        // Only this bit is edited, so the other visibility flags are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (lightStatusBar) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    public void showLoading() {
        showLoading(loadingText);
    }

    public void showLoading(final String text) {
        loadingText = text;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity's window can no longer take a dialog, so nothing is shown.
                if (isFinishing()) {
                    return;
                }
                // One dialog per activity, reused by later calls; hideLoading dismisses it but
                // keeps the instance.
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog(LauncherBaseActivity.this);
                    loadingDialog.setIndeterminate(true);
                    loadingDialog.setCanceledOnTouchOutside(false);
                }
                loadingDialog.setMessage(text);
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    public void setLoadingText(final String text) {
        loadingText = text;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Before the first showLoading there is no dialog yet; the stored text is then
                // used when showLoading() is called.
                if (loadingDialog != null) {
                    loadingDialog.setMessage(text);
                }
            }
        });
    }

    public void showToast(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog does not outlive the activity's window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
