package com.bp.download;

import com.bp.net.http.callback.ResponseCallback;
import com.bp.net.http.task.DownloadTask;

/**
 * The lucky box: fetchLuckyBox asks the server for one reward, a PullDownModel.
 */
public class RequestClient extends ApiRequest {

    @Override
    public String getUrl() {
        return getBaseUrl() + "/v4/luckybox/reward";
    }

    public DownloadTask fetchLuckyBox(ResponseCallback callback) {
        return request(callback);
    }
}
