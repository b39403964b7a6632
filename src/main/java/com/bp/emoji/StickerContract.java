package com.bp.emoji;

public class StickerContract {
    /**
     * Must equal the sticker provider's authority in the manifest.
     */
    public static String getAuthority() {
        return "live.wallpaper.t910000536.stickercontentprovider";
    }
}
