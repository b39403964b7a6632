/*
 * Methods the detail presenter calls to push theme details, lists, apply outcomes and load errors
 * to screen.
 */
package com.bp.module.themestore.detail;

import base.framework.mvp.BaseView;

import com.bp.model.ThemeBean;

import java.util.List;

public interface ThemeDetailView extends BaseView {

    void showThemeDetail(ThemeBean bean);

    void showThemeList(List<ThemeBean> themeList);

    void showApplyFailed();
    void showApplySuccess();
    void showLoadError();
}
