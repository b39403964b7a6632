/*
 * Builds StickerPack objects from the JSON index contents.json in the assets and from the image
 * files next to it. loadStickerPacks parses every pack, copies the store links from the JSON root
 * into each one, and adds up the bytes of the pack's stickers into a readable size. Every call
 * reads and measures everything again. loadStickerPack searches that list, and getStickerUri
 * builds the stickers_asset URI that StickerContentProvider serves.
 */
package com.bp.emoji;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.format.Formatter;

import com.bp.model.Sticker;
import com.bp.model.StickerPack;
import com.bp.util.AppUtils;
import com.bp.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the sticker packs from the assets: contents.json lists them, and each pack's tray icon
 * and stickers sit in a folder named after its identifier.
 */
public class StickerPackLoader {

    static final String CONTENTS_FILE = "contents.json";
    static final String STICKERS_ASSET = "stickers_asset";

    /**
     * An empty list when contents.json is missing or broken.
     */
    public static List<StickerPack> loadStickerPacks(Context context) {
        List<StickerPack> packs = new ArrayList<>();
        try {
            // The catch sits outside the loop, so a malformed pack ends parsing there. The packs
            // parsed before it are returned, and the rest are lost.
            JSONObject root = new JSONObject(AppUtils.readAssetText(context, CONTENTS_FILE));
            JSONArray array = root.getJSONArray("sticker_packs");
            for (int i = 0; i < array.length(); i++) {
                StickerPack pack = parsePack(array.getJSONObject(i));
                // The store links are read from the JSON root rather than from each pack, so every
                // pack gets the same values.
                pack.androidPlayStoreLink = root.optString("android_play_store_link");
                pack.iosAppStoreLink = root.optString("ios_app_store_link");
                // Only sticker images are counted; the tray icon is not. The total is formatted
                // for the device, for example "1.2 MB".
                pack.size = Formatter.formatShortFileSize(context, getPackBytes(context, pack));
                packs.add(pack);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        return packs;
    }

    /**
     * The pack whose identifier is the given id, or null.
     */
    public static StickerPack loadStickerPack(Context context, int id) {
        for (StickerPack pack : loadStickerPacks(context)) {
            // Identifiers are strings in the JSON, so the int is compared in its decimal form: id
            // 3 matches identifier "3" but not "03".
            if (String.valueOf(id).equals(pack.identifier)) {
                return pack;
            }
        }
        return null;
    }

    /**
     * The sticker provider's address of one file of a pack (sticker or tray icon).
     */
    public static Uri getStickerUri(String identifier, String stickerName) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(StickerContract.getAuthority())
                .appendPath(STICKERS_ASSET)
                .appendPath(identifier)
                .appendPath(stickerName)
                .build();
    }

    private static StickerPack parsePack(JSONObject json) throws JSONException {
        StickerPack pack = new StickerPack(json.getString("identifier"), json.getString("name"),
                json.optString("publisher"), json.getString("tray_image_file"));
        // A missing image_data_version defaults to "1". The other optional strings default to the
        // empty string through optString.
        pack.imageDataVersion = json.optString("image_data_version", "1");
        pack.avoidCache = json.optBoolean("avoid_cache", false);
        pack.publisherEmail = json.optString("publisher_email");
        pack.publisherWebsite = json.optString("publisher_website");
        pack.privacyPolicyWebsite = json.optString("privacy_policy_website");
        pack.licenseAgreementWebsite = json.optString("license_agreement_website");
        pack.desc = json.optString("desc");
        pack.cover = json.optString("cover");
        pack.iconPath = json.optString("icon_path");
        pack.isAd = json.optBoolean("is_ad", false);
        JSONArray stickers = json.getJSONArray("stickers");
        for (int i = 0; i < stickers.length(); i++) {
            JSONObject sticker = stickers.getJSONObject(i);
            List<String> emojis = new ArrayList<>();
            JSONArray emojiArray = sticker.optJSONArray("emojis");
            // A sticker without an emojis array gets an empty list instead of causing an error.
            for (int j = 0; emojiArray != null && j < emojiArray.length(); j++) {
                emojis.add(emojiArray.getString(j));
            }
            // image_file is required. If it is missing, the resulting exception stops loading of
            // this pack and of every pack after it.
            pack.stickers.add(new Sticker(sticker.getString("image_file"), emojis));
        }
        return pack;
    }

    private static long getPackBytes(Context context, StickerPack pack) {
        long total = 0;
        for (Sticker sticker : pack.stickers) {
            // Each file is read to its end to count its bytes. A file that cannot be opened is
            // logged and adds nothing to the total.
            try (InputStream in = context.getAssets().open(pack.identifier + "/" + sticker.imageFileName)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    total += read;
                }
            } catch (IOException e) {
                Logger.error(e);
            }
        }
        return total;
    }
}
