/*
 * Names the new-wallpaper list endpoint as a path under ApiRequest's base URL.
 */
package com.bp.download;

public class NewWallpaperUrls extends ApiRequest {
    @Override
    public String getUrl() {
        return getBaseUrl() + "/v4/wallpaper/newList/";
    }
}
