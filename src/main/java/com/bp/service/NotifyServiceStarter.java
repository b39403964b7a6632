/*
 * Starts the notification UI service only when it is not already running and the app may post
 * notifications. ensureServiceRunning checks the running state, then canPostNotifications, then
 * hands off to startNotifyService. That method repeats the running check and picks a foreground or
 * plain start by SDK level. No state is kept between calls.
 */
package com.bp.service;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.bp.util.AppUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotifyServiceStarter {

    public static void ensureServiceRunning(Context context) {
        if (AppUtils.isServiceRunning(context, NotifyUiService.class.getName())) {
            return;
        }
        if (canPostNotifications(context)) {
            startNotifyService(context);
        }
    }

    /**
     * Returns true only if both checks pass. On Android O and later, the app-level notification
     * importance must not be IMPORTANCE_NONE. The app op for posting notifications, read through
     * reflection on AppOpsManager, must also be MODE_ALLOWED. Any reflection or invocation failure
     * is caught and yields false, and then the service is not started.
     */
    private static boolean canPostNotifications(Context context) {
        // Check if the notification manager will allow our notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getImportance() == NotificationManager.IMPORTANCE_NONE) {
                return false;
            }
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow",
                    Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // OP_POST_NOTIFICATION is a static field, so the object passed to get is ignored.
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void startNotifyService(Context context) {
        if (AppUtils.isServiceRunning(context, NotifyUiService.class.getName())) {
            return;
        }
        // On O and later, a service started with startForegroundService must call startForeground
        // shortly afterwards, or the system stops it with an error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, NotifyUiService.class));
        } else {
            context.startService(new Intent(context, NotifyUiService.class));
        }
    }
}
