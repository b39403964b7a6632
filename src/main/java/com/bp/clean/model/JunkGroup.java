package com.bp.clean.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One category of junk (memory, cache, residual files, APK files) and its items.
 */
public class JunkGroup {

    private final String title;
    private final List<JunkItem> items = new ArrayList<>();

    public JunkGroup(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public List<JunkItem> getItems() {
        return items;
    }

    /**
     * Sums the top-level items only; the files listed under an expanded app cache are already in
     * that cache's size.
     */
    public long getTotalSize() {
        long total = 0;
        for (JunkItem item : items) {
            if (!(item instanceof JunkFile)) {
                total += item.size;
            }
        }
        return total;
    }
}
