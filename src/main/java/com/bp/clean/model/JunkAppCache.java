/*
 * Holds one app's cache files and keeps its size equal to the sum of the files added through
 * addFile. Its select state comes from those files.
 */
package com.bp.clean.model;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * The cache of one app; its files are listed under it when expanded.
 */
public class JunkAppCache extends JunkItem {

    public String packageName;
    public Drawable icon;
    public boolean expanded;
    public List<JunkFile> files = new ArrayList<>();

    public JunkAppCache(String packageName, String name) {
        this.packageName = packageName;
        this.name = name;
    }

    public void addFile(JunkFile file) {
        files.add(file);
        // Files put into the list directly, rather than through this method, do not change size.
        size += file.size;
    }

    @Override
    public int getSelectState() {
        // With no files, the item's own selected flag decides.
        if (files.isEmpty()) {
            return super.getSelectState();
        }
        int count = 0;
        for (JunkFile file : files) {
            if (file.getSelectState() == 1) {
                count++;
            }
        }
        // For example, 2 of 3 files selected gives 2 (partly selected), 3 of 3 gives 1 and none
        // gives 0.
        return count == 0 ? 0 : (count == files.size() ? 1 : 2);
    }
}
