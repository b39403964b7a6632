package com.bp.clean.model;

import android.graphics.drawable.Drawable;

/**
 * A file or folder inside an app's cache. Type 0 is shown with its own icon, any other type with
 * the cache icon.
 */
public class JunkFile extends JunkItem {

    public int type = 1;
    public Drawable icon;

    public JunkFile(String name, long size, String path) {
        super(name, size, path);
    }
}
