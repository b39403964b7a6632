package com.bp.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Holds back full-screen ads and screens while the app is not in front: callers ask isLimited()
 * right before they show one, and the answer is true while none of the app's activities is
 * started (the user has left the app), so nothing pops up over another app.
 */
public class AdFrequencyLimiter {
    private static volatile int startedActivities;

    /**
     * current: an activity of the app already started when this runs, null from Application.onCreate.
     */
    public static void init(Context context, Activity current) {
        startedActivities = current != null ? 1 : 0;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities = Math.max(0, startedActivities - 1);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static boolean isLimited() {
        if (startedActivities <= 0) {
            Logger.debug("ads --> limited, app not in front");
            return true;
        }
        return false;
    }
}
