/*
 * Serves the sticker packs listed in the assets to WhatsApp through a read-only content provider.
 * onCreate registers four URI patterns under the authority from StickerContract. query answers
 * metadata and sticker lists as MatrixCursors, and openAssetFile opens the image files. Both read
 * one pack list, which getPacks loads from StickerPackLoader on first use and then keeps for the
 * provider's lifetime. insert, delete and update always throw.
 */
package com.bp.emoji;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bp.model.Sticker;
import com.bp.model.StickerPack;
import com.bp.util.AppUtils;
import com.bp.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves the asset sticker packs to WhatsApp: content://&lt;authority&gt;/metadata (all packs),
 * metadata/&lt;identifier&gt; (one pack), stickers/&lt;identifier&gt; (its stickers) and
 * stickers_asset/&lt;identifier&gt;/&lt;file&gt; (a sticker or tray image).
 */
public class StickerContentProvider extends ContentProvider {

    private static final String STICKER_PACK_IDENTIFIER_IN_QUERY = "sticker_pack_identifier";
    private static final String STICKER_PACK_NAME_IN_QUERY = "sticker_pack_name";
    private static final String STICKER_PACK_PUBLISHER_IN_QUERY = "sticker_pack_publisher";
    private static final String STICKER_PACK_ICON_IN_QUERY = "sticker_pack_icon";
    private static final String ANDROID_APP_DOWNLOAD_LINK_IN_QUERY = "android_play_store_link";
    private static final String IOS_APP_DOWNLOAD_LINK_IN_QUERY = "ios_app_download_link";
    private static final String PUBLISHER_EMAIL = "sticker_pack_publisher_email";
    private static final String PUBLISHER_WEBSITE = "sticker_pack_publisher_website";
    private static final String PRIVACY_POLICY_WEBSITE = "sticker_pack_privacy_policy_website";
    private static final String LICENSE_AGREEMENT_WEBSITE = "sticker_pack_license_agreement_website";
    private static final String IMAGE_DATA_VERSION = "image_data_version";
    private static final String AVOID_CACHE = "whatsapp_will_not_cache_stickers";
    private static final String STICKER_FILE_NAME_IN_QUERY = "sticker_file_name";
    private static final String STICKER_FILE_EMOJI_IN_QUERY = "sticker_emoji";

    private static final String METADATA = "metadata";
    private static final String STICKERS = "stickers";
    private static final int METADATA_CODE = 1;
    private static final int METADATA_CODE_FOR_SINGLE_PACK = 2;
    private static final int STICKERS_CODE = 3;
    private static final int STICKERS_ASSET_CODE = 4;

    /**
     * Created with NO_MATCH, so any URI not registered in onCreate matches -1 and falls into the
     * default branches.
     */
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Null until the first query or file request; getPacks fills it in.
     */
    private List<StickerPack> packs;

    @Override
    public boolean onCreate() {
        String authority = StickerContract.getAuthority();
        matcher.addURI(authority, METADATA, METADATA_CODE);
        // '*' matches exactly one path segment, so metadata/<id> selects a single pack and deeper
        // paths do not match.
        matcher.addURI(authority, METADATA + "/*", METADATA_CODE_FOR_SINGLE_PACK);
        matcher.addURI(authority, STICKERS + "/*", STICKERS_CODE);
        // Two wildcards: the pack identifier, then the file name.
        matcher.addURI(authority, StickerPackLoader.STICKERS_ASSET + "/*/*", STICKERS_ASSET_CODE);
        return true;
    }

    /**
     * Synchronized because provider calls can arrive on several binder threads at once. This keeps
     * contents.json from being parsed more than once at startup.
     */
    private synchronized List<StickerPack> getPacks() {
        if (packs == null) {
            packs = StickerPackLoader.loadStickerPacks(getContext());
        }
        return packs;
    }

    /**
     * A linear search by identifier. It returns null when no pack matches; query turns that into
     * an empty cursor and openAssetFile into a FileNotFoundException.
     */
    private StickerPack findPack(String identifier) {
        for (StickerPack pack : getPacks()) {
            if (pack.identifier.equals(identifier)) {
                return pack;
            }
        }
        return null;
    }

    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        switch (matcher.match(uri)) {
            case METADATA_CODE:
                return packsCursor(getPacks(), uri);
            case METADATA_CODE_FOR_SINGLE_PACK: {
                List<StickerPack> list = new ArrayList<>();
                // An unknown identifier produces a cursor with no rows rather than an error.
                StickerPack pack = findPack(uri.getLastPathSegment());
                if (pack != null) {
                    list.add(pack);
                }
                return packsCursor(list, uri);
            }
            case STICKERS_CODE: {
                MatrixCursor cursor = new MatrixCursor(new String[]{STICKER_FILE_NAME_IN_QUERY, STICKER_FILE_EMOJI_IN_QUERY});
                StickerPack pack = findPack(uri.getLastPathSegment());
                if (pack != null) {
                    for (Sticker sticker : pack.stickers) {
                        // A sticker's emojis are joined with commas into one column. A sticker
                        // with no emojis gets an empty string.
                        cursor.addRow(new Object[]{sticker.imageFileName, TextUtils.join(",", sticker.emojis)});
                    }
                }
                // Lets observers registered on this URI be notified of changes.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            }
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    private Cursor packsCursor(List<StickerPack> list, Uri uri) {
        // The column order must match the order of the values in each row added below.
        MatrixCursor cursor = new MatrixCursor(new String[]{
                STICKER_PACK_IDENTIFIER_IN_QUERY, STICKER_PACK_NAME_IN_QUERY, STICKER_PACK_PUBLISHER_IN_QUERY,
                STICKER_PACK_ICON_IN_QUERY, ANDROID_APP_DOWNLOAD_LINK_IN_QUERY, IOS_APP_DOWNLOAD_LINK_IN_QUERY,
                PUBLISHER_EMAIL, PUBLISHER_WEBSITE, PRIVACY_POLICY_WEBSITE, LICENSE_AGREEMENT_WEBSITE,
                IMAGE_DATA_VERSION, AVOID_CACHE});
        for (StickerPack pack : list) {
            // avoidCache is stored as 1 or 0 so that readers can take it as an integer.
            cursor.addRow(new Object[]{pack.identifier, pack.name, pack.publisher, pack.trayImageFile,
                    pack.androidPlayStoreLink, pack.iosAppStoreLink, pack.publisherEmail, pack.publisherWebsite,
                    pack.privacyPolicyWebsite, pack.licenseAgreementWebsite, pack.imageDataVersion,
                    pack.avoidCache ? 1 : 0});
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Only files that belong to a listed pack are served. A compressed asset cannot be opened as
     * a descriptor, so it is then copied to the cache once and served from there.
     */
    @Override
    public AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        if (matcher.match(uri) != STICKERS_ASSET_CODE || segments.size() != 3) {
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        String identifier = segments.get(1);
        String fileName = segments.get(2);
        StickerPack pack = findPack(identifier);
        // Only the tray image or a sticker listed for that pack can be opened, so no other asset
        // path can be reached through this URI.
        if (pack == null || !isPackFile(pack, fileName)) {
            throw new FileNotFoundException("No sticker file: " + uri);
        }
        String assetPath = identifier + "/" + fileName;
        try {
            // openFd works only for assets stored uncompressed in the package. For a compressed
            // asset it throws IOException, and the fallback below runs.
            return getContext().getAssets().openFd(assetPath);
        } catch (IOException e) {
            File copy = new File(getContext().getCacheDir(), "stickers/" + assetPath);
            // A copy made by an earlier request is reused as it is.
            if (!copy.exists()) {
                try {
                    AppUtils.writeStreamToFile(getContext().getAssets().open(assetPath), copy.getAbsolutePath());
                } catch (IOException ex) {
                    Logger.error(ex);
                    throw new FileNotFoundException("Cannot open " + assetPath);
                }
            }
            // Offset 0 with an unknown length makes the reader take the whole cached file.
            return new AssetFileDescriptor(ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY),
                    0, AssetFileDescriptor.UNKNOWN_LENGTH);
        }
    }

    private static boolean isPackFile(StickerPack pack, String fileName) {
        if (fileName.equals(pack.trayImageFile)) {
            return true;
        }
        for (Sticker sticker : pack.stickers) {
            if (fileName.equals(sticker.imageFileName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        String authority = StickerContract.getAuthority();
        switch (matcher.match(uri)) {
            case METADATA_CODE:
                return "vnd.android.cursor.dir/vnd." + authority + "." + METADATA;
            case METADATA_CODE_FOR_SINGLE_PACK:
                return "vnd.android.cursor.item/vnd." + authority + "." + METADATA;
            case STICKERS_CODE:
                return "vnd.android.cursor.dir/vnd." + authority + "." + STICKERS;
            case STICKERS_ASSET_CODE:
                // The type is chosen by the file extension alone: a name ending in ".png" gives
                // image/png, and any other name, such as "a.webp", gives image/webp.
                return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // Callers cannot change the packs; all three write operations refuse.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
