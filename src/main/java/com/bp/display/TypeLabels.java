package com.bp.display;

/**
 * Fixed package lists and labels used to pick special apps and to name resource types.
 */
public class TypeLabels {
    /**
     * Substrings of browser packages; index 1 is preferred over index 0.
     */
    public static final String[] browserPackages = {"browser", "chrome"};

    /**
     * Apps offered first as share targets.
     */
    public static final String[] featuredPackages = {
            "com.whatsapp",
            "com.facebook.orca",
            "com.facebook.katana",
            "com.instagram.android",
            "com.twitter.android",
            "com.snapchat.android"
    };

    public static final String[] dialerPackages = {
            "com.android.dialer",
            "com.google.android.dialer",
            "com.samsung.android.dialer",
            "com.android.contacts"
    };

    /**
     * Indexed by the server's resource type: 0 wallpaper, 1 live wallpaper, 2 icons, 3 theme,
     * 4 app, 5 game, 6 web page.
     */
    public static final String[] labels = {"Wallpaper", "Live Wallpaper", "Icons", "Theme", "App", "Game", "Web"};

    public static final String ACTION_THEME = "theme";
    public static final String ACTION_SINGLE = "single";
    public static final String ACTION_GAME = "game";
}
