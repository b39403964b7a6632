/*
 * Abstract base for themed screens: before super.onCreate it picks one of three themes from the
 * stored theme mode and tints the home activity's workspace and dock with the theme color. On
 * resume it compares the current mode with the one read at creation and restarts the activity when
 * they differ.
 */
package com.bp.launcher.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.bp.BpApplication;
import com.bp.display.DefaultLayout;
import com.bp.display.SettingsManager;
import com.bp.util.AppUtils;

import live.wallpaper.t910000536.R;

public abstract class ThemeActivity extends LauncherBaseActivity {
    private String themeMode;
    protected SettingsManager settings;

    /**
     * Scales each RGB channel by fraction, truncating, and keeps alpha; with 0.8 a red of 200
     * becomes 160, and Math.max stops a negative fraction from going below 0.
     */
    public int darkenColor(int color, double fraction) {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        red = Math.max((int) (red * fraction), 0);
        green = Math.max((int) (green * fraction), 0);
        blue = Math.max((int) (blue * fraction), 0);

        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Relaunches this same subclass in a cleared task with no transition animation, so the new
     * theme is applied from onCreate.
     */
    protected void restartActivity() {
        Intent intent = new Intent(this, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to come before super.onCreate to affect the views created there.
        settings = SettingsManager.getInstance();
        themeMode = settings.getThemeMode();
        // "0" selects light, "1" dark, and any other value black.
        if (settings.getThemeMode().equals("0")) {
            setTheme(R.style.NormalActivity_Light);
        } else if (settings.getThemeMode().equals("1")) {
            setTheme(R.style.NormalActivity_Dark);
        } else {
            setTheme(R.style.NormalActivity_Black);
        }

        if (AppUtils.isNotNull(BpApplication.getHomeActivity())) {
            DefaultLayout.setWorkspaceBackground(BpApplication.getHomeActivity(), settings.getThemeColor());

            // The dock uses the theme color darkened to 80 percent so it stands out against the
            // workspace.
            DefaultLayout.setDockBackground(BpApplication.getHomeActivity(), darkenColor(settings.getThemeColor(), 0.8));
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // themeMode holds the value read in onCreate, so a change made on another screen triggers
        // the restart on return.
        if (!settings.getThemeMode().equals(themeMode)) {
            restartActivity();
        }
    }
}
