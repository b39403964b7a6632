/*
 * Exposes an emoji pack to the notify page: resourcePath serves as its guide path and id as its
 * resource id, and it has no package name.
 */
package com.bp.model;

public class EmojiType implements NotifyResModel {
    public int id;
    public String title;
    public String resourcePath;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getPkgName() {
        return null;
    }

    @Override
    public String getGuidePath() {
        return resourcePath;
    }

    @Override
    public int getResId() {
        return id;
    }
}
