package com.bp.module.themestore.previewer;

import base.framework.mvp.BasePresenter;

import com.bp.api.ThemeApi;
import com.bp.base.ResponseCallback;
import com.bp.model.ThemeBean;

import java.util.List;

/**
 * Loads one page of the theme store list for a package; errors go to the view's onApiError.
 */
public class ThemeListPresenter extends BasePresenter<ThemeListView> {

    public ThemeListPresenter(ThemeListView view) {
        super(view);
    }

    public void loadThemes(String pkgName, int page) {
        ThemeApi.getThemeList(page, pkgName, new ResponseCallback<List<ThemeBean>>(view) {
            @Override
            protected void onSuccess(List<ThemeBean> data) {
                view.showThemes(data);
            }
        });
    }
}
