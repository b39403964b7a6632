package com.bp.download;

/**
 * Other wallpaper apps (params type, pkgName): a list of ClassifyModel.
 */
public class ClassifyRequest extends ApiRequest {
    @Override
    public String getUrl() {
        return getBaseUrl() + "/v4/classify/list";
    }
}
