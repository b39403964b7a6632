package com.bp.core.listener;

import com.bp.launcher.model.App;

import java.util.List;

/**
 * Told by AppListManager when a load of the app list has finished.
 */
public interface AppListener {
    /**
     * @return true to be removed after this call
     */
    boolean onAppsLoaded(List<App> apps);
}
