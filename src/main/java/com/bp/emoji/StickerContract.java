package com.bp.emoji;

public class StickerContract {
    /**
     * Must equal the authority passed in the whitelist query in WhatsAppChecker.
     */
    public static String getAuthority() {
        return "live.wallpaper.t910000536.stickercontentprovider";
    }
}
