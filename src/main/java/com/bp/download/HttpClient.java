package com.bp.download;

/**
 * The pull-down feed: a list of PullDownModel.
 */
public class HttpClient extends ApiRequest {
    @Override
    public String getUrl() {
        return getBaseUrl() + "/v4/pulldown/list";
    }
}
