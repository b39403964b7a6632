package com.bp.api.request;

import com.bp.download.ApiRequest;

/**
 * The wallpaper categories: a list of WallpaperType in a {code: 200, message, result} envelope.
 */
public class WallpaperTypeRequest extends ApiRequest {
    @Override
    public String getUrl() {
        return getBaseUrl() + "/v4/resource/types";
    }
}
