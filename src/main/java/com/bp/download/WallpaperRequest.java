package com.bp.download;

/**
 * The wallpaper carousel (params type, pkgName): a list of WallpaperModel.
 */
public class WallpaperRequest extends ApiRequest {
    @Override
    public String getUrl() {
        return getBaseUrl() + "/v4/wallpaper/list";
    }
}
