package com.bp.global.base.app;

import android.content.Context;

/**
 * Holds the application Context for code that has none at hand. BpApplication calls init first
 * thing in onCreate.
 */
public class AppContextHolder {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }

    /**
     * The id of the string resource with this name, 0 if there is none.
     */
    public static int getStringResId(String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
