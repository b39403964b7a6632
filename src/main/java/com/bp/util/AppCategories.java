/*
 * Builds a map from folder name to package names by asking the package manager for every launcher
 * activity and mapping its app's declared category through categoryName. Apps whose category has
 * no folder name are left out, and each package appears at most once per folder.
 */
package com.bp.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Groups the installed launcher apps into folder categories, keyed by folder name, using the
 * category each app declares (API 26+). "Personalization" is always present; the caller fills it
 * with launcher and wallpaper apps.
 */
public class AppCategories {
    private static final String PERSONALIZATION = "Personalization";

    public static HashMap<String, List<String>> loadCategories(Context context) {
        HashMap<String, List<String>> categories = new HashMap<>();
        categories.put(PERSONALIZATION, new ArrayList<String>());
        // Below API 26 the result holds only the empty Personalization list, since the declared
        // category is not read there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return categories;
        }
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo info : infos) {
            ApplicationInfo appInfo = info.activityInfo.applicationInfo;
            String name = categoryName(appInfo.category);
            if (name == null) {
                continue;
            }
            // Folders other than Personalization are created on first use, so a category with no
            // apps has no key.
            List<String> packages = categories.get(name);
            if (packages == null) {
                packages = new ArrayList<>();
                categories.put(name, packages);
            }
            // An app with several launcher activities is resolved once per activity; this check
            // keeps one entry, e.g. a game with two launcher activities is listed once under
            // Games.
            if (!packages.contains(appInfo.packageName)) {
                packages.add(appInfo.packageName);
            }
        }
        return categories;
    }

    private static String categoryName(int category) {
        switch (category) {
            case ApplicationInfo.CATEGORY_GAME:
                return "Games";
            case ApplicationInfo.CATEGORY_AUDIO:
                return "Music & Audio";
            case ApplicationInfo.CATEGORY_VIDEO:
                return "Video";
            case ApplicationInfo.CATEGORY_IMAGE:
                return "Photography";
            case ApplicationInfo.CATEGORY_SOCIAL:
                return "Social";
            case ApplicationInfo.CATEGORY_NEWS:
                return "News";
            case ApplicationInfo.CATEGORY_MAPS:
                return "Maps & Navigation";
            case ApplicationInfo.CATEGORY_PRODUCTIVITY:
                return "Productivity";
            // Undefined and unlisted categories return null and are skipped by the caller.
            default:
                return null;
        }
    }
}
