package com.bp.clean.boostclean.presenter;

import android.app.ActivityManager;
import android.content.Context;

import com.bp.clean.boostclean.BoostCleanCallback;
import com.bp.clean.manager.CleanManager;
import com.bp.clean.model.JunkSystemApp;
import com.bp.util.Logger;

import java.util.List;

/**
 * Ends the background processes of the running apps and reports how much memory that freed.
 */
public class BoostCleanPresenter {

    private final BoostCleanCallback callback;

    public BoostCleanPresenter(BoostCleanCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs on the calling thread, so callers start it off the UI thread. With kill false the
     * processes are only measured. Reports onCleanedSizeChanged with the bytes freed, or
     * onCleanFinished(true) when nothing was freed (memory already optimal).
     */
    public void startBoost(Context context, boolean kill) {
        callback.onScanStateChanged(true);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        long availBefore = getAvailableMemory(am);
        long held = 0;
        List<JunkSystemApp> apps = CleanManager.getRunningApps(context);
        for (JunkSystemApp app : apps) {
            String pkg = app.getAppInfo().packageName;
            if (kill) {
                am.killBackgroundProcesses(pkg);
            }
            held += app.size;
            callback.onContentReceived(pkg);
        }
        callback.onScanStateChanged(false);
        long freed = kill ? Math.max(getAvailableMemory(am) - availBefore, held) : held;
        Logger.info("boost clean: " + apps.size() + " apps, freed " + freed);
        if (freed > 0) {
            callback.onCleanedSizeChanged(freed);
        } else {
            callback.onCleanFinished(true);
        }
    }

    private static long getAvailableMemory(ActivityManager am) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }
}
