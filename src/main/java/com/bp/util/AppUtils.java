/*
 * Static helpers that load bitmaps through Glide, write strings, streams, assets and serialized
 * objects to files, and read text back. They also build intents for in-app pages, notification
 * clicks, store pages and the default-home chooser, and query processes, tasks, the default
 * launcher, the network and storage. The class has no fields; anything kept between calls goes
 * into preferences through CachePreferences, under keys such as "aid", "googleId",
 * "can_load_mobie" and "net_last_check_time". Several methods read an application-wide context
 * from BpApplication or AppContextHolder instead of their argument, so those must be ready first.
 * loadBitmapSized and the file writers run on the caller's thread, loadBitmapAsync and
 * copyAssetInBackground start their own threads, and setWebViewDataSuffix must run before a
 * process first uses WebView.
 */
package com.bp.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bp.BpApplication;
import com.bp.activity.ActMainActivity;
import com.bp.ads.AdConfig;
import com.bp.callback.BitmapCallback;
import com.bp.callback.WallpaperCallback;
import com.bp.emoji.EmojiActivity;
import com.bp.global.base.app.AppContextHolder;
import com.bp.launcher.activity.GameActivity;
import com.bp.launcher.activity.HomeActivity;
import com.bp.launcher.activity.ThemeListActivity;
import com.bp.model.WallpaperModel;
import com.bp.util.ConnectivityUtils;
import com.bp.widget.DialogHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import live.wallpaper.t910000536.R;

public class AppUtils {
    /**
     * Loads the image at url through Glide, scaled to w by h, and blocks on the future until the
     * bitmap arrives; the result goes to bitmapCallback on the calling thread. Glide rejects a
     * blocking get on the main thread, so this must be called from a worker. Any exception from
     * the load or the wait is logged and turned into onLoadFailed; an exception thrown by
     * onLoadSuccess itself is caught as well and followed by onLoadFailed.
     */
    public static void loadBitmapSized(Context ctx, String url, BitmapCallback bitmapCallback, int w, int h) {
        FutureTarget<Bitmap> futureTarget = Glide.with(ctx).asBitmap().override(w, h).load(url).submit();
        try {
            Bitmap bitmap = futureTarget.get();
            bitmapCallback.onLoadSuccess(bitmap);
        } catch (Exception e) {
            Logger.error(e);
            bitmapCallback.onLoadFailed();
        }
    }

    public static void openPlayStoreWithReferrer(Context ctx, String packageName, String from){
        if(TextUtils.isEmpty(packageName))return;
        String referrer = buildReferrer(ctx, from);
        getAppEnabledState(ctx,"com.android.vending");
        EventTracker.logEvent("LWP_Recomm_Click","Recomm_Click_" + from,packageName,0L);

        String playUrl = "https://play.google.com/store/apps/details?id="+packageName;
        // The referrer is appended only when buildReferrer produced one; it returns "" when
        // reading or encoding the app name throws.
        if(!TextUtils.isEmpty(referrer)){
            playUrl += "&referrer="+referrer;
        }

        openUrl(ctx,playUrl);
    }


    /**
     * Builds utm-style params from the app name and URL-encodes the whole query so it can travel
     * as a single parameter value. The name is lowercased and its words are joined with
     * underscores after a "lwp_" prefix. "My Cool App" with from "home" gives
     * "utm_source=lwp_my_cool_app&utm_medium=home", which is encoded as
     * "utm_source%3Dlwp_my_cool_app%26utm_medium%3Dhome". The method returns "" if any step
     * throws.
     */
    public static String buildReferrer(Context ctx,String from){
        String referrerParams = "";
        try{
            String appName = ctx.getString(org.cocos2dx.lib.R.string.app_name);
            appName = appName.toLowerCase();
            // Splitting on a single space keeps empty words, so "My  App" with two spaces becomes
            // "lwp_my__app".
            String[] appNames = appName.split(" ");

            String utmSource = "";
            if(appNames != null){
                StringBuilder utmSourceBuilder = new StringBuilder();
                utmSourceBuilder.append("lwp");
                utmSourceBuilder.append("_");
                for(int i=0;i< appNames.length;i++){
                    utmSourceBuilder.append(appNames[i]);
                    if(i < appNames.length -1){
                        utmSourceBuilder.append("_");
                    }
                }
                utmSource = utmSourceBuilder.toString();
            }

            if(!TextUtils.isEmpty(utmSource)){
                referrerParams = "utm_source="+utmSource+"&utm_medium="+from;
                Logger.info("click referrer = "+referrerParams);
                // Encoding happens after logging, so the log shows the readable form while the
                // returned value has '=' and '&' escaped.
                referrerParams = URLEncoder.encode(referrerParams,"UTF-8");
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return referrerParams;
    }

    /**
     * Returns the package's setting from PackageManager.getApplicationEnabledSetting, or -1 when
     * the context is null or the package is not installed. searchPlayStore treats any negative
     * value as absent. Every state of an installed package, including a disabled one, is zero or
     * more.
     */
    public static  int getAppEnabledState(Context context, String pkgName){
        if(context == null){
            return -1;
        }
        final PackageManager pm=context.getPackageManager();
        PackageInfo info=null;
        try {
            info = pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if(info == null){
            //target pkg not found.
            return -1;
        }

        return  pm.getApplicationEnabledSetting(pkgName);
    }


    /**
     * Reads this app's own versionCode and falls back to 1 if the lookup fails.
     */
    public static int getVersionCode(Context ctx){
        int versionCode = 1;
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Falls back to "1" when this app's package info cannot be read.
     */
    public static String getVersionName(Context ctx){
        String versionName = "1";
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static boolean isNotNull(Object object){
        return object != null;
    }

    /**
     * True only when the list holds a non-null element at index; a null list, or an index at or
     * past the size, gives false. The index is expected to be non-negative, since the size test
     * only bounds it from above.
     */
    public static <T> boolean hasItemAt(int index, List<T> list) {
        return list != null && list.size() > index && list.get(index) != null;
    }


    /**
     * Starts pkgName's launcher entry. If the package is absent or has no launch activity, there
     * is no intent to start; the resulting exception is caught and printed, so the call does
     * nothing.
     */
    public static void launchPackage(Context ctx,String pkgName){
        try {
            ctx.startActivity(ctx.getPackageManager()
                    .getLaunchIntentForPackage(pkgName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does the same Glide load as loadBitmapSized, but at the image's own size and on a new thread
     * started for each call, so the method returns at once. The callback fires on that worker
     * thread, so a caller that touches views must post back to the main thread itself.
     */
    public static void loadBitmapAsync(Context ctx, String url, BitmapCallback bitmapCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FutureTarget<Bitmap> futureTarget = Glide.with(ctx).asBitmap().load(url).submit();
                try {
                    Bitmap bitmap = futureTarget.get();
                    bitmapCallback.onLoadSuccess(bitmap);
                } catch (Exception e) {
                    Logger.error(e);
                    bitmapCallback.onLoadFailed();
                }
            }
        }).start();
    }

    /**
     * Writes content to filePath, creating missing parent directories and replacing any existing
     * contents; returns false for null content or on an IOException. The string is encoded with
     * the platform default charset and copied through a 100 KB buffer, flushed after every chunk.
     * filePath must include a parent directory.
     */
    public static boolean writeStringToFile(String content,String filePath){
        if(content==null)return  false;
        try {
            File file = new File(filePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buf = new byte[1024*100];
            int len = 0;
            InputStream inputStream = new ByteArrayInputStream(content.getBytes());

            while ((len = inputStream.read(buf)) != -1) {
                fos.write(buf, 0, len);
                fos.flush();
            }
            fos.close();
            inputStream.close();

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies is into filePath the same way as writeStringToFile and takes ownership of the stream:
     * is is closed after a successful copy. Returns false on an IOException.
     */
    public static boolean writeStreamToFile(InputStream is,String filePath){
        try {
            File file = new File(filePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buf = new byte[1024*100];
            int len = 0;

            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                fos.flush();
            }
            fos.close();
            is.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return  false;
        }
    }
    /**
     * Runs copyAsset on a new thread and returns immediately; there is no callback or result, so a
     * caller cannot learn when the copy ends or whether it failed.
     */
    public static void copyAssetInBackground(final Context context, final String assetName,final File destFile){
        new Thread(new Runnable() {
            @Override
            public void run() {
                copyAsset( context,  assetName,destFile);
            }
        }).start();

    }
    /**
     * Copies the named asset into destFile, creating the parent directory first and overwriting
     * the file; IO errors are printed and swallowed. End of stream is signalled by -1, which also
     * ends the "> 0" loop test.
     */
    public static void copyAsset(Context context, String assetName,File destFile) {
        try {
            if(destFile!=null && !destFile.getParentFile().exists()){
                destFile.getParentFile().mkdirs();
            }
            InputStream inputStream = context.getAssets().open(assetName);
            FileOutputStream fos = new FileOutputStream(destFile);
            byte[] buf = new byte[1024*10];
            int len = 0;
            while ((len = inputStream.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            inputStream.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares against this app's package taken from AppContextHolder's context, so no context
     * argument is needed; a null packageName gives false.
     */
    public static boolean isOwnPackage(String packageName) {
        return AppContextHolder.getContext().getPackageName().equals(packageName);
    }

    /**
     * Reads a text asset line by line and concatenates the lines with no separator, so "a\nb"
     * comes back as "ab". Any error returns "", which callers cannot tell apart from an empty
     * asset. Uses the platform default charset.
     */
    public static String readAssetText(Context context, String fileName) {
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line = "";
            StringBuilder builder = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Works like readAssetText but on a file-system path; a missing file also yields "".
     */
    public static String readFileText(String fileName){
        try {
            InputStream inputStream = new FileInputStream(new File(fileName));
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line = "";
            StringBuilder builder = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Serializes object into a file of that name in the app's private files directory, found
     * through getFileStreamPath, replacing earlier content. Locking on AppUtils.class stops two
     * calls from writing at once. The object must be Serializable; otherwise the exception is
     * logged at debug level and nothing is thrown. Catching Error too means failures such as
     * running out of memory while serializing are only logged.
     */
    public static <T> void saveObjectToFile(Context ctx, String fileName, T object) {
        synchronized (AppUtils.class) {
            if (ctx == null)
                return;
            ObjectOutputStream out = null;
            try {
                out = new ObjectOutputStream(new FileOutputStream(
                        ctx.getFileStreamPath(fileName)));
                out.writeObject(object);
            } catch (Exception e) {
                Logger.debug("write parcel error : " + e);
            } catch (Error e) {
                Logger.debug("write parcel error : " + e);
            } finally {
                // Closing in finally releases the file even when writeObject failed.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Logger.debug("write parcel close ObjectOutputStream error : "
                                + e);
                    }
                }
            }
        }
    }

    /**
     * Sets the bitmap as the device wallpaper on a worker thread. Always returns true, whatever
     * the asynchronous set does later.
     */
    public static boolean setBitmapAsWallpaper(Context ctx, Bitmap bitmap) {
        // Both callbacks only write to the log, so the outcome of the set never reaches the
        // caller.
        WallpaperUtils.setWallpaperAsync(ctx, bitmap, new WallpaperCallback() {
            @Override
            public void onSetWallpaperSuccess() {
                Logger.info("set wallpaper: done");
            }

            @Override
            public void onSetWallpaperFailure() {
                Logger.warn("set wallpaper: failed");
            }
        });
        return true;
    }

    /**
     * Writes the bitmap as a PNG at path, replacing any file there, and returns false if opening
     * or writing throws, for example when the directory does not exist. PNG is lossless, so the
     * quality argument 90 has no effect on the output.
     */
    public static boolean saveBitmapAsPng(Bitmap bitmap, String path) {
        Logger.info("set wallpaper: save filepath = " + path);
        try {
            File file = new File(path);
            FileOutputStream fout = new FileOutputStream(file);
            // 利用Compress方法进行压缩
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fout);
            // 将流中数据写入文件
            fout.flush();
            fout.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Shows a confirm dialog about downloading over mobile data, but only for an Activity context
     * and a non-null listener; otherwise returns null. The check time is saved under
     * "net_last_check_time" first, so it is recorded even when the activity turns out to be
     * finishing and no dialog appears. Each button dismisses the dialog, stores the answer under
     * "can_load_mobie" and then forwards the click to the caller's listener.
     */
    public static AlertDialog showMobileDataDialog(Context context, final DialogHelper.OnAlertDialogClickListener listener) {
        if (context != null && context instanceof Activity && listener != null) {
            CachePreferences.putLong(context, "net_last_check_time", System.currentTimeMillis());
            DialogHelper dialogHelper = new DialogHelper(context);
            dialogHelper.setMsg("Mobile network environment, enable to download the wallpaper?");
            // The dialog is fetched before setListener so the inner listener can capture it and
            // dismiss it.
            final AlertDialog alertDialog = dialogHelper.getDialog();
            dialogHelper.setListener(new DialogHelper.OnAlertDialogClickListener() {
                @Override
                public void onConfirmClick() {
                    alertDialog.dismiss();
                    CachePreferences.putBoolean(context, "can_load_mobie", true);
                    if (listener != null) {
                        listener.onConfirmClick();
                    }
                }

                @Override
                public void onForbidClick() {
                    alertDialog.dismiss();
                    CachePreferences.putBoolean(context, "can_load_mobie", false);
                    if (listener != null) {
                        listener.onForbidClick();
                    }
                }
            });

            // A dialog cannot be shown on a finishing or destroyed activity, so those cases return
            // null after the dialog has been built but not shown.
            if (context != null && context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return null;
                }
            }
            alertDialog.show();
            return alertDialog;
        }
        return null;
    }

    /**
     * Returns a stable id cached in preferences under "aid". The first call fills it from
     * ANDROID_ID, or from a random UUID when that is empty, and stores it, so later calls return
     * the same value. The context is only checked for null; reads and writes go through the
     * application-wide contexts. Any exception is swallowed and the value obtained so far,
     * possibly null, is returned.
     */
    public static String getDeviceId(Context context){
        String aid = null;
        if(context==null)return  null;
        try {
            aid = CachePreferences.getString(AppContextHolder.getContext(),"aid","");
            if(TextUtils.isEmpty(aid)){
                aid = Settings.Secure.getString(BpApplication.getInstance().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                if(TextUtils.isEmpty(aid)){
                    aid = UUID.randomUUID().toString();
                }
                CachePreferences.putString(AppContextHolder.getContext(),"aid",aid);
            }
        }catch (Exception e){
        }
        return aid;
    }

    /**
     * Returns free space on primary external storage as a fraction of total space; 8 GB free of 32
     * GB gives 0.25. Returns 0 when the storage is not mounted or the query throws.
     */
    public static float getSdCardFreeRatio(Context context) {
        float ratio = 0;
        try {
            //得到外部存储设备的目录
            // /SDCARD
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File path = Environment.getExternalStorageDirectory();
                long available = getAvailableBytes(path.getPath());
                long total = getTotalBytes(path.getPath());
                ratio = (float) available / total;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ratio;
    }

    /**
     * Multiplies in long: 4096-byte blocks times 1,000,000 free blocks gives 4,096,000,000 bytes,
     * which is beyond int range. StatFs throws for a path it cannot stat.
     */
    public static long getAvailableBytes(String dir) {
        StatFs stats = new StatFs(dir);
        return stats.getBlockSizeLong() * stats.getAvailableBlocksLong();
    }

    /**
     * Returns total capacity in bytes, computed as block size times block count.
     */
    public static long getTotalBytes(String dir) {
        StatFs stats = new StatFs(dir);
        return stats.getBlockSizeLong() * stats.getBlockCountLong();
    }

    /**
     * Returns one minus the free ratio, so 0.25 free gives 0.75 used. Unmounted storage reads as 0
     * free and therefore 1.
     */
    public static float getSdCardUsedRatio(Context context){
        try {
            return 1 - getSdCardFreeRatio(context);
        }catch (Exception e){
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * 3 × 3,600,000 ms = 10,800,000 ms.
     */
    public static long getThreeHoursInMillis() {
        return 3 * DateUtils.HOUR_IN_MILLIS;
    }

    /**
     * Reads the ad unit id from the string resource resId, registers it with AdConfig under the
     * value 1, and returns it.
     */
    public static String getNativeAdUnitId(int resId) {
        String msg = BpApplication.getInstance().getString(resId);
        AdConfig.registerAdUnit(msg, 1);
        return msg;
    }

    /**
     * Maps a page type to an intent: 1 opens ActMainActivity with packageName and a fromLauncher
     * flag, 2 the theme list, 3 emoji, 4 games, and 6 system settings. Any other type, including
     * 5, gives null, as does a null context. id is not read.
     */
    public static Intent buildPageIntent(Context ctx, String packageName, int type, int id) {
        Intent intent = null;
        if(ctx==null)return  null;
        switch (type){
            case 1:
                intent = new Intent(ctx,ActMainActivity.class);
                // fromLauncher is true when BpApplication currently holds a home activity.
                boolean fromLauncher = BpApplication.getHomeActivity() != null;
                intent.putExtra("fromLauncher",fromLauncher);
                intent.putExtra("param_name",packageName);
                break;
            case 2:
                intent = new  Intent(ctx,ThemeListActivity.class);
                break;
            case 3:
                intent = new Intent(ctx, EmojiActivity.class);
                break;
            case 4:
                intent = new Intent(ctx, GameActivity.class);
                break;
            case 6:
                intent = new Intent(Settings.ACTION_SETTINGS);
                break;
        }
        return intent;
    }


    /**
     * Builds the intent for a notification click, using the same type numbers as buildPageIntent.
     * When HomeActivity is on top, types 1, 2, 3, 4 and 6 open their target directly; otherwise
     * they go through HomeActivity with notify_click_type and type-specific extras. Type 5 opens
     * HomeActivity in every case, and other types give null.
     */
    public static Intent buildNotifyPageIntent(Context ctx, String packageName, int type, int id) {
        Intent intent = null;
        if(ctx==null)return  null;
        switch (type){
            case 1:
                if (isHomeActivityOnTop()) {
                    intent = new Intent(ctx,ActMainActivity.class);
                    intent.putExtra("fromLauncher",BpApplication.getHomeActivity()!=null);
                    intent.putExtra("param_name",packageName);
                    return intent;
                }
                intent = buildNotifyIntent(ctx,type);
                // The routed path carries the package under "wallppaperPkgName", not "param_name",
                // so HomeActivity must read that key.
                intent.putExtra("wallppaperPkgName",packageName);
                break;
            case 2:
                if (isHomeActivityOnTop()) {
                    intent = new Intent(ctx, ThemeListActivity.class);
                    // Here id goes under "param_name" as an int, while type 1 puts a String under
                    // the same key.
                    intent.putExtra("param_name", id);
                    return intent;
                }
                // Example: type 2 with id 7 while another activity is on top gives a HomeActivity
                // intent with notify_click_type 2 and iconId 7.
                intent = buildNotifyIntent(ctx,type);
                intent.putExtra("iconId",id);
                break;
            case 3:

                if (isHomeActivityOnTop()) {
                    intent = new Intent(ctx, EmojiActivity.class);
                    return intent;
                }
                intent = buildNotifyIntent(ctx,type);
                break;
            case 4:
                if (isHomeActivityOnTop()) {
                    intent = new Intent(ctx, GameActivity.class);
                    return intent;
                }
                intent = buildNotifyIntent(ctx,type);
                break;
            case 5:
                intent = new Intent(ctx,HomeActivity.class);
                intent.putExtra("notify_click_type",type);
                return intent;
            case 6:

                if (isHomeActivityOnTop()) {
                    intent = new Intent(Settings.ACTION_SETTINGS);
                    return intent;
                }
                intent = buildNotifyIntent(ctx,type);
                break;
        }

        return intent;
    }

    @NonNull
    private static Intent buildNotifyIntent(Context ctx,int type) {
        Intent intent;
        intent = new Intent(ctx,HomeActivity.class);
        intent.putExtra("notify_click_type",type);
        return intent;
    }

    /**
     * Logs a "Notify_service" event whose label names the type, using the same numbers as
     * buildNotifyPageIntent; unknown types log nothing.
     */
    public static void logNotifyClick(int type){
        switch (type){
            case 1:
                EventTracker.logEvent("Notify_service","notify_wallpaper_click","",0L);
                break;
            case 2:
                EventTracker.logEvent("Notify_service","notify_icon_click","",0L);
                break;
            case 5:
                EventTracker.logEvent("Notify_service","notify_boost_click","",0L);
                break;
            case 3:
                EventTracker.logEvent("Notify_service","notify_emoji_click","",0L);
                break;
            case 4:
                EventTracker.logEvent("Notify_service","notify_game_click","",0L);
                break;
            case 6:
                EventTracker.logEvent("Notify_service","notify_setting_click","",0L);
                break;
        }
    }

    /**
     * Finds this process's name by matching its pid in the running-process list. Returns "" when
     * nothing matches or the lookup throws, for example on a null list.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        try {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                    .getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * True unless this process's name equals the default launcher's package. If no launcher
     * resolves and the process lookup also fails, both sides are "", and that pair counts as the
     * launcher process.
     */
    public static boolean isNotLauncherProcess(Context context) {
        String defaultLauncherPkgName = getDefaultLauncherPackage(context);
        String current = getCurrentProcessName(context);
        return !current.equals(defaultLauncherPkgName);
    }

    /**
     * Does the same lookup as getCurrentProcessName but without a try, so failures propagate;
     * returns null for a null context or when nothing matches.
     */
    public static String getCurrentProcessNameOrNull(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
            if (appProcess.pid == android.os.Process.myPid()) {
                return appProcess.processName;
            }
        }
        return null;
    }

    // Keeps the last matching entry instead of stopping at the first one.
    public static String getProcessNameOrEmpty(Context context) {
        // Returns "" for a null context or when nothing matches; exceptions are not caught here.
        String processName = "";
        if (context != null) {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    processName = appProcess.processName;
                }
            }
        }
        return processName;
    }

    /**
     * Classifies the active network as "WIFI", "2G", "3G", "4G", "UNKNOW" or "UNAVAILABLE". No
     * active network, or any type other than Wi-Fi and mobile, gives "UNAVAILABLE"; any exception
     * gives "UNKNOW".
     */
    public static String getNetworkTypeName(Context ctx){
        try {
            String type = "UNKNOW";
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                type = "WIFI";
            } else if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                int networkType = telephonyManager.getNetworkType();
                // A mobile subtype not listed below keeps the initial "UNKNOW", so
                // NETWORK_TYPE_NR, for instance, is reported that way.
                switch (networkType) {
                    case -1:
                        type = "UNAVAILABLE";
                        break;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        type = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        type = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        type = "4G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        type = "UNKNOW";
                        break;
                }
            }else {
                type = "UNAVAILABLE";
            }
            return type;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "UNKNOW";
    }

    /**
     * Compares the top task's activity class with HomeActivity; a null top activity gives false.
     */
    public static boolean isHomeActivityOnTop(){
        final String topActivity = getTopActivityClass();
        return HomeActivity.class.getName().equals(topActivity);
    }

    /**
     * Compares against ActMainActivity's class name as a literal string, so renaming or moving
     * that class means updating this string.
     */
    public static boolean isMainActivityOnTop(){
        final String topActivity = getTopActivityClass();
        if (!TextUtils.isEmpty(topActivity)) {
            return  "com.bp.activity.ActMainActivity".equals(topActivity);
        }
        return false;
    }

    /**
     * Returns true when the top task belongs to this app itself or to any package other than the
     * default launcher. Returns false when the launcher is on top, when either package name is
     * empty, or when the lookup throws, as it does for an empty task list.
     */
    public static boolean isOtherAppOnTop(Context context){
        try {
            ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                    .getSystemService( Context.ACTIVITY_SERVICE );
            List< ActivityManager.RunningTaskInfo > runningTaskInfo = activityManager.getRunningTasks( 1 );
            ActivityManager.RunningTaskInfo info = runningTaskInfo.get(0);
            ComponentName topActivity = info.topActivity;
            String pkgName = topActivity.getPackageName();
            if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(context.getPackageName())) {
                Logger.warn("activity stack : top pkgName = " + pkgName);
                if (context.getPackageName().equals(pkgName)) {
                    return true;
                }
                // Example: top package "com.other" with launcher "com.launcher" gives true; if the
                // launcher itself is on top, the result is false.
                return !pkgName.equals(AppUtils.getDefaultLauncherPackage(context));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Looks the package up through BpApplication's context; a missing package prints a stack trace
     * and gives false.
     */
    public static boolean isPackageInstalled(String packageName) {
        ApplicationInfo info;
        try {
            info = BpApplication.getContext().getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            info = null;
        }
        return info != null;
    }

    /**
     * The main process's name is the package name, so a match marks the main process, while
     * processes given their own process name do not match.
     */
    public static boolean isMainProcess(Context context) {
        if (context != null) {
            return context.getApplicationContext().getPackageName().equals(getProcessNameOrEmpty(context));
        }
        return false;
    }

    public static boolean isTimeoutElapsed(long timeStart, long timeout) {
        // Uses a strict comparison: start 1000 with timeout 500 gives false at 1500 and true at
        // 1501.
        return System.currentTimeMillis() - timeStart > timeout;
    }

    /**
     * Only the first 30 running services are checked. serviceName must be the full class name.
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        // "".equals is null-safe, so a null serviceName reaches the second test and returns false.
        if ("".equals(serviceName) || serviceName == null)
            return false;
        try{
            ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // The list is cast to ArrayList; any exception from the lookup or the cast ends in
            // false.
            ArrayList<ActivityManager.RunningServiceInfo> runServiceInfo = (ArrayList<ActivityManager.RunningServiceInfo>) manager
                    .getRunningServices(30);

            for (int i = 0; i < runServiceInfo.size(); i++) {
                if (runServiceInfo.get(i).service.getClassName().equals(serviceName)) {
                    return true;
                }
            }
        }catch (Exception ignored){
            ignored.printStackTrace();
        }
        return false;
    }

    /**
     * Checks whether the trimmed fileName names an entry at the root of the assets. Nested paths
     * never match, because only top-level names are listed. Each listed name is logged, and
     * comparison is exact, so case matters.
     */
    public static boolean hasAsset(Context ctx,String fileName){
        if(ctx == null)return false;
        boolean result = false;
        try {
            String[] list = ctx.getAssets().list("");
            for(int i=0;i<list.length;i++){
                Logger.debug(list[i]);
                if(list[i].equals(fileName.trim())){
                    result = true;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Works like hasAsset but over the direct children of dir inside assets; "" means the root.
     */
    public static boolean hasAssetInDir(Context ctx, String dir, String fileName){
        if(ctx == null)return false;
        boolean result = false;
        try {
            String[] list = ctx.getAssets().list(dir);
            for(int i=0;i<list.length;i++){
                Logger.debug(list[i]);
                if(list[i].equals(fileName.trim())){
                    result = true;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uses the decor view's window token, so the keyboard is hidden whichever view in the window
     * holds focus.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;

        }
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取翻译语言
     */
    public static String getLocaleLanguage(Context ctx){
        // Returns the language code of the resources' configuration locale, falling back to "en"
        // if reading it throws.
        String language = "en";
        try{
            language = ctx.getResources().getConfiguration().locale.getLanguage();
        }catch (Exception e){
            e.printStackTrace();
        }
        return language;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context. A null context does
     * nothing, and a URL no app can open raises an exception that is caught and printed.
     */
    public static void openUrl(Context ctx, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            if (ctx != null) {
                ctx.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void searchPlayStore(Context context, String packageName) {
        if(TextUtils.isEmpty(packageName))return;
        int vendorState = AppUtils.getAppEnabledState(context,"com.android.vending");
        if(vendorState<0) {
            openUrl(context,"https://play.google.com/store/search?q="+packageName+"&c=apps");
        } else {
            openPlayStoreUrl(context, "market://search?q="+packageName+"&c=apps");
        }
    }

    public static void openPlayStoreUrl(Context ctx, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // setPackage makes only the store app handle the intent, instead of offering a
            // chooser.
            intent.setPackage("com.android.vending");
            Uri uri = Uri.parse(url);

            intent.setData(uri);
            if (ctx != null) {
                ctx.startActivity(intent);
            }
        } catch (Exception e) {
            openUrl(ctx,"");
        }

    }

    /**
     * True when the resolved default home package is this app; context must be non-null.
     */
    public static boolean isDefaultLauncher(Context context) {
        String defaultLauncherPkgName = getDefaultLauncherPackage(context);
        if(defaultLauncherPkgName.equals(context.getPackageName()))return true;
        return false;
    }

    /**
     * Resolves the activity for a HOME intent. Returns its package, "none" when it resolves to the
     * platform package "android", or "" when nothing resolves.
     */
    public static String getDefaultLauncherPackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            return resolveInfo.activityInfo.packageName.equals("android") ? "none" : resolveInfo.activityInfo.packageName;
        }
        return "";
    }

    /**
     * Shows a long custom toast built from w_toast_wallpaper_choosepaper with the text of resId,
     * placed at the bottom and raised by 80 pixels. The layout is inflated without a parent
     * because a toast view has none.
     */
    public static void showWallpaperToast(Context ctx, int resId) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.w_toast_wallpaper_choosepaper, null);
        TextView toastTV = layout.findViewById(R.id.message);
        toastTV.setText(ctx.getString(resId));
        Toast toast = new Toast(ctx);
        toast.setGravity(Gravity.BOTTOM, 0, 80);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Returns null if there is no task (e.g. a push arrives while the app has none). On newer
     * Android versions, getRunningTasks only lists this app's own tasks.
     */
    public static String getTopActivityClass() {
        ActivityManager activityManager = (ActivityManager) BpApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
        if (runningTaskInfo != null && !runningTaskInfo.isEmpty()) {
            return runningTaskInfo.get(0).topActivity.getClassName();
        }
        return null;
    }

    /**
     * Returns true only when Google Play services reports SUCCESS. User-resolvable errors are
     * logged at debug level, and any exception gives false.
     */
    public static boolean checkPlayServices() {
        boolean supportGms = false;
        try {
            GoogleApiAvailability helper = GoogleApiAvailability.getInstance();
            int result = helper.isGooglePlayServicesAvailable(BpApplication.getContext());
            if (result == ConnectionResult.SUCCESS) {
                supportGms = true;
            } else {
                if (helper.isUserResolvableError(result)) {
                    Logger.debug("check google play services error: " + helper.getErrorString(result));
                }
            }
        } catch (Exception ignored) {
        }
        return supportGms;
    }

    /**
     * Builds the path from the app-specific external Downloads directory, or internal files when
     * that is unavailable, and appends "/video/data". No directories are created here.
     */
    public static String getVideoDataPath() {
        File dir = AppContextHolder.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null || TextUtils.isEmpty(dir.getAbsolutePath())) {
            Logger.warn("sd card is null");
            dir = AppContextHolder.getContext().getFilesDir();
        }
        if (dir != null) {
            return dir.getAbsoluteFile() + "/video/data";
        }
        return null;
    }

    public static boolean isPremium() {
        // Premium status comes solely from ConnectivityUtils.isVip.
        return ConnectivityUtils.isVip();
    }

    /**
     * Returns the wallpaper's lock level for this user: 0 for a null model, a premium user or a
     * model with unLock 1, otherwise the model's level. Level 3 with unLock 0 for a non-premium
     * user gives 3.
     */
    public static int getWallpaperLockLevel(WallpaperModel currentWallpaer) {
        if (currentWallpaer == null)
            return 0;
        if (isPremium())
            return 0;
        if (currentWallpaer.unLock == 1) {
            return 0;
        }
        return currentWallpaer.level;
    }

    /**
     * Returns the text after the last "/": "a/b/c.jpg" gives "c.jpg". String.split drops trailing
     * empty pieces, so "a/b/" gives "b"; an empty or null path gives "".
     */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String[] parts = path.split("/");
        return parts[parts.length - 1];
    }

    public static void openPlayStore(Context context, String packageName) {
        // Passes an empty from, so the referrer carries an empty utm_medium.
        openPlayStoreWithReferrer(context, packageName, "");
    }

    /**
     * Returns the id stored in preferences under "googleId": "" when none has been stored, or null
     * if reading throws. It never fetches the id itself.
     */
    public static String getAdId(Context ctx){
        try {
            return CachePreferences.getString(ctx,"googleId","");
        }catch (Exception e){
            Logger.info("get device info, get adId error :" + e);
            return null;
        }
    }

    /**
     * Reads ANDROID_ID directly on each call, without the caching that getDeviceId applies;
     * returns "" on error.
     */
    public static String getAndroidId(){
        try{
            return android.provider.Settings.Secure.getString(BpApplication.getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    public static String getContextPackageName(Context ctx){
        if(ctx == null)return "";
        return ctx.getPackageName();
    }

    /**
     * Returns null when the package is not installed; GET_META_DATA is passed, though only the
     * label is read.
     */
    public static CharSequence getAppLabel(String packageName) {
        ApplicationInfo info = null;
        try {
            info = BpApplication.getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return  BpApplication.getContext().getPackageManager().getApplicationLabel(info);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return  null;

    }
    /**
     * Returns null for a missing package.
     */
    public static Drawable getAppIcon(String packageName) {
        try {
            return BpApplication.getContext().getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return  null;

    }
    /**
     * From Android P, WebView does not let several processes share one data directory, so each
     * non-main process gets a suffix equal to its process name. This must run before that process
     * first uses WebView, because the suffix cannot be set afterwards.
     */
    public static void setWebViewDataSuffix(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = AppUtils.getCurrentProcessNameOrNull(context);
            if (processName != null) {
                if (!context.getPackageName().equals(processName)) {//判断 不等于默认进程名称
                    WebView.setDataDirectorySuffix(processName);
                }
            }
        }
    }

    /**
     * Tries to open a screen where the user picks the default home app, returning "" on success or
     * an exception message otherwise; a null or finishing activity gives "" without starting
     * anything. The manufacturer name is lowercased before comparing. The first vendor gets its
     * own resolver, then a settings activity by class name, then default-apps settings; the second
     * vendor goes straight to default-apps settings; other devices get the platform resolver
     * filtered to HOME.
     */
    public static String openDefaultAppsSettings(Activity activity) {
        if(activity == null || activity.isFinishing())return "";
        String res = "";
        try {
            if(Build.MANUFACTURER.toLowerCase().equals("huawei")){
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName("com.huawei.android.internal.app", "com.huawei.android.internal.app.HwResolverActivity"));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    try {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClassName("com.android.settings", "com.android.settings.Settings$PreferredListSettingsActivity");
                        activity.startActivity(intent);
                    }catch (Exception ex){
                        // res keeps this message only when both vendor attempts failed; the final
                        // fallback is still tried, and its own failure is ignored.
                        res = ex.getMessage();
                        try {
                            activity.startActivity(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS));
                        }catch (Exception ignored){
                        }
                    }
                }
            }else if(Build.MANUFACTURER.toLowerCase().equals("samsung")){
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS));
            }else {
                //默认用这种方式
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addCategory(Intent.CATEGORY_HOME);
                activity.startActivity(intent);
            }
        }catch (Exception e){
            // Any failure in the chosen branch falls back to the default-apps settings screen.
            res = e.getMessage();
            try {
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS));
            }catch (Exception ex){
                res = e.getMessage();
            }
        }
        return  res;
    }
}
