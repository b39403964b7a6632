/*
 * Static helpers for window layout and RAM figures. setImmersive changes the window flags and the
 * status bar. The two memory getters share readMemoryInfo, which turns any failure into null and
 * so into a result of 0.
 */
package com.bp.display;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ImmersiveUtils {

    /**
     * Draws the activity under a transparent status bar.
     */
    public static void setImmersive(Activity activity) {
        Window window = activity.getWindow();
        // From Lollipop on, the status bar can take a color: translucency is cleared, the window
        // draws the bar background itself in transparent, and the layout flags let content extend
        // under the bar. Older versions fall back to the translucent flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Available RAM in bytes, 0 if it cannot be read.
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo info = readMemoryInfo(context);
        return info == null ? 0 : info.availMem;
    }

    /**
     * Total RAM in bytes, 0 if it cannot be read.
     */
    public static long getTotalMemory(Context context) {
        ActivityManager.MemoryInfo info = readMemoryInfo(context);
        return info == null ? 0 : info.totalMem;
    }

    private static ActivityManager.MemoryInfo readMemoryInfo(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
