/*
 * Binds StaticWallpaperSetActivity's views with ButterKnife. The constructor looks up the three
 * views by id, stores them in the activity's fields, and routes apply-button clicks to
 * onViewClicked. unbind clears those fields and the listener and must be called at most once.
 */
package com.bp.module.main;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bp.widget.LoadRelativeLayout;

import live.wallpaper.t910000536.R;

public class StaticWallpaperSetActivity_ViewBinding implements Unbinder {
    private StaticWallpaperSetActivity target;

    private View applyButtonView;

    @UiThread
    public StaticWallpaperSetActivity_ViewBinding(StaticWallpaperSetActivity target, View view) {
        this.target = target;

        target.ivWallpaper = Utils.findRequiredViewAsType(view, R.id.iv_wallpaper, "field 'ivWallpaper'", ImageView.class);
        // One lookup serves both the btnApply field and the click binding, and the lookup fails
        // with an exception when the id is absent.
        View applyView = Utils.findRequiredView(view, R.id.btn_apply, "field 'btnApply' and method 'onViewClicked'");
        target.btnApply = Utils.castView(applyView, R.id.btn_apply, "field 'btnApply'", Button.class);
        applyButtonView = applyView;
        // ButterKnife's debouncing listener filters rapid repeated taps, so one burst of taps
        // schedules a single delayed apply.
        applyButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });

        target.wallpaperloading = Utils.findRequiredViewAsType(view, R.id.pb_downloading, "field 'wallpaperloading'", LoadRelativeLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        StaticWallpaperSetActivity target = this.target;
        // A second unbind throws, because the target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivWallpaper = null;
        target.btnApply = null;
        target.wallpaperloading = null;

        // Detaching the listener stops later clicks from reaching the activity once it is unbound.
        applyButtonView.setOnClickListener(null);
        applyButtonView = null;
    }
}
