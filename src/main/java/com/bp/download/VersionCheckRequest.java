package com.bp.download;

/**
 * Whether a newer version exists (params pkgName, versionCode, versionName): {hasNew}.
 */
public class VersionCheckRequest extends ApiRequest {
    @Override
    public String getUrl() {
        return getBaseUrl() + "/v4/version/check";
    }
}
