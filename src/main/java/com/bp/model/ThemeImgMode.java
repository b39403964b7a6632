/*
 * Describes one preview image of the app's own theme by its title and guidePath, and maps that
 * path to a local file through WallpaperUtils.getImagePath.
 */
package com.bp.model;

import android.text.TextUtils;

import com.bp.util.WallpaperUtils;

import java.io.File;

/**
 * One preview image of the app's own theme, kept in step with the server by ResManager.
 */
public class ThemeImgMode implements NotifyResModel {
    public String title;
    public String guidePath;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getPkgName() {
        return null;
    }

    @Override
    public String getGuidePath() {
        return guidePath;
    }

    @Override
    public File getLocalFile() {
        if (TextUtils.isEmpty(guidePath)) {
            return null;
        }
        return new File(WallpaperUtils.getImagePath(guidePath));
    }

    @Override
    public boolean equals(Object obj) {
        // Two images are equal when their guidePaths match, two nulls included, and hashCode
        // follows the same path, so they behave correctly as set and map keys.
        return obj instanceof ThemeImgMode && TextUtils.equals(((ThemeImgMode) obj).guidePath, guidePath);
    }

    @Override
    public int hashCode() {
        return guidePath == null ? 0 : guidePath.hashCode();
    }
}
