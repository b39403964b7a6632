package com.bp.model;

/**
 * A recommended app in the notify page; a tap opens its theme page.
 */
public class APPCommModel implements NotifyResModel {
    public String pkgName;
    public String title;
    public String guidePath;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getPkgName() {
        return pkgName;
    }

    @Override
    public String getGuidePath() {
        return guidePath;
    }
}
