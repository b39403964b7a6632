package com.bp.clean.model;

/**
 * One row of junk: a name, its size in bytes and the path it lives at (null for memory items).
 */
public class JunkItem {

    public String name;
    public long size;
    public String path;
    public boolean selected = true;

    public JunkItem() {
    }

    public JunkItem(String name, long size, String path) {
        this.name = name;
        this.size = size;
        this.path = path;
    }

    /**
     * 0 = not selected, 1 = selected, 2 = partly selected.
     */
    public int getSelectState() {
        return selected ? 1 : 0;
    }
}
