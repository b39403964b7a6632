package com.bp.service;

import com.bp.download.ApiRequest;

/**
 * The launcher notify page's feed: a NotifyModel.
 */
public class NotifyRequest extends ApiRequest {
    @Override
    public String getUrl() {
        return getBaseUrl() + "/v4/notify/list";
    }
}
