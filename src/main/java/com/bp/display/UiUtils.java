/*
 * Static helpers for the launcher UI. They cover unit conversion from the system display metrics,
 * screen and system-bar measurements, fade and press animations, toasts and haptics, activity
 * launches, intent URI round trips, and a cache of icon PNG files under the app's files directory
 * in an "icons" folder. saveIcon writes files by name, and getIconFilePath, loadIconDrawable and
 * loadCachedIcon read them back under the same name. The only shared mutable state is the
 * per-orientation real-size cache behind getFullScreenHeight.
 */
package com.bp.display;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import com.bp.BpApplication;
import com.bp.global.base.app.AppContextHolder;
import com.bp.core.config.AppConfig;
import com.bp.launcher.activity.HomeActivity;
import com.bp.launcher.model.App;
import com.bp.launcher.widget.AppItemView;

import java.io.File;
import java.io.FileOutputStream;

import live.wallpaper.t910000536.R;

public class UiUtils {

    /**
     * Uses the system scaledDensity, which includes the user's font scale, and rounds up. For
     * example, 14sp at a scaledDensity of 2.75 gives 38.5, which becomes 39.
     */
    public static int spToPx(float sp) {
        final Resources resources = Resources.getSystem();
        final DisplayMetrics metrics = resources.getDisplayMetrics();

        return (int) Math.ceil(sp * metrics.scaledDensity);
    }


    /**
     * The holder context is used here, so NEW_TASK is added before starting. A null intent is
     * ignored, and a launch failure such as no matching activity is printed instead of thrown.
     */
    public static void startActivitySafely(Intent intent) {
        try {
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContextHolder.getContext().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to the home activity registered on the application. Nothing happens when context
     * is null or no home activity is registered; context is only null-checked and then passed on.
     */
    public static void showAppMenu(Context context, App app, View view) {
        if (context == null) {
            return;
        }

        HomeActivity activity = BpApplication.getHomeActivity();
        if (activity != null) {
            activity.showAppMenu(context, app, view);
        }

    }

    /**
     * Both toast helpers build the toast from the application context, and a null context shows
     * nothing.
     */
    public static void showToastResId(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), context.getApplicationContext().getResources().getString(resId), Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, String text) {
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the system uninstall screen through ACTION_DELETE with a "package:" URI, started from
     * the given context; any exception is printed.
     */
    public static void uninstallPackage(Context context, String packageName) {
        try {
            Uri packageUri = Uri.parse("package:" + packageName);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
            context.startActivity(uninstallIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a vibrator service it falls back to the view's long-press haptic feedback. On O and
     * later it plays a 50 ms one-shot at amplitude 80 of 255; older releases only take a duration.
     */
    public static void vibrate(View view) {
        Vibrator vibrator = (Vibrator) view.getContext().getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator == null) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(50, 80));
        } else {
            vibrator.vibrate(50);
        }
    }

    /**
     * Visibility becomes VISIBLE when the animation starts, so the view is drawn while alpha
     * rises. The fade starts from the current alpha, so callers set alpha to 0 first for a full
     * fade. A null array or null entries are skipped.
     */
    public static void fadeIn(long time, final View... views) {
        if (views == null) return;
        for (final View v : views) {
            if (v == null) continue;
            v.animate().alpha(1f)
                    .setDuration(time)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .withStartAction(new Runnable() {
                        @Override
                        public void run() {
                            v.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    /**
     * Like spToPx but uses density, so the font scale is ignored. For example, 10dp at density
     * 2.625 gives 26.25, which becomes 27.
     */
    public static int dpToPx(float dp) {
        final Resources resources = Resources.getSystem();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) Math.ceil(dp * metrics.density);
    }

    /**
     * Min is applied last, so when min exceeds max the result is min. For example, clamp(5, 10, 0)
     * gives max(10, min(0, 5)) = 10.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Shrinks the view to 85% over delay ms, scales it back over delay ms after delay, and runs
     * callback after another delay. With an animation speed of 50, delay is 200 and callback runs
     * about 400 ms after the call. new Handler() binds to the calling thread's Looper, so call
     * this on a thread that has one.
     */
    public static void animatePress(final View view, final Runnable callback) {
        final int delay = AppConfig.getSettings().getOverallAnimationSpeed() * 4;
        view.animate().scaleX(0.85f).scaleY(0.85f)
                .setDuration(delay)
                .setInterpolator(new AccelerateDecelerateInterpolator());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f)
                        .setDuration(delay)
                        .setInterpolator(new AccelerateDecelerateInterpolator());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.run();
                    }
                }, delay);
            }
        }, delay);
    }

    /**
     * A BitmapDrawable with a bitmap returns that same bitmap object. Any other drawable is
     * rendered into a new ARGB_8888 bitmap of its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            if (((BitmapDrawable) drawable).getBitmap() != null) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables with no intrinsic size, such as colors, get a 1x1 bitmap so createBitmap never
        // receives zero; the drawable fills the bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // The new bounds stay on the drawable after this method returns.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        return bitmap;

    }

    /**
     * Returns an ActivityOptions bundle for the launch animation that starts from the view, or
     * null for a null view.
     */
    public static Bundle getTransitionBundle(View view) {
        if (view == null) return null;

        ActivityOptions options = null;


        // On M and later, an AppItemView reveals from its drawn icon: the icon size sets the
        // width, while the height stays the measured view height. Earlier releases use scale-up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int left = 0;
            int top = 0;
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();

            if (view instanceof AppItemView) {
                AppItemView itemView = (AppItemView) view;
                float iconSize = itemView.getIconSize();
                width = (int) iconSize;
                // The icon offsets are relative to the view. For example, a 48-pixel icon drawn at
                // left 20 gives a reveal rectangle starting at (20, top) that is 48 wide and as
                // high as the whole measured view.
                left = (int) itemView.getDrawIconLeft();

                top = (int) itemView.getDrawIconTop();
            }

            options = ActivityOptions.makeClipRevealAnimation(view, left, top, width, height);
        } else {
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            options = ActivityOptions.makeScaleUpAnimation(view, 0, 0, width, height);

        }

        if (options != null) {
            return options.toBundle();
        }

        return null;
    }

    /**
     * When the cached file exists, its decoded bitmap is wrapped even if decoding yields null.
     * Unlike loadCachedIcon, this method does not check the decode result.
     */
    public static Drawable loadIconDrawable(Context context, String pkgName) {
        try {
            String filePath = getIconFilePath(context, pkgName);
            if (!TextUtils.isEmpty(filePath)) {
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                return new BitmapDrawable(context.getResources(), bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the absolute path of filesDir/icons/fileName.png only if that file exists, otherwise
     * null.
     */
    public static String getIconFilePath(Context context, String fileName) {
        File iconDir = new File(context.getFilesDir() + "/icons/");
        File iconFile = new File(iconDir, fileName + ".png");
        try {
            if (iconFile.exists()) {
                return iconFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns heightPixels from the resource display metrics, or 0 for a null context or any
     * failure.
     */
    public static int getScreenHeightPx(Context context) {
        if (context == null) {
            return 0;
        }

        try {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            return displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Display.getSize reports the area available to the app, which can leave out system bar space.
     * getRealHeightCached uses getRealSize for the full panel.
     */
    public static int getRealDisplayHeight() {

        WindowManager wm = (WindowManager) AppContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size.y;
    }

    public static Drawable loadCachedIcon(Context context, String name) {

        // Returns null when the file is missing or cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/icons/" + name + ".png");/*load from cache*/
        if (bitmap != null) {
            return new BitmapDrawable(context.getResources(), bitmap);
        } else {
            return null;
        }
    }

    /**
     * A null intent gives an empty string. parseIntentUri reverses this with the same flags value
     * 0.
     */
    public static String intentToUri(Intent intent) {
        if (intent == null) {
            return "";
        }
        return intent.toUri(0);
    }

    /**
     * Returns null when the class name is empty or type is 1. Otherwise it returns an explicit
     * MAIN intent, and setFlags replaces any existing flags with NEW_TASK alone.
     */
    public static Intent buildLaunchIntent(App app) {
        if (TextUtils.isEmpty(app.getClassName()) || app.type == 1) {
            return null;
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(app.getPackageName(), app.getClassName());
        return intent;
    }

    /**
     * Returns null when the string cannot be parsed; the error is printed.
     */
    public static Intent parseIntentUri(String uri) {
        try {
            return Intent.parseUri(uri, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * getIdentifier returns 0 for an unknown framework dimen name, and that case yields 0.
     */
    private static int getSystemDimen(Resources resources, String key) {
        final int resourceId = resources.getIdentifier(key, "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Only whether the framework defines config_showNavigationBar decides here; the boolean's
     * value is not read.
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The screen counts as tall when the long side divided by the short side is at least 1.97,
     * using the real size including system bars. For example, 1080x2340 gives 2.17 (tall) and
     * 1080x1920 gives 1.78 (not tall). Before Lollipop the result is always false.
     */
    public static boolean isTallScreen(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        int width = size.x;
        int height = size.y;

        float whRatio;
        if (width < height) {
            whRatio = (float) height / width;
        } else {
            whRatio = (float) width / height;
        }

        return whRatio >= 1.97f;
    }

    /**
     * Tall screens use the cached real height; other screens use the resource metrics height.
     */
    public static int getFullScreenHeight(Context context) {
        if (isTallScreen(context)) {
            return getRealHeightCached(context);
        }

        return getScreenHeightPx(context);
    }

    /**
     * Index 0 holds portrait and index 1 any other orientation. Entries are filled once and never
     * cleared, so the first reading for each orientation is reused for the life of the process.
     */
    private static Point[] cachedRealSizes = new Point[2];

    private static int getRealHeightCached(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        int index = 0;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            index = 0;
        } else {
            index = 1;
        }
        if (cachedRealSizes[index] == null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getRealSize(size);
            cachedRealSizes[index] = size;
        }
        return cachedRealSizes[index] != null ? cachedRealSizes[index].y : getRealHeightCached(context);
    }

    public static int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        }

        try {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            return displayMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Reads the framework status_bar_height dimen through the holder context, or 0 when it is
     * undefined.
     */
    public static int getStatusBarHeight() {
        return getSystemDimen(AppContextHolder.getContext().getResources(), "status_bar_height");
    }

    /**
     * If buildLaunchIntent returns null (empty class name or type 1), the getComponent call throws
     * and the catch shows the app-uninstalled toast. That catch also covers any other failure.
     */
    public static void openAppSettings(App app) {
        try {
            ComponentName component = buildLaunchIntent(app).getComponent();
            if (component != null) {
                Intent detailsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + component.getPackageName()));
                startActivitySafely(detailsIntent);
            }
        } catch (Exception e) {
            showToastResId(AppContextHolder.getContext(), R.string.toast_app_uninstalled);
        }
    }

    /**
     * Ends with GONE, which removes the views from layout. fadeOutInvisible below ends with
     * INVISIBLE, which keeps their space.
     */
    public static void fadeOut(long time, final View... views) {
        if (views == null) return;
        for (final View v : views) {
            if (v == null) continue;
            v.animate().alpha(0f)
                    .setDuration(time)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            v.setVisibility(View.GONE);
                        }
                    });
        }
    }

    public static void fadeOutInvisible(long time, final View... views) {
        if (views == null) return;
        for (final View v : views) {
            if (v == null) continue;
            v.animate().alpha(0f)
                    .setDuration(time)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            v.setVisibility(View.INVISIBLE);
                        }
                    });
        }
    }


    /**
     * Any gap between the real metrics and the app metrics counts as a navigation bar. For
     * example, a real size of 1080x2340 against 1080x2214 returns true.
     */
    public static boolean hasNavigationBar(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        display.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    public static void saveIcon(Context context, Bitmap bitmap, String name) {
        File iconDir = new File(context.getFilesDir() + "/icons/");
        if (!iconDir.exists()) {
            // mkdir creates only the icons folder itself, inside the existing files directory.
            iconDir.mkdir();
        }

        File iconFile = new File(iconDir, name + ".png");
        try {
            iconFile.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(iconFile);
            try {
                // Writes PNG at quality 100, replacing any existing file of that name. The stream
                // is closed in finally even if compress throws, and errors are printed.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            } finally {
                fileOutputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
