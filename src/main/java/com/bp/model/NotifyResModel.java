package com.bp.model;

import java.io.File;

/**
 * One resource shown in the launcher's notify page and kept in step by ResManager.
 */
public interface NotifyResModel {

    String getTitle();

    String getPkgName();

    String getGuidePath();

    default int getResId() {
        return 0;
    }

    default File getLocalFile() {
        return null;
    }

    default String getClickUrl() {
        return null;
    }

    default String getPreviewCachePath() {
        return null;
    }
}
