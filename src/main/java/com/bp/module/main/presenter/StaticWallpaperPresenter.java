package com.bp.module.main.presenter;

import base.framework.mvp.BasePresenter;
import base.framework.mvp.BaseView;

/**
 * Presenter type of the static wallpaper screen, which does its work itself.
 */
public class StaticWallpaperPresenter extends BasePresenter<BaseView> {

    public StaticWallpaperPresenter(BaseView view) {
        super(view);
    }
}
