/*
 * Sets up an activity's status bar: setupWindow makes it transparent and lets content draw beneath
 * it, setStatusBarLightMode switches the icons between dark and light, and setStatusBarColor
 * paints the bar a solid color. The light-mode call changes only its own flag, so it keeps the
 * layout flags that setupWindow set earlier.
 */
package com.bp.display;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar styling for full-screen pages.
 */
public class WindowStyleHelper {

    /**
     * Transparent status bar with the content laid out behind it.
     */
    public static void setupWindow(Activity activity) {
        Window window = activity.getWindow();
        // A translucent status bar keeps the color set below from taking effect, so this flag is
        // cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The new flags are OR-ed into the existing ones rather than replacing them, so a
        // light-status-bar flag that is already set survives.
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Light mode draws dark status bar icons, for light backgrounds.
     */
    public static void setStatusBarLightMode(Activity activity, boolean light) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // Clears only the light-icon bit and leaves the fullscreen and stable layout bits
            // untouched.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The color takes effect only while the window draws the system bar backgrounds, so the
        // flag is added here as well, in case setupWindow was never called.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
