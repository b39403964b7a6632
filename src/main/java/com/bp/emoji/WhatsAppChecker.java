/*
 * Answers whether WhatsApp and WhatsApp Business are installed, and whether they report a sticker
 * pack as added. isWhitelistedInAllApps first requires at least one of the two apps, then asks
 * each one through isWhitelistedInApp. That method queries the app's whitelist-check content
 * provider, passing this app's provider authority and the pack identifier. Because a missing or
 * disabled app counts as whitelisted, with only WhatsApp installed the answer depends on WhatsApp
 * alone.
 */
package com.bp.emoji;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

public class WhatsAppChecker {
    static boolean isPackageEnabled(String packageName, PackageManager pm) {
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            if (info != null) {
                // An installed but disabled app reports false, the same as a missing one.
                return info.enabled;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    static boolean isWhatsAppWhitelisted(@NonNull Context context, @NonNull String identifier) {
        return isWhitelistedInApp(context, identifier, "com.whatsapp");
    }

    static boolean isWhatsAppBusinessWhitelisted(@NonNull Context context, @NonNull String identifier) {
        return isWhitelistedInApp(context, identifier, "com.whatsapp.w4b");
    }

    static boolean isWhatsAppInstalled(PackageManager pm) {
        return isPackageEnabled("com.whatsapp", pm);
    }

    static boolean isWhatsAppBusinessInstalled(PackageManager pm) {
        return isPackageEnabled("com.whatsapp.w4b", pm);
    }

    public static boolean isWhitelistedInAllApps(@NonNull Context context, @NonNull String identifier) {
        // Any exception from the lookups, such as a missing result column, leaves the answer
        // false.
        boolean isWhitelisted = false;
        try {
            if (!isWhatsAppInstalled(context.getPackageManager()) && !isWhatsAppBusinessInstalled(context.getPackageManager())) {
                return false;
            }
            boolean isWhitelistedInWa = isWhatsAppWhitelisted(context, identifier);
            boolean isWhitelistedInWAb = isWhatsAppBusinessWhitelisted(context, identifier);
            if (isWhitelistedInWa && isWhitelistedInWAb) {
                isWhitelisted = true;
            }
        } catch (Exception e) {
        }
        return isWhitelisted;
    }

    // A target app that is not installed counts as whitelisted
    private static boolean isWhitelistedInApp(@NonNull Context context, @NonNull String identifier, String targetPackage) {
        final PackageManager pm = context.getPackageManager();
        boolean enable = isPackageEnabled(targetPackage, pm);
        if (!enable) {
            return true;
        }
        String queryUriBase = ".provider.sticker_whitelist_check";
        // For WhatsApp this gives com.whatsapp.provider.sticker_whitelist_check.
        final String checkAuthority = targetPackage + queryUriBase;
        ProviderInfo providerInfo = pm.resolveContentProvider(checkAuthority, PackageManager.GET_META_DATA);

        // The app is enabled but has no such provider, so the pack is treated as not whitelisted.
        if (providerInfo == null) {
            return false;
        }

        Uri queryUri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(checkAuthority)
                .appendPath("is_whitelisted")
                .appendQueryParameter("authority", StickerContract.getAuthority())
                .appendQueryParameter("identifier", identifier)
                .build();

        // Only the result column of the first row counts, and only the value 1 means whitelisted.
        // A null or empty cursor falls through to false, and try-with-resources closes the cursor.
        try (Cursor cursor = context.getContentResolver().query(queryUri, null, null, null, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    final int columnIndex = cursor.getColumnIndexOrThrow("result");
                    final int whiteListResult = cursor.getInt(columnIndex);
                    return whiteListResult == 1;
                }
            }
        }

        return false;
    }
}
