package com.bp.service;

import android.content.Context;
import android.content.Intent;

import com.bp.util.Logger;

public class ServiceHelper {

    /**
     * Starts the service of this app with the given class name and the action "com.bp.service",
     * which makes it bind its partner. A start the system refuses (such as from the background) is
     * only logged.
     */
    public static void startServiceByName(Context context, String className) {
        try {
            Intent intent = new Intent("com.bp.service");
            intent.setClassName(context.getPackageName(), className);
            context.startService(intent);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
