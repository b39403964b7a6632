/*
 * Handles "com.bp.notify.click" broadcasts by logging the click, collapsing the notification shade
 * and opening the page for the broadcast's click_type. The launch intent is limited to this app's
 * package and is started only if an activity resolves for it. Any exception along the way is
 * printed and swallowed.
 */
package com.bp.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bp.util.AppUtils;

import java.lang.reflect.Method;

public class NotifyClickReceiver extends BroadcastReceiver {

    public static void collapseStatusBar(Context context) {
        try {
            // The "statusbar" service is not public API, so its collapse method is looked up by
            // reflection; if the lookup or the call fails, the exception is printed.
            Object statusBarManager = context.getSystemService("statusbar");
            Method collapse;
            // API 16 and below name the method collapse; later versions name it collapsePanels.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapse = statusBarManager.getClass().getMethod("collapse");
            } else {
                collapse = statusBarManager.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBarManager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null && "com.bp.notify.click".equals(intent.getAction())) {
                // A missing click_type defaults to 0; the package is empty and the resource id is
                // -1 because a click broadcast carries neither.
                Intent launchIntent =  AppUtils.buildNotifyPageIntent(context, "", intent.getIntExtra("click_type", 0), -1);
                AppUtils.logNotifyClick(intent.getIntExtra("click_type", 0));
                // The shade is collapsed even when no launch intent could be built.
                collapseStatusBar(context);
                if (launchIntent != null) {
                    // A receiver's context is not an activity, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchIntent.setPackage(context.getPackageName());
                    PackageManager packageManager = context.getPackageManager();
                    ComponentName componentName = null;
                    if (packageManager != null) {
                        componentName = launchIntent.resolveActivity(packageManager);
                    }
                    // Without a resolved activity, startActivity would throw
                    // ActivityNotFoundException; here the click is silently dropped instead.
                    if (componentName != null) {
                        context.startActivity(launchIntent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
