package com.bp.download;

/**
 * The home screen's banner carousel: a list of BannerRecommModel.
 */
public class BannerRequest extends ApiRequest {
    @Override
    public String getUrl() {
        return getBaseUrl() + "/v4/banner/list";
    }
}
