/*
 * Lists recent apps by label and icon and chooses what a tap does from the app's package name. Two
 * reserved package names open in-app screens, and every other app gets the menu from
 * UiUtils.showAppMenu. Both reserved entries depend on the home activity from BpApplication. When
 * there is none, the game entry starts GameActivity with the application instance instead, and the
 * theme entry does nothing.
 */
package com.bp.launcher.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.BpApplication;
import com.bp.display.SettingsManager;
import com.bp.display.UiUtils;
import com.bp.launcher.activity.GameActivity;
import com.bp.launcher.activity.ThemeListActivity;
import com.bp.launcher.model.App;

import java.util.List;

import live.wallpaper.t910000536.R;

public class RvReceentAppAdapter extends RecyclerView.Adapter<RvReceentAppAdapter.RecentAppViewHolder> {
    /**
     * Held by reference and must be non-null, since getItemCount calls size directly.
     */
    List<App> apps;

    public RvReceentAppAdapter(List<App> apps) {
        this.apps = apps;
    }
    @Override
    public void onBindViewHolder(@NonNull RecentAppViewHolder holder, int position) {
        final App app = apps.get(position);
        holder.labelView.setText(app._label);
        holder.iconView.setImageDrawable(app.getIcon());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("com.lwp.game".equals(app._packageName)) {
                    String url = SettingsManager.getInstance().getLauncherGameUrl();
                    // The game URL comes from SettingsManager; when that is empty, a built-in
                    // default URL is used.
                    if (TextUtils.isEmpty(url)) {
                        url = "https://play.example/random/default";
                    }
                    // The URL opens in the running home activity when there is one; otherwise
                    // GameActivity is started from the application instance.
                    if (BpApplication.getHomeActivity() != null) {
                        BpApplication.getHomeActivity().openGameUrl(url);
                    } else {
                        GameActivity.start(BpApplication.instance, url);
                    }
                } else if ("com.lwp.theme".equals(app._packageName)) {
                    // Without a home activity, tapping the theme entry has no effect.
                    if (BpApplication.getHomeActivity() != null) {
                        BpApplication.getHomeActivity().openActivity(ThemeListActivity.class);
                    }
                } else {
                    // Any other package opens the app menu with the tapped view's context and null
                    // as the third argument.
                    UiUtils.showAppMenu(v.getContext(),app, null);
                }


            }
        });
    }
    @NonNull
    @Override
    public RecentAppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_app,parent,false);
        return new RecentAppViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
    class RecentAppViewHolder extends RecyclerView.ViewHolder{
        ImageView iconView;
        TextView labelView;
        public RecentAppViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_app_icon);
            labelView = itemView.findViewById(R.id.tv_app_label);

        }
    }
}
