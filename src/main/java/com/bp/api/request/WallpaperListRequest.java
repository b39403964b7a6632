package com.bp.api.request;

import com.bp.download.ApiRequest;

/**
 * The store's resources (params deviceId = page, resourceType, wallpaperType): a list of ResMode
 * in a {code: 200, message, result} envelope.
 */
public class WallpaperListRequest extends ApiRequest {
    @Override
    public String getUrl() {
        return getBaseUrl() + "/v4/resource/list";
    }
}
