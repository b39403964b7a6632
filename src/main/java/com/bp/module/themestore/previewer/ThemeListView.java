/*
 * Receives one page of themes from ThemeListPresenter for display.
 */
package com.bp.module.themestore.previewer;

import base.framework.mvp.BaseView;

import com.bp.model.ThemeBean;

import java.util.List;

public interface ThemeListView extends BaseView {

    void showThemes(List<ThemeBean> themeList);
}
