/*
 * Binds and clears AllAppsActivity's appDrawerController field for ButterKnife: the constructor
 * looks the view up in source, and unbind nulls the field.
 */
package com.bp.launcher.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.bp.launcher.widget.AppDrawerController;

import live.wallpaper.t910000536.R;

public class AllAppsActivity_ViewBinding implements Unbinder {
    private AllAppsActivity target;

    @UiThread
    public AllAppsActivity_ViewBinding(AllAppsActivity target, View source) {
        this.target = target;

        // Throws if the id is absent or the view is not an AppDrawerController, naming the field
        // in the message.
        target.appDrawerController = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.appDrawerController, "field 'appDrawerController'", AppDrawerController.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AllAppsActivity target = this.target;
        // A second unbind fails because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.appDrawerController = null;
    }
}
