/*
 * Backs an expandable list of junk groups for the scan result screen. Each group row shows the
 * group title, its formatted total size and an up or down arrow that follows the expanded state.
 * Child rows use two view types: type 0 for app cache, residual, recent file and system app items,
 * and type 1 for JunkFile entries nested under an app cache. Tapping an app cache row inserts its
 * files into the group's item list right after it, or removes them again, and then redraws through
 * refresh(false). The adapter keeps the caller's group list by reference and changes it in place,
 * so the caller sees every insertion and removal.
 */
package com.bp.clean.junkclean;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bp.clean.model.JunkAppCache;
import com.bp.clean.model.JunkFile;
import com.bp.clean.model.JunkGroup;
import com.bp.clean.model.JunkItem;
import com.bp.clean.model.JunkRecentFile;
import com.bp.clean.model.JunkResidualItem;
import com.bp.clean.model.JunkSystemApp;
import com.bp.clean.util.JunkSizeFormatter;
import com.bp.display.UiUtils;

import java.util.Iterator;
import java.util.List;

import live.wallpaper.t910000536.R;

/**
 * 可折叠列表adapter
 */

public class JunkExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Builds the inflater from the application context. getChildView's type 1 branch creates an
     * equivalent inflater again from the same context.
     */
    public JunkExpandableAdapter(Activity activity, List<JunkGroup> groups) {
        this.activity = activity;
        this.groups = groups;
        this.inflater = LayoutInflater.from(activity.getApplicationContext());
    }

    private Activity activity;

    /**
     * Same list object the caller passed in. refresh and the toggle listener remove and insert
     * elements in it directly.
     */
    private List<JunkGroup> groups;
    private LayoutInflater inflater;

    /**
     * Ids are plain positions, and positions shift whenever an app cache's files are spliced in or
     * out, so ids are reported as unstable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the group is null or has no items. getChildView treats null as "no
        // row".
        JunkGroup group = groups.get(groupPosition);
        if (group != null && group.getItems() != null && !group.getItems().isEmpty()) {
            return group.getItems().get(childPosition);
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A position of -1 is answered with 0 up front. Any exception from looking up a bad
        // position is logged under the tag "junk" and also reported as 0 children.
        if (groupPosition == -1) {
            return 0;
        }
        try {
            if (groups == null || groups.size() == 0
                    || groups.get(groupPosition).getItems() == null
                    || groups.get(groupPosition).getItems().size() == 0) {
                return 0;
            }
        } catch (Exception e) {
            Log.i("junk", e.toString());
            return 0;
        }
        return groups.get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null when there is no group list at all.
        if (groups == null) {
            return null;
        } else {
            return groups.get(groupPosition);
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * 0 = none selected, 1 = all selected, 2 = partly selected
     */
    private int getSelectionState(JunkGroup group) {
        // The first item's state sets the starting answer, and the loop downgrades it to 2 at the
        // first item that differs. For example, states [1,1,0] start at 1 and become 2 at the
        // third item, while [0,0] stays 0. A first state of 2 returns 2 without scanning. A null
        // or empty list, or any other first value, returns 0.
        int selectionState = 0;
        List<JunkItem> items = group.getItems();
        if (items != null && items.size() != 0) {
            JunkItem first = items.get(0);
            if (1 == first.getSelectState()) {
                selectionState = 1;
                for (JunkItem item : items) {
                    if (1 != item.getSelectState()) {
                        selectionState = 2;
                        break;
                    }
                }
            } else if (first.getSelectState() == 0) {
                selectionState = 0;
                for (JunkItem item : items) {
                    if (item.getSelectState() != 0) {
                        selectionState = 2;
                        break;
                    }
                }
            } else if (2 == first.getSelectState()) {
                selectionState = 2;
            }
        }
        return selectionState;
    }

    @SuppressLint("NewApi")
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup
            parent) {
        GroupViewHolder viewHolder;
        try {
            JunkGroup group = groups.get(groupPosition);
            // A new row is inflated only when there is nothing to recycle. Its three views are
            // looked up once and cached in the tag, and recycled rows read them back from it.
            if (convertView == null) {
                viewHolder = new GroupViewHolder();
                convertView = inflater.inflate(R.layout.junk_item_group, null);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.header_name);
                viewHolder.sizeText = (TextView) convertView.findViewById(R.id.header_count);
                viewHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.header_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GroupViewHolder) convertView.getTag();
            }

            viewHolder.nameText.setText(group.getTitle());
            viewHolder.sizeText.setText(JunkSizeFormatter.formatSize(group.getTotalSize()));
            // The arrow points up while the group is expanded and down while it is collapsed.
            if (isExpanded) {
                viewHolder.arrowIcon.setImageResource(R.drawable.junk_group_arrow_up);
            } else {
                viewHolder.arrowIcon.setImageResource(R.drawable.junk_group_arrow_down);
            }
            int selectionState = getSelectionState(group);

        } catch (Exception e) {
            // Failures while binding are only printed. The view is still returned, and it can be
            // null if the failure came before inflation.
            e.printStackTrace();
        }
        if (convertView != null) {
            // The first group gets no top padding, and every later group gets a 5 dp gap above it.
            if (groupPosition == 0) {
                convertView.setPadding(0, 0, 0, 0);
            } else {
                convertView.setPadding(0, UiUtils.dpToPx(5.0F), 0, 0);
            }
        }
        return convertView;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are never selectable as list items. Taps on app cache rows are handled by the click
        // listener set on their inner layout instead.
        return false;
    }

    @SuppressLint("NewApi")
    static final class GroupViewHolder {
        TextView nameText;
        TextView sizeText;
        ImageView arrowIcon;
    }

    @SuppressLint("NewApi")
    static final class ChildViewHolder {
        TextView nameText;
        TextView labelText;
        TextView sizeText;
        ImageView iconView;
        FrameLayout subscript;
        LinearLayout itemLayout;
        LinearLayout threeLevelLayout;
        TextView cacheNameText;
        TextView cacheSizeText;
        ImageView cacheIconView;
    }

    /**
     * When prune is true, groups whose item list is null or empty are dropped. In each remaining
     * group, at most one JunkAppCache with a null or empty file list is removed per call, because
     * the loop breaks after the first removal. The break also stops the for-each right after its
     * list changes; continuing could throw ConcurrentModificationException. Example: items
     * [cacheA(no files), cacheB(no files)] lose only cacheA on one call.
     */
    public void refresh(boolean prune) {
        if (prune) {
            Iterator<JunkGroup> groupIterator = groups.iterator();
            while (groupIterator.hasNext()) {
                JunkGroup group = groupIterator.next();
                if (group.getItems() != null && group.getItems().size() != 0) {
                    List<JunkItem> items = group.getItems();
                    for (JunkItem item : items) {
                        if (item instanceof JunkAppCache) {
                            List<JunkFile> files = ((JunkAppCache) item).files;
                            if (files == null
                                    || files.size() == 0) {
                                items.remove(item);
                                break;
                            }
                        }
                    }
                } else {
                    // Groups are removed through the iterator so the outer loop can keep going.
                    groupIterator.remove();
                }
            }
        }
        // Redraws the list in both modes. Passing false only skips the pruning.
        notifyDataSetChanged();
    }

    @SuppressLint("NewApi")
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean
            isLastChild, View convertView, ViewGroup parent) {

        final JunkItem item = (JunkItem) getChild(groupPosition, childPosition);

        if (item == null) {
            return null;
        }

        // The type picks the layout: 0 inflates junk_item_child and 1 inflates
        // junk_item_three_level, matching the holder fields filled for each.
        int type = getChildType(groupPosition, childPosition);
        ChildViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ChildViewHolder();
            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.junk_item_child, null);
                    viewHolder.nameText = (TextView) convertView.findViewById(R.id.junk_name);
                    viewHolder.labelText = (TextView) convertView.findViewById(R.id.junk_label);
                    viewHolder.sizeText = (TextView) convertView.findViewById(R.id.file_size);
                    viewHolder.iconView = (ImageView) convertView.findViewById(R.id.junk_icon);
                    viewHolder.subscript = (FrameLayout) convertView.findViewById(R.id.junk_child_subscript);
                    viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.junk_layout);
                    break;

                case 1:
                    convertView = LayoutInflater.from(activity.getApplicationContext()).inflate
                            (R.layout.junk_item_three_level, null);
                    viewHolder.threeLevelLayout = (LinearLayout) convertView.findViewById(R.id.ll_three);
                    viewHolder.cacheNameText = (TextView) convertView.findViewById(R.id.cache_type_name);
                    viewHolder.cacheSizeText = (TextView) convertView.findViewById(R.id.cache_type_size);
                    viewHolder.cacheIconView = (ImageView) convertView.findViewById(R.id.cache_type_icon);
                    break;
            }
            if (convertView != null) {
                convertView.setTag(viewHolder);
            }
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        // These four item kinds bind through the type 0 fields, and JunkFile binds through the
        // type 1 fields. The label is cleared on every bind so a recycled row does not keep an
        // earlier system app label.
        if (item instanceof JunkAppCache || item instanceof JunkResidualItem
                || item instanceof JunkRecentFile || item instanceof JunkSystemApp) {
            viewHolder.nameText.setText(item.name);
            viewHolder.sizeText.setText(JunkSizeFormatter.formatSize(item.size));
            viewHolder.labelText.setText("");
            if (item instanceof JunkAppCache) {
                final JunkAppCache appCache = (JunkAppCache) item;
                // The subscript indicator is shown while the cache is collapsed and hidden while
                // its files are listed below it.
                if (!appCache.expanded) {
                    viewHolder.subscript.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.subscript.setVisibility(View.GONE);
                }
                // The system cache entry has its long-click listener cleared. Any other package
                // gets its size text set again to the same value.
                if ("com.android.system.cache".equals(appCache.packageName)) {
                    viewHolder.itemLayout.setOnLongClickListener(null);
                } else {
                    viewHolder.sizeText.setText(JunkSizeFormatter.formatSize(item.size));
                }
                // The system cache entry gets its own drawable, and the package name "adsdk" gets
                // the generic file icon. Any other app cache shows its own icon, or the generic
                // file icon when it has none.
                if ("com.android.system.cache".equals(appCache.packageName)) {
                    viewHolder.iconView.setImageResource(R.drawable.system_cache_icon);
                } else if ("adsdk".equals(appCache.packageName)) {
                    viewHolder.iconView.setImageResource(R.drawable.icon_file);
                } else {
                    final Drawable drawable = appCache.icon;
                    if (drawable == null) {
                        viewHolder.iconView.setImageResource(R.drawable.icon_file);
                    } else {
                        viewHolder.iconView.setImageDrawable(drawable);
                    }
                }
                // The listener captures this row's group and child positions at bind time, so it
                // must be rebuilt on every bind after the list changes.
                viewHolder.itemLayout.setOnClickListener(createToggleListener(appCache, groupPosition, childPosition));
            } else if (item instanceof JunkResidualItem) {
                final JunkResidualItem residualItem = (JunkResidualItem) item;
                viewHolder.iconView.setImageResource(R.drawable.icon_file);
                viewHolder.subscript.setVisibility(View.GONE);

            } else if (item instanceof JunkRecentFile) {
                viewHolder.subscript.setVisibility(View.GONE);

                final JunkRecentFile recentFile = (JunkRecentFile) item;
                final Drawable drawable = recentFile.previewIcon;
                if (drawable == null) {
                    viewHolder.iconView.setImageResource(R.drawable.robot);
                } else {
                    viewHolder.iconView.setImageDrawable(drawable);
                }
                String label = recentFile.label;
                int width = recentFile.width;
                int day = 0;

                // Age of the file in milliseconds: under one day gives -1, exactly one day gives
                // 0, and anything older gives 1. For example, a timestamp two hours old gives a
                // delta below DAY_IN_MILLIS, so day is -1.
                long delta = System.currentTimeMillis() - recentFile.timestamp;
                if (delta < DateUtils.DAY_IN_MILLIS) {
                    day = -1;
                } else if (delta == DateUtils.DAY_IN_MILLIS) {
                    day = 0;
                } else {
                    day = 1;
                }
            } else if (item instanceof JunkSystemApp) {
                final JunkSystemApp systemApp = (JunkSystemApp) item;
                viewHolder.subscript.setVisibility(View.GONE);

                // Type 0 shows the enable-clean label and type 1 the suggest-clean label; any
                // other type shows none.
                if (systemApp.getAppInfo().type == 0) {
                    viewHolder.labelText.setText(R.string.system_app_enable_clean);
                } else if (systemApp.getAppInfo().type == 1) {
                    viewHolder.labelText.setText(R.string.use_app_suggest_clean);
                }

                // Falls back to the robot drawable when the app has no icon.
                final Drawable drawable = systemApp.icon;
                if (drawable == null) {
                    viewHolder.iconView.setImageResource(R.drawable.robot);
                } else {
                    viewHolder.iconView.setImageDrawable(drawable);
                }
            }
        } else if (item instanceof JunkFile) {
            final JunkFile junkFile = (JunkFile) item;
            viewHolder.cacheNameText.setText(junkFile.name);
            viewHolder.cacheSizeText.setText(JunkSizeFormatter.formatSize(junkFile.size));
            // A file of type 0 has its click and long-click listeners cleared, then shows its own
            // icon or the robot drawable. Files of any other type show the fixed cache logo.
            if (junkFile.type == 0) {
                viewHolder.threeLevelLayout.setOnClickListener(null);
                viewHolder.threeLevelLayout.setOnLongClickListener(null);
                final Drawable drawable = junkFile.icon;
                if (drawable == null) {
                    viewHolder.cacheIconView.setImageResource(R.drawable.robot);
                } else {
                    viewHolder.cacheIconView.setImageDrawable(drawable);
                }
            } else {
                viewHolder.cacheIconView.setImageResource(R.drawable.junk_app_logo_cache);
            }
        }
        return convertView;
    }

    /**
     * Uses the cache captured at bind time to decide the direction, but reads the file list from
     * whatever item sits at the captured position now. Expanding inserts the files right after the
     * cache, and collapsing removes every element equal to one of them. Example: items [A, B] with
     * A's files [f1, f2] become [A, f1, f2, B] after expanding, and return to [A, B] after
     * collapsing. refresh(false) then redraws without pruning.
     */
    private View.OnClickListener createToggleListener(final JunkAppCache cache, final int groupPosition, final int childPosition) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<JunkItem> items = groups.get(groupPosition).getItems();
                JunkAppCache appCache = (JunkAppCache) items.get(childPosition);
                List<JunkFile> files = appCache.files;
                if (cache.expanded) {
                    v.findViewById(R.id.junk_child_subscript).setVisibility(View.VISIBLE);
                    cache.expanded = false;
                    items.removeAll(files);
                } else {
                    v.findViewById(R.id.junk_child_subscript).setVisibility(View.GONE);
                    cache.expanded = true;
                    items.addAll(childPosition + 1, files);
                }
                refresh(false);
            }
        };
    }

    @Override
    public int getChildTypeCount() {
        // Two child layouts, matching the 0 and 1 values from getChildType.
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        List<JunkItem> items = null;
        // An out-of-range group position or a missing or empty item list falls back to type 0
        // without touching the child list. Otherwise only JunkFile items are type 1.
        if (groups != null
                && groupPosition < groups.size() && groupPosition > -1) {
            items = groups.get(groupPosition).getItems();
        }
        if (items == null || items.size() <= 0) {
            return 0;
        }
        JunkItem item = items.get(childPosition);
        if (item instanceof JunkFile) {
            return 1;
        }
        return 0;
    }
}
