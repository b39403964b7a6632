package com.bp.download;

import com.bp.net.http.callback.ResponseCallback;
import com.bp.net.http.task.DownloadTask;

/**
 * The emoji of one category (param typeCode): a list of EmojiType. loadEmojiTypes asks for the
 * categories themselves, also a list of EmojiType.
 */
public class EmojiListRequest extends ApiRequest {

    @Override
    public String getUrl() {
        return getBaseUrl() + "/v4/emoji/list";
    }

    public DownloadTask loadEmojiTypes(ResponseCallback callback) {
        return request(getBaseUrl() + "/v4/emoji/types", callback);
    }
}
