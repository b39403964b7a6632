/*
 * Builds the app drawer as a hidden, dimmed reveal layout whose content depends on the configured
 * drawer mode. Mode 1 gets an AppDrawerGrid that is filled and given a native ad right away. Any
 * other mode gets an inflated AppDrawerPage plus a pager indicator bound to it. getDrawer returns
 * null until initDrawer has run.
 */
package com.bp.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.bp.core.callback.generic.Callback;
import com.bp.core.config.AppConfig;

import io.codetail.widget.RevealFrameLayout;

import live.wallpaper.t910000536.R;

public class AppDrawerController extends RevealFrameLayout {

    public AppDrawerPage page;
    public AppDrawerGrid grid;
    public int drawerMode;

    public AppDrawerController(Context context) {
        super(context);
    }

    public AppDrawerController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppDrawerController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initDrawer() {
        // In the layout editor the drawer stays empty, and both drawer fields stay null.
        if (isInEditMode()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());

        drawerMode = AppConfig.getSettings().getDrawerMode();

        setVisibility(GONE);
        setBackgroundColor(getResources().getColor(R.color.darkTransparent));

        // mode 1 shows the searchable list, any other mode the paged grid
        if (drawerMode != 1) {
            page = (AppDrawerPage) inflater.inflate(R.layout.view_app_drawer_page, this, false);
            // Clearing first means a repeated initDrawer replaces the old content instead of
            // stacking a second drawer; the other branch does the same.
            removeAllViews();
            addView(page);

            PagerIndicator indicator = (PagerIndicator) inflater.inflate(R.layout.view_drawer_indicator, this, false);
            addView(indicator);

            page.attachIndicator(indicator);
        } else {
            grid = new AppDrawerGrid(getContext());
            removeAllViews();
            addView(grid);
        }

        // Only mode 1 creates grid, so these calls must stay behind the same mode check.
        if (drawerMode == 1) {
            grid.refreshList();
            grid.loadNativeAd();
        }
    }

    public void setCallBack(Callback<Boolean, Boolean> callback) {

    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * The searchable list in mode 1, the paged grid in any other mode.
     */
    public View getDrawer() {
        return drawerMode == 1 ? grid : page;
    }
}
