/*
 * The Builder collects a context, a target constant and a list of image URIs. share then builds
 * one ACTION_SEND or ACTION_SEND_MULTIPLE intent, aims it at a fixed package or wraps it in a
 * chooser, and starts it. Nothing is started when the context is missing or the URI list is
 * missing or empty.
 */
package lib.share.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Sends images (content URIs) straight to one sharing app. Targets: 8 Facebook, 9 WhatsApp; any
 * other value lets the user pick the app from the system chooser.
 */
public class ShareHelper {
    public static final int TARGET_FACEBOOK = 8;
    public static final int TARGET_WHATSAPP = 9;

    private final Context context;
    private final int target;
    private final ArrayList<Uri> uris;

    private ShareHelper(Builder builder) {
        this.context = builder.context;
        this.target = builder.target;
        this.uris = builder.uris;
    }

    /**
     * Maps a target constant to the package its intent is limited to; null means no fixed app.
     */
    private static String packageOf(int target) {
        switch (target) {
            case TARGET_FACEBOOK:
                return "com.facebook.katana";
            case TARGET_WHATSAPP:
                return "com.whatsapp";
            default:
                return null;
        }
    }

    public void share() {
        if (context == null || uris == null || uris.isEmpty()) {
            return;
        }
        Intent intent;
        // One URI goes as a single stream extra; several go as a parcelable list under the same
        // key.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType("image/*");
        // Lets the receiving app read the content URIs without holding its own permission for
        // them.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String packageName = packageOf(target);
        if (packageName != null) {
            // When limited to one package, the intent fails with ActivityNotFoundException if that
            // app is not installed, and the catch below only prints it.
            intent.setPackage(packageName);
        } else {
            intent = Intent.createChooser(intent, null);
        }
        // Starting an activity from a non-Activity context requires a new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * -1 matches no target constant, so without setShareTarget the chooser is used.
         */
        private int target = -1;
        private ArrayList<Uri> uris;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setShareTarget(int target) {
            this.target = target;
            return this;
        }

        public Builder setUris(ArrayList<Uri> uris) {
            // The caller's list is stored as passed, so later changes to it show up in share.
            this.uris = uris;
            return this;
        }

        public ShareHelper build() {
            return new ShareHelper(this);
        }
    }
}
