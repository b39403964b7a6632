package com.bp.clean.model;

/**
 * A folder left on the storage by an app that is no longer installed.
 */
public class JunkResidualItem extends JunkItem {

    public String packageName;

    public JunkResidualItem(String packageName, long size, String path) {
        super(packageName, size, path);
        this.packageName = packageName;
    }
}
