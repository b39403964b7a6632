package com.bp.launcher.activity.callback;

import android.content.Context;

/**
 * What the application hands to AppConfig.init: the context the launcher parts are built with.
 */
public class ActivityCallback {
    private final Context context;

    public ActivityCallback(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }
}
