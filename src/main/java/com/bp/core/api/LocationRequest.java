package com.bp.core.api;

import com.bp.download.ApiRequest;

/**
 * Where the device is: a LocationModel.
 */
public class LocationRequest extends ApiRequest {
    @Override
    public String getUrl() {
        return getBaseUrl() + "/v4/location";
    }
}
