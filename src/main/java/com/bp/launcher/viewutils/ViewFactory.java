/*
 * Creates an AppItemView for an Item, sized and coloured from the current drawer settings. It
 * attaches a click handler that launches the item's intent with a transition bundle taken from the
 * tapped view.
 */
package com.bp.launcher.viewutils;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bp.core.config.AppConfig;
import com.bp.display.ItemSource;
import com.bp.display.SettingsManager;
import com.bp.display.UiUtils;
import com.bp.launcher.model.Item;
import com.bp.launcher.widget.AppItemView;

/**
 * Builds the launcher view of an item; a tap starts the item's intent.
 */
public class ViewFactory {

    /**
     * callback is unused. Icon size, label visibility and colour come from the drawer settings.
     */
    public static View createView(Context context, Object callback, ItemSource source, final Item item) {
        SettingsManager settings = AppConfig.getSettings();
        // The label size is fixed at 12 sp. The settings are read anew for each view, so views
        // built later pick up changed settings.
        AppItemView view = new AppItemView.Builder(context)
                .setIconSize(UiUtils.dpToPx(settings.getDrawerIconSize()))
                .setTextSize(UiUtils.spToPx(12))
                .setTextColor(settings.getDrawerLabelColor())
                .setShowLabel(settings.isDrawerShowLabel())
                .bindIcon(item, source, callback)
                .setItem(item)
                .build();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = item.getIntent();
                // Items without an intent, such as those built by newActionItem or newGroupItem,
                // do nothing on a tap.
                if (intent == null) {
                    return;
                }
                // Any failure to start, such as an ActivityNotFoundException for a removed target,
                // is printed and dropped, so a tap does not crash the launcher.
                try {
                    v.getContext().startActivity(intent, UiUtils.getTransitionBundle(v));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }
}
