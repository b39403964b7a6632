/*
 * Fills one shared map in a static initializer. Each put call assigns one suffix, from _1 to _24,
 * to every package in its group, so several packages can share one icon. Callers read
 * packageIconSuffixes directly.
 */
package theme.icon.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Package name -> suffix of its icon in a theme's icon series (lwp_<themeId><suffix>.png).
 */
public class IconMapping {
    /**
     * Public, static and mutable, so any code can read it or add to it; looking up a package that
     * is not listed returns null.
     */
    public static final Map<String, String> packageIconSuffixes = new HashMap<>();

    static {
        put("_1", "com.android.contacts", "com.google.android.contacts", "com.samsung.android.contacts");
        put("_2", "com.android.browser", "com.sec.android.app.sbrowser", "com.mi.globalbrowser");
        put("_3", "com.android.camera", "com.android.camera2", "com.google.android.GoogleCamera", "com.sec.android.app.camera");
        put("_4", "com.android.gallery3d", "com.google.android.apps.photos", "com.sec.android.gallery3d", "com.miui.gallery");
        put("_5", "com.android.settings");
        put("_6", "com.android.dialer", "com.google.android.dialer", "com.samsung.android.dialer");
        put("_7", "com.android.mms", "com.google.android.apps.messaging", "com.samsung.android.messaging");
        put("_8", "com.android.calendar", "com.google.android.calendar", "com.samsung.android.calendar");
        put("_9", "com.android.deskclock", "com.google.android.deskclock", "com.sec.android.app.clockpackage");
        put("_10", "com.android.calculator2", "com.google.android.calculator", "com.sec.android.app.popupcalculator");
        put("_11", "com.android.music", "com.google.android.music", "com.google.android.apps.youtube.music");
        put("_12", "com.android.email", "com.samsung.android.email.provider");
        put("_13", "com.google.android.apps.maps");
        put("_14", "com.android.vending");
        put("_15", "com.google.android.youtube");
        put("_16", "com.google.android.gm");
        put("_17", "com.android.chrome");
        put("_18", "com.facebook.katana");
        put("_19", "com.whatsapp");
        put("_20", "com.instagram.android");
        put("_21", "com.facebook.orca");
        put("_22", "com.twitter.android");
        put("_23", "com.android.documentsui", "com.google.android.apps.nbu.files", "com.sec.android.app.myfiles");
        put("_24", "com.google.android.googlequicksearchbox");
    }

    /**
     * Entries are added in order, so a package passed twice would keep the later suffix. Example:
     * looking up com.android.camera2 yields _3.
     */
    private static void put(String suffix, String... packages) {
        for (String pkg : packages) {
            packageIconSuffixes.put(pkg, suffix);
        }
    }
}
