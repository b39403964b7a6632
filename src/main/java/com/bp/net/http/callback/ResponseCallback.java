package com.bp.net.http.callback;

/**
 * The answer to one ApiRequest: the response body, or a failure (no connection, an HTTP error).
 */
public interface ResponseCallback {

    void onSuccess(String response);

    void onFailure();
}
