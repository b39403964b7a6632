/*
 * Keeps the launcher's in-memory app list and the lists derived from it. reloadApps starts a
 * background LoadAppsTask that fills allApps either from the saved desktop layout (status 100) or
 * from a fresh query of launcher activities (status 101). refreshApps then, still on the
 * background thread, picks out the contacts, browser and dialer apps, fills visibleApps, links
 * quick apps, caches icons, sorts by label and rebuilds the grouping. On the main thread the task
 * marks the list loaded and notifies listeners, and a saved-list load is followed by a rescan. The
 * lookups read allApps or copies of it.
 */
package com.bp.display;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bp.BpApplication;
import com.bp.global.base.app.AppContextHolder;
import com.bp.home.listener.AppCallback;
import com.bp.core.listener.AppListener;
import com.bp.core.config.AppConfig;
import com.bp.launcher.model.App;
import com.bp.launcher.model.Item;
import com.bp.model.QuicAppModle;
import com.bp.util.AppUtils;
import com.bp.util.Executors;
import com.bp.util.Logger;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppListManager
{
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static AppListManager instance;
    /**
     * Each listener is called after every completed load, and one whose onAppsLoaded returns true
     * is dropped after that call.
     */
    public final List<AppListener> listeners = new ArrayList<AppListener>();
    /**
     * Only added to or cleared in this class; nothing here invokes these callbacks.
     */
    public final List<AppCallback> callbacks = new ArrayList<AppCallback>();
    /**
     * Set on the main thread after the first completed load; until then removeUninstalled does
     * nothing.
     */
    public boolean loaded;
    /**
     * Cache of IconUtils.groupByLabel output, nulled by each load so getGroupedApps rebuilds it
     * from the newly sorted list.
     */
    Map<String, List<App>> groupedApps;
    /**
     * The browser, contacts and dialer apps are set by refreshApps and never reset, so they stay
     * null until a match is found and keep an earlier load's value when a later load finds no
     * match.
     */
    private App browserApp;
    private App contactsApp;
    private App dialerApp;
    // Refilled on the loading thread while the main thread reads them, so readers iterate a
    // snapshot.
    private final List<App> allApps = new CopyOnWriteArrayList<App>();
    /**
     * Filled only by a status 100 load, from the desktop layout's saved apps.
     */
    private final List<App> savedApps = new ArrayList<App>();
    /**
     * Results of the last rescan, without entries that App.equals reports as duplicates.
     */
    private final List<App> launcherApps = new ArrayList<App>();
    private final List<App> visibleApps = new CopyOnWriteArrayList<App>();
    private PackageManager packageManager;
    private AsyncTask loadTask;
    /**
     * The settings list is held as returned; refreshApps writes the matching App into each entry's
     * app field.
     */
    private final List<QuicAppModle> quickApps;

    public AppListManager(Context context)
    {
        quickApps = BpApplication.settings.getQuickApps();
        packageManager = context.getPackageManager();
    }


    /**
     * Runs once per app during refreshApps; any failure is printed and skipped, so one bad icon
     * does not stop the refresh.
     */
    private void cacheIcon(App app)
    {

        try
        {
            Bitmap icon = UiUtils.drawableToBitmap(IconUtils.getIconForPackage(app._packageName));
            UiUtils.saveIcon(BpApplication.getContext(), icon, app._packageName);
            // The bitmap is only needed until it is saved, so its memory is released at once.
            icon.recycle();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The context is used only when the instance is first created; later calls ignore it.
     */
    public static AppListManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new AppListManager(context);
        }
        return instance;
    }

    /**
     * Rebuilds every derived view from allApps; it must run after allApps is refilled and before
     * listeners are notified, which LoadAppsTask ensures.
     */
    private void refreshApps()
    {

        visibleApps.clear();

        for (App app : allApps)
        {

            // Substring match, so the last app in allApps whose package contains "contacts" wins.
            if (app._packageName.toLowerCase().contains("contacts"))
            {
                contactsApp = app;
            }
                // For each app index 1 of browserPackages is tried before index 0, but across apps
                // the last matching app wins.
                if (app._packageName.toLowerCase().contains(TypeLabels.browserPackages[1]))
                {
                    browserApp = app;
                }
                else if (app._packageName.toLowerCase().contains(TypeLabels.browserPackages[0]))
                {
                    browserApp = app;
            }


            // Featured packages need an exact match; visibleApps keeps allApps order, not
            // featuredPackages order.
            for (int i = 0; i < TypeLabels.featuredPackages.length; ++i)
            {
                final String packageName = TypeLabels.featuredPackages[i];
                if (packageName.equals(app._packageName))
                {
                    visibleApps.add(app);
                    break;

                }
            }

            for (int i = 0; i < TypeLabels.dialerPackages.length; ++i)
            {
                final String packageName = TypeLabels.dialerPackages[i];
                if (packageName.equals(app._packageName))
                {
                    dialerApp = app;
                    break;
                }
            }

            // Links each quick-app entry with a non-empty pkgName to the installed App of that
            // package; entries with no match keep their previous app value.
            if (quickApps.size() > 0)
            {
                for (int i = 0; i < quickApps.size(); ++i)
                {
                    final QuicAppModle quickApp = quickApps.get(i);
                    if (!TextUtils.isEmpty(quickApp.pkgName) && quickApp.pkgName.equals(app._packageName))
                    {
                        quickApp.app = app;
                        break;
                    }
                }
            }
            cacheIcon(app);
        }



// Placeholder entry appended after the featured apps, so visibleApps always ends with it; only its
// label is set.
App moreApp=new App();
        moreApp._label="More";
        visibleApps.add(moreApp);
        // Collator gives a locale-aware order by label rather than raw character codes.
        Collections.sort(allApps, new Comparator<App>()
        {
            @Override
            public int compare(App lhs, App rhs)
            {
                return Collator.getInstance()
                        .compare(lhs._label, rhs._label);
            }
        });

        // doInBackground set groupedApps to null before this call, so this rebuilds the grouping
        // from the just-sorted list.
        getGroupedApps(AppContextHolder.getContext(), false);
    }

    /**
     * Empties both lists, so nothing registered before this call is notified by later loads.
     */
    public void clearListeners()
    {

        if (callbacks != null)
        {
            callbacks.clear();
        }
        if (listeners != null)
        {
            listeners.clear();
        }
    }

    public void addCallback(AppCallback callback)
    {
        callbacks.add(callback);
    }

    public void addAppListener(AppListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Drops apps whose package is no longer installed; does nothing before the first completed
     * load or while the list is empty.
     */
    public void removeUninstalled()
    {

        try
        {
            if (allApps.size() == 0) return;
            if (!loaded) return;

            for (final Iterator<App> iterator = allApps.iterator(); iterator.hasNext(); )
            {
                final App app = iterator.next();
                if (!AppUtils.isPackageInstalled(app._packageName))
                {
                    // The snapshot iterator cannot remove, so the list itself does.
                    allApps.remove(app);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.error(e);
        }
    }

    /**
     * Resolves the best activity for the intent with no flags and wraps it; any exception,
     * including one from the App constructor, yields null.
     */
    public App resolveApp(Intent intent)
    {

        try
        {
            ResolveInfo info = packageManager.resolveActivity(intent, 0);
            return new App(packageManager, info);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the first listed app whose class and package both equal the intent's component; a
     * null intent, an intent without a component, or no match gives null.
     */
    public App findApp(Intent intent)
    {


        if ((intent != null) && (intent.getComponent() != null))
        {
            // Searches a copy, so a concurrent refill of allApps cannot change the list
            // mid-search.
            List<App> appList = new ArrayList<App>();
            appList.addAll(allApps);

            String packageName = intent.getComponent().getPackageName();
            String className = intent.getComponent().getClassName();

            for (App app : appList)
            {

                if ((app == null)) continue;
                try
                {
                    if ((app._className.equals(className)) && (app._packageName.equals(packageName)))
                    {
                        return app;
                    }
                }
                catch (Exception e)
                {
                    // A failing comparison, such as one on an app with no class name, is logged
                    // and the search moves on to the next app.
                    Logger.error(e);
                }
            }
        }
        return null;
    }

    public App findAppForItem(Item item)
    {
        return findApp(item.getIntent());
    }


    /**
     * Both branches return the same allApps list; the context is not used.
     */
    public List<App> getApps(Context context, boolean all)
    {
        if (all)
        {
            return getAllApps();
        }
        return getApps();
    }

    /**
     * Status 100 loads the saved list and 101 rescans. A finished or absent task is replaced, and
     * a running one is asked to cancel without interruption before a new one starts. A pending
     * task is left alone, so that request is dropped.
     */
    public void reloadApps(int status)
    {

        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            loadTask = new LoadAppsTask().executeOnExecutor(Executors.getBackgroundExecutor(), status);
        }
        else if (loadTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            loadTask.cancel(false);
            loadTask = new LoadAppsTask().executeOnExecutor(Executors.getBackgroundExecutor(), status);
        }
    }


    /**
     * Returns the cached grouping and rebuilds it only when it is null or empty; both arguments
     * are ignored.
     */
    public Map<String, List<App>> getGroupedApps(Context context, boolean all)
    {
        if (groupedApps == null || groupedApps.isEmpty())
        {
            groupedApps = IconUtils.groupByLabel(getApps());
        }
        return groupedApps;
    }

    public List<App> getApps()
    {
        return allApps;
    }

    public App getBrowserApp()
    {
        return browserApp;
    }

    public App getContactsApp()
    {
        return contactsApp;
    }

    public List<App> getAllApps()
    {
        return allApps;
    }

    public List<App> getVisibleApps()
    {
        return visibleApps;
    }

    /**
     * Takes the status as its single parameter and returns whether the load was a rescan, which
     * onPostExecute uses to decide whether to follow up with one.
     */
    private class LoadAppsTask extends AsyncTask<Integer, Integer, Boolean>
    {


        @Override
        protected Boolean doInBackground(Integer... params)
        {
            boolean rescanned = false;
            int type = 0;

            try
            {
                // Cached bitmaps are cleared before loading, and icons are cached again in
                // refreshApps.
                BpApplication.clearBitmapCache();
                type = params[0];
                // 100 reads the saved list, 101 rescans the launcher activities
                if (type == 100)
                {
                    savedApps.clear();

                    List<App> apps = AppConfig.getDesktopLayout().getSavedApps();
                    if (apps != null && apps.size() > 0)
                    {
                        savedApps.addAll(apps);
                        // Layout items queued while apps were unknown are saved now that the saved
                        // list is read, then dropped so they are not saved twice.
                        AppConfig.getDesktopLayout().saveItems(AppConfig.getDesktopLayout().pendingItems);
                        AppConfig.getDesktopLayout().pendingItems.clear();
                    }
                }

                if (type != 100) {

                    launcherApps.clear();
                    final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                    final List<ResolveInfo> infos = packageManager.queryIntentActivities(mainIntent, 0);

                    for (final ResolveInfo info : infos)
                    {
                        final App app = new App(packageManager, info);

                        // Skips duplicates by App.equals and skips the one named package.
                        if (!launcherApps.contains(app) && !"live.wallpaper.t910000536".equals(app._packageName))
                        {
                            launcherApps.add(app);
                        }
                    }
                }
                groupedApps = null;

// Example: status 100 copies savedApps into allApps; the follow-up status 101 replaces them with
// launcherApps. Any status other than 101 copies savedApps.
if(type==101){
    allApps.clear();
    allApps.addAll(launcherApps);
}else{
    allApps.clear();
    allApps.addAll(savedApps);
}
                refreshApps();
                // Only a rescan writes the list back, so the next status 100 load reads it.
                if (type==101) {
                    AppConfig.getDesktopLayout().saveApps(allApps);
                }
                DefaultLayout.addDefaultDesktopItems(AppConfig.getDesktopLayout());
                DefaultLayout.addAppFolders(AppConfig.getDesktopLayout(), allApps);
                DefaultLayout.addDefaultDockItems(AppConfig.getDesktopLayout());


            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Decided by the type alone, so a status 101 load that threw still counts as a rescan
            // and is not repeated.
            if (type == 101)
            {
                rescanned = true;
            }

            return rescanned;
        }


        @Override
        protected void onPostExecute(Boolean rescanned)
        {

            try {
                // Runs on the main thread once doInBackground returns; listeners receive the live
                // allApps list.
                loaded = true;
                notifyListeners(allApps);



                // A read of the saved list is followed by a full rescan
                if (rescanned==false)
                {
                    // Example: reloadApps(100) shows the saved list quickly, then this status 101
                    // task rescans, saves, and notifies the listeners a second time.
                    new LoadAppsTask().executeOnExecutor(Executors.getBackgroundExecutor(), 101);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled()
        {

            super.onCancelled();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

    }


    public List<App> getPendingApps()
    {
        return null;
    }

    /**
     * Same as reloadApps with the same status.
     */
    public void requestReload(int status)
    {
        reloadApps(status);

    }

    public App getDialerApp()
    {
        return dialerApp;
    }

    /**
     * The listed apps that can play audio files.
     */
    public List<App> getMusicApps()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setDataAndType sets both together, because setData and setType each clear the value set
        // by the other.
        intent.setDataAndType(Uri.parse("file:///sdcard/music.mp3"), "audio/*");
        List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
        List<App> musicApps = new ArrayList<App>();
        // Iterates a copy and keeps allApps order, so the result is sorted by label after a load.
        for (App app : new ArrayList<App>(allApps))
        {
            for (ResolveInfo info : infos)
            {
                if (info.activityInfo != null && info.activityInfo.packageName.equals(app._packageName))
                {
                    musicApps.add(app);
                    break;
                }
            }
        }
        return musicApps;
    }


    /**
     * Any install triggers a full rescan; the context and intent are ignored.
     */
    public void onAppInstalled(Context context, Intent intent)
    {
        reloadApps(101);
    }

    public void onResume(Context context)
    {

    }

    /**
     * Called from onPostExecute on the main thread; removing a listener through the iterator lets
     * one-shot listeners leave while the list is being walked.
     */
    public void notifyListeners(@NonNull List<App> apps)
    {

        try
        {
            for (final Iterator<AppListener> iterator = listeners.iterator(); iterator.hasNext(); )
            {
                final AppListener listener = iterator.next();
                if (listener.onAppsLoaded(apps)) iterator.remove();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


}
