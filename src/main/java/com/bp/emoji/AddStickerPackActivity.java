/*
 * Base class for the sticker screens. It opens a pack's detail screen and asks WhatsApp to add a
 * pack. addStickerPackToWhatsApp checks which WhatsApp apps are installed and which of them
 * already list the pack, builds the ENABLE_STICKER_PACK intent and starts it for a result under
 * ADD_PACK. onActivityResult then shows WhatsApp's validation error if the pack was refused. The
 * intent names this app's provider authority, so WhatsApp reads the pack through
 * StickerContentProvider.
 */
package com.bp.emoji;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.bp.launcher.activity.LauncherBaseActivity;
import com.bp.model.StickerPack;
import com.bp.util.Logger;

import live.wallpaper.t910000536.R;

/**
 * Base of the sticker screens: opens a pack's page, and asks WhatsApp (or WhatsApp Business) to
 * add a pack (request code 200).
 */
public class AddStickerPackActivity extends LauncherBaseActivity {

    /**
     * The request code that onActivityResult checks to recognize replies to the add-pack intent.
     */
    public static final int ADD_PACK = 200;

    protected void startPackActivity(Class<?> activityClass, StickerPack pack) {
        Intent intent = new Intent(this, activityClass);
        // The pack is passed as an intent extra, so StickerPack has to be Parcelable or
        // Serializable.
        intent.putExtra("param_name", pack);
        startActivity(intent);
    }

    /**
     * Sends the add-pack intent to the WhatsApp app that does not have the pack yet (a chooser
     * when both lack it); says so when neither WhatsApp app is installed.
     */
    protected void addStickerPackToWhatsApp(String identifier, String stickerPackName) {
        try {
            if (!WhatsAppChecker.isWhatsAppInstalled(getPackageManager()) && !WhatsAppChecker.isWhatsAppBusinessInstalled(getPackageManager())) {
                Toast.makeText(this, R.string.add_pack_fail_whatsapp_missing, Toast.LENGTH_LONG).show();
                return;
            }
            boolean inWhatsApp = WhatsAppChecker.isWhatsAppWhitelisted(this, identifier);
            boolean inBusiness = WhatsAppChecker.isWhatsAppBusinessWhitelisted(this, identifier);
            Intent intent = createAddPackIntent(identifier, stickerPackName);
            // Neither app lists the pack, so the user chooses which app receives it.
            if (!inWhatsApp && !inBusiness) {
                startActivityForResult(Intent.createChooser(intent, getString(R.string.add_to_whatsapp)), ADD_PACK);
            } else if (!inWhatsApp) {
                intent.setPackage("com.whatsapp");
                startActivityForResult(intent, ADD_PACK);
            } else if (!inBusiness) {
                intent.setPackage("com.whatsapp.w4b");
                startActivityForResult(intent, ADD_PACK);
            } else {
                // Both apps already have the pack, so no intent is sent.
                Toast.makeText(this, R.string.detail_sticker_pack_added, Toast.LENGTH_LONG).show();
            }
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app handles the action; this is reported to the user as a
            // WhatsApp that needs updating.
            Logger.error(e);
            Toast.makeText(this, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
        }
    }

    private Intent createAddPackIntent(String identifier, String stickerPackName) {
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        // The authority WhatsApp queries for the pack's metadata and files; it must match the
        // provider's registered authority.
        intent.putExtra("sticker_pack_authority", StickerContract.getAuthority());
        intent.putExtra("sticker_pack_name", stickerPackName);
        return intent;
    }

    /**
     * WhatsApp answers a refused pack with RESULT_CANCELED and its reason in "validation_error".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only cancellations that carry data are examined. A cancellation without a
        // validation_error extra shows nothing.
        if (requestCode == ADD_PACK && resultCode == RESULT_CANCELED && data != null) {
            String error = data.getStringExtra("validation_error");
            if (error != null) {
                Logger.error("add sticker pack: " + error);
                Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
