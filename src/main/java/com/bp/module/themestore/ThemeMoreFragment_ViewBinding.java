/*
 * Looks up the three views ThemeMoreFragment uses in the source view and assigns them to its
 * fields. Each lookup throws if the id is missing or the view has the wrong type.
 */
package com.bp.module.themestore;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import live.wallpaper.t910000536.R;

public class ThemeMoreFragment_ViewBinding implements Unbinder {

    /**
     * No reference to the target is kept and no listener is set, so unbind has nothing to clear.
     */
    @UiThread
    public ThemeMoreFragment_ViewBinding(ThemeMoreFragment target, View source) {

        target.swipeTarget = Utils.findRequiredViewAsType(source, R.id.swipe_target, "field 'swipeTarget'", RecyclerView.class);
        target.swipeToLoadLayout = Utils.findRequiredViewAsType(source, R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'", SmartRefreshLayout.class);
        target.mainAdLayout = Utils.findRequiredViewAsType(source, R.id.rl_linear, "field 'mainAdLayout'", FrameLayout.class);
    }

    @Override
    public void unbind() {

    }


}
