package com.bp.download;

/**
 * The app to promote when leaving (params type, pkgName): a list of RecommdModel.
 */
public class ExitRecommendRequest extends ApiRequest {
    @Override
    public String getUrl() {
        return getBaseUrl() + "/v4/recommend/exit";
    }
}
