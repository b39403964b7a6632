/*
 * Binds MoreAppActivity's view fields to views looked up in the source view and wires the back
 * image's click to onViewClicked. unbind undoes this exactly once by clearing the fields and
 * detaching the listener.
 */
package com.bp.module.themestore;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import live.wallpaper.t910000536.R;

public class MoreAppActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind. unbind sets it to null and uses that null to reject a second unbind.
     */
    private MoreAppActivity target;

    /**
     * Kept only so unbind can detach the click listener from the back image.
     */
    private View clickView0;

    @UiThread
    public MoreAppActivity_ViewBinding(final MoreAppActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws, naming the field and method in the message, if the layout has
        // no iv_back. The same view is reused for the listener below.
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        clickView0 = view;
        // The debouncing listener drops a click that follows too soon after one already handled,
        // so a double tap does not call finish twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.layoutTitle = Utils.findRequiredViewAsType(source, R.id.layout_title, "field 'layoutTitle'", RelativeLayout.class);
        target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragmentContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        MoreAppActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.tvTitle = null;
        target.layoutTitle = null;
        target.fragmentContainer = null;

        clickView0.setOnClickListener(null);
        clickView0 = null;
    }
}
