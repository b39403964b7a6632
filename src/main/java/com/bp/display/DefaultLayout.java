/*
 * Seeds the launcher's first-run layout and holds helpers used around it. The three seeding
 * methods (desktop items, dock items and app folders) each check their own SettingsManager flag,
 * write items into the given DesktopLayout and then set that flag, so later calls add nothing once
 * one run completes. addAppItemToDesktop appends one app after the last desktop item of the shared
 * AppConfig layout. The remaining methods build clock text lines, unpack the bundled icon pack
 * once, and color a HomeActivity's workspace and dock.
 */
package com.bp.display;

import android.content.Context;
import android.text.TextUtils;

import com.bp.BpApplication;
import com.bp.core.config.AppConfig;
import com.bp.launcher.activity.HomeActivity;
import com.bp.launcher.model.App;
import com.bp.launcher.model.Item;
import com.bp.util.AppCategories;
import com.bp.util.AppUtils;
import com.bp.util.Logger;
import com.bp.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import live.wallpaper.t910000536.R;

public class DefaultLayout {
    /**
     * Puts nine action items in rows 3 to 5 of page 0, then a clock widget in row 0 and a
     * four-wide banner in rows 1 and 2, so the widgets and the action grid never share a cell.
     */
    public static void addDefaultDesktopItems(DesktopLayout layout) {
        if (!SettingsManager.getInstance().isAddDefaultApp()) {
            Item backHome = Item.newActionItem(4);
            backHome._x = 0;
            backHome._y = 5;

            Item backMusic = Item.newActionItem(5);
            backMusic._x = 1;
            backMusic._y = 5;

            Item camera = Item.newActionItem(7);
            camera._x = 2;
            camera._y = 5;

            Item voiceCtrl = Item.newActionItem(12);
            voiceCtrl._x = 3;
            voiceCtrl._y = 5;

            Item wifi = Item.newActionItem(10);
            wifi._x = 0;
            wifi._y = 4;

            Item volume = Item.newActionItem(6);
            volume._x = 1;
            volume._y = 4;

            Item mobileNetwork = Item.newActionItem(11);
            mobileNetwork._x = 2;
            mobileNetwork._y = 4;

            Item autoRotate = Item.newActionItem(9);
            autoRotate._x = 3;
            autoRotate._y = 4;

            Item torch = Item.newActionItem(13);
            torch._x = 0;
            torch._y = 3;

            layout.addItem(backHome, 0, ContainerType.Desktop);

            layout.addItem(backMusic, 0, ContainerType.Desktop);
            layout.addItem(volume, 0, ContainerType.Desktop);
            layout.addItem(camera, 0, ContainerType.Desktop);
            layout.addItem(autoRotate, 0, ContainerType.Desktop);
            layout.addItem(wifi, 0, ContainerType.Desktop);
            layout.addItem(mobileNetwork, 0, ContainerType.Desktop);
            layout.addItem(voiceCtrl, 0, ContainerType.Desktop);
            layout.addItem(torch, 0, ContainerType.Desktop);
            // The flag is set once the nine action items are added, before the two widgets.
            SettingsManager.getInstance().setAddDefaultApp(true);

            Item clockWidget = Item.newCustomeViewItem(0);
            clockWidget.setActionValue(14);
            clockWidget._spanX = 4;
            clockWidget._spanY = 1;
            clockWidget._x = 0;
            clockWidget._y = 0;
            layout.addItem(clockWidget, 0, ContainerType.Desktop);

            // The banner carousel fills rows 1 and 2 under the clock.
            Item bannerWidget = Item.newCustomeViewItem(1);
            bannerWidget._spanX = 4;
            bannerWidget._spanY = 2;
            bannerWidget._x = 0;
            bannerWidget._y = 1;
            layout.addItem(bannerWidget, 0, ContainerType.Desktop);

            Logger.debug("ClockWidget add widget success");
        }
    }

    /**
     * Dock slots are fixed by _x from 0 to 4; when no browser or dialer app is found, slot 1 or 4
     * stays empty instead of later items shifting left.
     */
    public static void addDefaultDockItems(DesktopLayout layout) {
        if (!SettingsManager.getInstance().isAddDefaultDock()) {
            List<Item> dockItems = new ArrayList<>();
            Item homeItem = Item.newActionItem(2);
            homeItem._x = 0;
            dockItems.add(homeItem);
            App browser = AppConfig.getAppManager().getBrowserApp();
            if (browser != null) {
                Item newBrowser = Item.newAppItem(browser);
                newBrowser._x = 1;
                dockItems.add(newBrowser);
            }
            Item searchItem = Item.newActionItem(8);
            searchItem._x = 2;
            dockItems.add(searchItem);
            Item allAppsItem = Item.newActionItem(3);
            allAppsItem._x = 3;
            dockItems.add(allAppsItem);
            App phone = AppConfig.getAppManager().getDialerApp();
            if (phone != null) {
                Item newPhone = Item.newAppItem(phone);
                newPhone._x = 4;
                dockItems.add(newPhone);
            }

            for (Item item : dockItems) {
                layout.addItem(item, 0, ContainerType.Dock);
            }
            SettingsManager.getInstance().setAddDefaultDock(true);
        }
    }


    /**
     * Builds one folder per category and places them on desktop pages 1 and later. A category with
     * two or more matching apps becomes a 1x1 group labeled with the category key, one match
     * becomes a plain app item, and none adds nothing. Exceptions are printed and swallowed,
     * leaving the flag unset so the next call tries again.
     */
    public static void addAppFolders(DesktopLayout layout, List<App> allApp) {
        try {
            if (layout == null || allApp == null) return;
            if (SettingsManager.getInstance().isAddDefaultFolder()) return;//already add default folders.
            List<Item> itemList = new ArrayList<>();
            HashMap<String, List<String>> categoryMap = AppCategories.loadCategories(BpApplication.getContext());
            // HashMap iteration order is unspecified, so folder placement follows no fixed
            // category order.
            for (String key : categoryMap.keySet()) {
                List<String> packageList = categoryMap.get(key);
                List<Item> appItems = new ArrayList<>();
                for (App app : allApp) {
                    if (key.equals("Personalization")) {
                        // Since && binds tighter than ||, Personalization also takes every app
                        // whose package starts with com.launcher or live.wallpaper, whatever its
                        // type or list membership.
                        if (packageList.contains(app.getPackageName()) && app.type == 0 || app.getPackageName().startsWith("com.launcher") || app.getPackageName().startsWith("live.wallpaper"))
                            appItems.add(Item.newAppItem(app));
                    } else {
                        if (packageList.contains(app.getPackageName()) && app.type == 0) {
                            appItems.add(Item.newAppItem(app));
                        }
                    }
                }
                if (appItems.size() > 1) {
                    Item groupItem = Item.newGroupItem();
                    groupItem._label = key;
                    groupItem.setSpanX(1);
                    groupItem.setSpanY(1);
                    groupItem.setItems(appItems);
                    itemList.add(groupItem);
                } else if (appItems.size() == 1) {
                    itemList.add(appItems.get(0));
                }
            }

            if (!itemList.isEmpty()) {
                int rows = AppConfig.getSettings().getDesktopRows();
                int cols = AppConfig.getSettings().getDesktopColumns();
                int pageItemCount = rows * cols;
                int pageContains = layout.getDesktopItemCount();

                // Ceiling of (new items plus existing desktop items) over cells per page: 6 rows
                // by 4 columns is 24 cells, and 20 folders plus 9 existing items give (20 + 9 +
                // 23) / 24 = 2 pages. Zero rows or columns divide by zero and land in the catch.
                int totalPageNum = (itemList.size() + pageContains + pageItemCount - 1) / pageItemCount;

                int loopIndex = 0;
                Logger.debug("folder item save data size " + itemList.size());
                Logger.debug("folder item save data totalPageNum " + totalPageNum);
                // Loop page i writes to desktop page i + 1 and skips occupied cells; items left
                // over once these pages fill are not placed, yet the flag is still set.
                for (int i = 0; i < totalPageNum; i++) {
                    for (int j = 0; j < rows; j++) {
                        for (int k = 0; k < cols; k++) {
                            Logger.debug("folder item save data loop index " + loopIndex);
                            if (loopIndex < itemList.size()) {
                                if (!layout.isOccupied(k, j, i + 1)) {
                                    Item item = itemList.get(loopIndex);
                                    item._y = j;
                                    item._x = k;
                                    Logger.debug("folder item save location " + item.getLocationInfo());
                                    layout.addItem(item, i + 1, ContainerType.Desktop);
                                    loopIndex++;
                                } else {
                                    Logger.warn("folder item save location jump   x:" + k + " y:" + j);
                                }
                            }
                        }
                    }
                }
            }

            SettingsManager.getInstance().setAddDefaultFolder(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns three lines: HHmm, then month/day before the weekday for languages ending in zh and
     * after it otherwise. For example, 09:05 on Tuesday 3 March in English gives 0905, Tue, 03/03.
     * The quoted newlines are literal pattern text that split separates.
     */
    public static String[] getCalendarLines() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        String language = Locale.getDefault().getLanguage();
        SimpleDateFormat sdf;
        if (language.endsWith("zh")) {
            sdf = new SimpleDateFormat("HHmm'\n'MM/dd'\n'EEE");
        } else {
            sdf = new SimpleDateFormat("HHmm'\n'EEE'\n'MM/dd");
        }
        String strTime = sdf.format(calendar.getTime());
        String[] lines = strTime.split("\n");
        for (int i = 0; i < lines.length; i++) {
            // Shortens the Chinese weekday prefix; lines without it pass through unchanged.
            lines[i] = lines[i].replaceAll("星期", "周");
            Logger.info("calendar line " + i + " = " + lines[i]);
        }
        return lines;
    }

    /**
     * Returns the placed item, or null when either item is null or placement throws.
     */
    public static Item addAppItemToDesktop(App app) {
        Item appItem = Item.newAppItem(app);
        Item last = AppConfig.getDesktopLayout().getLastDesktopItem();
        if (appItem == null || last == null) return null;
        try {
            Logger.debug("query last desktop lastItem is:" + last.toString());
            int rows = AppConfig.getSettings().getDesktopRows() - 1;
            int cols = AppConfig.getSettings().getDesktopColumns();
            int pageItemCount = rows * cols;
            int pageX = last.getX(), pageY = last.getY(), pageN = last.getPage();
            // Rows are counted one fewer than the setting: 6 rows and 4 columns give 20 cells. A
            // last item at (3,4) gives 4 * 5 = 20, so the new item starts the next page at (0,0).
            // A last item at (3,1) gives 8 and hits the column edge, moving to (0,2).
            if ((pageX + 1) * (pageY + 1) >= pageItemCount) {
                pageN++;
                pageX = 0;
                pageY = 0;
            } else {
                if ((pageX + 1) >= cols) {
                    pageX = 0;
                    pageY++;
                } else {
                    pageX++;
                }
            }
            appItem._x = pageX;
            appItem._y = pageY;
            appItem.setPage(pageN);
            Logger.debug("query new desktop newAppItem is:" + appItem.toString());
            AppConfig.getDesktopLayout().addItem(appItem, pageN, ContainerType.Desktop);
            return appItem;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Runs only while no icon series is stored. It copies icons/<type>_<id>.zip from assets into
     * the cache, unzips it into the pack's icon directory, and records the pack only if unzip
     * succeeds, so a failed unzip leaves the setting empty for a retry. IOExceptions are printed
     * and swallowed.
     */
    public static void loadDefaultIconPack(Context context) {
        if (TextUtils.isEmpty(SettingsManager.getInstance().getIconSeries())) {
            String packName = context.getResources().getString(R.string.default_icon_type) +
                    "_" + context.getResources().getString(R.string.default_icon_id);
            File file = new File(BpApplication.cachePath, packName + ".zip");
            Logger.info("Load icon path" + file.getAbsolutePath());
            File targetPath = new File(IconStorage.getIconDirPath(packName));

            try {
                InputStream inputStream = context.getAssets().open("icons/" + packName + ".zip");
                AppUtils.writeStreamToFile(inputStream, file.getAbsolutePath());

                if (ZipUtils.unzip(file.getAbsolutePath(), targetPath.getAbsolutePath() + File.separator)) {
                    SettingsManager.getInstance().setIconSeries(packName);
                }
                file.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public static void setWorkspaceBackground(HomeActivity context, int color) {
        if (null == context) {
            return;
        }
        context.getWorkspace().setBackgroundColor(color);
    }

    /**
     * Also returns without change when the activity has no dock view.
     */
    public static void setDockBackground(HomeActivity context, int color) {
        if (null == context || context.getDock() == null) {
            return;
        }

        context.getDock().setBackgroundColor(color);
    }
}
