package com.bp.clean.model;

import android.graphics.drawable.Drawable;

/**
 * A stray file found on the storage (an APK package): its icon, a label, and when it was written.
 */
public class JunkRecentFile extends JunkItem {

    public Drawable previewIcon;
    public String label;
    public int width;
    public long timestamp;

    public JunkRecentFile(String name, long size, String path) {
        super(name, size, path);
    }
}
