/*
 * Shows apps grouped into sections, one RecyclerView row per section key, each row a header text
 * over a GridLayout of the section's app cells. setData fills the sections map and rebuilds the
 * sorted keys list, which fixes row order; getItemCount and onBindViewHolder read both. Taps and
 * long taps go to the OnAppClickListener when one is set. Without it, a tap passes the app to
 * UiUtils.showAppMenu and a long tap is not consumed.
 */
package com.bp.launcher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.core.config.AppConfig;
import com.bp.display.UiUtils;
import com.bp.launcher.model.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import live.wallpaper.t910000536.R;

/**
 * A-Z app list: one row per section key ("A".."Z", "#" last), each a header letter over a grid of
 * the section's apps. A tap goes to the OnAppClickListener, or launches the app when none is set.
 */
public class AppDrawerListAdapter extends RecyclerView.Adapter<AppDrawerListAdapter.SectionViewHolder> {
    private final Context context;
    /**
     * Section key to its apps; keys holds the same key set, sorted.
     */
    private final Map<String, List<App>> sections = new HashMap<>();
    private final List<String> keys = new ArrayList<>();
    private OnAppClickListener listener;

    public AppDrawerListAdapter(Context context) {
        this.context = context;
    }

    /**
     * append false replaces the current sections, true merges the given ones into them.
     */
    public void setData(Map<String, List<App>> data, boolean append) {
        // Without append the old sections are dropped; with it, a key present in both takes the
        // new list.
        if (!append) {
            sections.clear();
        }
        if (data != null) {
            sections.putAll(data);
        }
        keys.clear();
        keys.addAll(sections.keySet());
        // Plain string order with "#" forced last: keys {"#", "B", "A"} sort to A, B, #.
        Collections.sort(keys, (a, b) -> {
            if (a.equals(b)) return 0;
            if ("#".equals(a)) return 1;
            if ("#".equals(b)) return -1;
            return a.compareTo(b);
        });
    }

    public Map<String, List<App>> getSections() {
        return sections;
    }

    /**
     * Section key of each row, in row order.
     */
    public List<String> getKeys() {
        return keys;
    }

    /**
     * Row of the section for letter, or -1 when no label starts with it.
     */
    public int getLetterPosition(String letter) {
        // Index of the row whose key equals letter, or -1 when no section has that key.
        return keys.indexOf(letter);
    }

    public void setOnAppClickListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Zero when there are no sections, else one row per key.
        return sections.isEmpty() ? 0 : keys.size();
    }

    @NonNull
    @Override
    public SectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_app_drawer_section, parent, false);
        return new SectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SectionViewHolder holder, int position) {
        String key = keys.get(position);
        holder.letterView.setText(key);
        // Rows are recycled, so the cells of the previously bound section are removed before this
        // section's cells are added.
        holder.appGrid.removeAllViews();
        // Clamped to at least 1 so a zero or negative setting still gives a valid column count.
        int columns = Math.max(1, AppConfig.getSettings().getDrawerColumns());
        holder.appGrid.setColumnCount(columns);
        List<App> apps = sections.get(key);
        // A key without a list leaves the row as a header over an empty grid.
        if (apps == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        for (final App app : apps) {
            View cell = inflater.inflate(R.layout.item_app_drawer_app, holder.appGrid, false);
            ((ImageView) cell.findViewById(R.id.iv_app_icon)).setImageDrawable(app.getIcon());
            ((TextView) cell.findViewById(R.id.tv_app_label)).setText(app.getLabel());
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAppClick(app);
                    } else {
                        UiUtils.showAppMenu(v.getContext(), app, null);
                    }
                }
            });
            cell.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Without a listener the long tap returns false and is not consumed.
                    return listener != null && listener.onAppLongClick(app);
                }
            });
            // Undefined row and column let GridLayout place cells in order; weight 1 on the column
            // with width 0 splits the row width equally among the columns.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            holder.appGrid.addView(cell, params);
        }
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView letterView;
        GridLayout appGrid;

        SectionViewHolder(@NonNull View itemView) {
            super(itemView);
            letterView = itemView.findViewById(R.id.tv_section_letter);
            appGrid = itemView.findViewById(R.id.gl_section_apps);
        }
    }

    public interface OnAppClickListener {
        void onAppClick(App app);

        boolean onAppLongClick(App app);
    }
}
