package com.bp.network;

import com.bp.download.ApiRequest;

/**
 * Recommended games (params pkgName, type): a list of RecommendGameModel.
 */
public class ServerRequest extends ApiRequest {
    @Override
    public String getUrl() {
        return getBaseUrl() + "/v4/game/list";
    }
}
