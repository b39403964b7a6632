package com.bp.module.themestore.previewer;

import base.framework.mvp.StaticWallpaperView;

import com.bp.model.ThemeBean;

import java.util.List;

public interface ThemeListView extends StaticWallpaperView {

    void showThemes(List<ThemeBean> themeList);
}
