package com.bp.module.main.presenter;

import base.framework.mvp.BasePresenter;
import base.framework.mvp.StaticWallpaperView;

/**
 * Presenter type of the static wallpaper screen, which does its work itself.
 */
public class StaticWallpaperPresenter extends BasePresenter<StaticWallpaperView> {

    public StaticWallpaperPresenter(StaticWallpaperView view) {
        super(view);
    }
}
