/*
 * Shows a list of apps in a full-screen PopupWindow holding a four-column grid. The popup closes
 * on a cell tap, on a tap on the content around the grid, or on the back key, since the window is
 * focusable. Each call to show builds the content, an inline adapter over the given list and a new
 * window. dismiss acts on the window from the latest show.
 */
package com.bp.launcher.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.display.UiUtils;
import com.bp.launcher.activity.HomeActivity;
import com.bp.launcher.model.App;

import java.util.List;

import live.wallpaper.t910000536.R;

/**
 * Folder-style popup over the home screen listing a group of apps (e.g. the music players); a tap
 * starts the app and closes the popup, as does a tap outside.
 */
public class AppFolderDialog {
    /**
     * Replaced by each show; null until the first one.
     */
    private PopupWindow popupWindow;

    public void show(HomeActivity activity, View root, final List<App> apps) {
        // Nothing is shown for missing input or for an activity that is finishing, whose window
        // may already be going away.
        if (activity == null || root == null || apps == null || activity.isFinishing()) {
            return;
        }
        // Inflated without a parent, so the layout params in the XML root are not applied; the
        // PopupWindow sets the size.
        View content = LayoutInflater.from(activity).inflate(R.layout.dialog_app_folder, null, false);
        RecyclerView list = content.findViewById(R.id.rv_folder_apps);
        list.setLayoutManager(new GridLayoutManager(activity, 4));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_drawer_app, parent, false);
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                final App app = apps.get(position);
                ((ImageView) holder.itemView.findViewById(R.id.iv_app_icon)).setImageDrawable(app.getIcon());
                ((TextView) holder.itemView.findViewById(R.id.tv_app_label)).setText(app.getLabel());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Launches the app, then closes the popup, so the folder is gone when the
                        // app opens.
                        UiUtils.startActivitySafely(UiUtils.buildLaunchIntent(app));
                        dismiss();
                    }
                });
            }

            @Override
            public int getItemCount() {
                // An empty list still opens the popup, with an empty grid.
                return apps.size();
            }
        });
        // Taps on the content view itself, not on a cell, close the popup. Because the popup
        // covers the screen, this acts as tapping outside.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The background drawable lets the PopupWindow handle outside touches and the back key;
        // being transparent, it keeps the layout's own look.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        // Does nothing before the first show or once the window is already closed.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
