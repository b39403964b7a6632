package com.bp.util;

import android.content.Context;
import android.os.Bundle;

import com.bp.global.base.app.AppContextHolder;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends one Firebase Analytics event named after the category, with action, label and value as
 * parameters. Without a started FirebaseApp (no Play services, tests) the event is only logged.
 */
public class EventTracker {

    public static void logEvent(String category, String action, String label, long value) {
        Logger.debug("event : " + category + " / " + action + " / " + label + " / " + value);
        Context context = AppContextHolder.getContext();
        if (context == null || FirebaseApp.getApps(context).isEmpty()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        bundle.putLong("value", value);
        FirebaseAnalytics.getInstance(context).logEvent(category, bundle);
    }
}
