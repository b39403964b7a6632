/*
 * Shows the result of a junk scan: the total size, split into number and unit, above an expandable
 * list of found junk groups. setCleanSize and setGroups must be called before the view is created,
 * because initData reads both during onCreateView. The list uses a JunkExpandableAdapter wrapped
 * in GroupStateAdapter, opens the cache group by default, and handles group taps through its own
 * click listener.
 */
package com.bp.clean.junkclean;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bp.clean.model.JunkGroup;
import com.bp.clean.util.JunkSizeFormatter;
import com.bp.common.act.BaseFragment;
import com.bp.launcher.widget.FloatingGroupExpandableListView;

import java.util.List;

import live.wallpaper.t910000536.R;

public class JunkScanFinishFragment extends BaseFragment {

    private View rootView;
    private FloatingGroupExpandableListView listView;
    private JunkExpandableAdapter adapter;

    private FrameLayout listContainer;
    /**
     * Size to display, supplied by the host through setCleanSize.
     */
    private long cleanSize;
    private List<JunkGroup> groups;

    public static JunkScanFinishFragment newInstance() {
        return new JunkScanFinishFragment();
    }

    public void setCleanSize(long cleanSize) {
        this.cleanSize = cleanSize;
    }

    public void setGroups(List<JunkGroup> groups) {
        this.groups = groups;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_junk_scan_finish, container, false);
        listContainer = (FrameLayout) rootView.findViewById(R.id.fl_clean_date);
        // The list is inflated as a separate layout and added into the container frame inside the
        // root view.
        listView = (FloatingGroupExpandableListView) inflater.inflate(R.layout.junk_clean_data_expand, listContainer, false);
        listContainer.addView(listView);
        initData();
        return rootView;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        TextView tvCleanSize = (TextView) rootView.findViewById(R.id.tv_clean_size);
        TextView tvCleanUnit = (TextView) rootView.findViewById(R.id.tv_clean_unit);
        String[] sizeParts = JunkSizeFormatter.splitSize(cleanSize);
        // The number and the unit go into separate views. Any split result other than two parts
        // leaves both views unchanged.
        if (sizeParts != null && sizeParts.length == 2) {
            tvCleanSize.setText(sizeParts[0]);
            tvCleanUnit.setText(sizeParts[1]);
        }
        // Without groups the size is still shown, but no adapter is created and the list stays
        // empty.
        if (groups == null || groups.size() <= 0) {
            return;
        }
        adapter = new JunkExpandableAdapter(getActivity(), groups);
        GroupStateAdapter groupStateAdapter = new GroupStateAdapter(adapter);
        listView.setAdapter(groupStateAdapter);
        listView.setOnGroupClickListener(groupClickListener);
        // Looks for the group whose title equals the header_cache string and expands it. For
        // example, titles [Memory, Cache] expand index 1. When no title matches, group 0 is
        // expanded.
        String cacheTitle = getString(R.string.header_cache);
        int index = 0;
        for (int i = 0; i < groups.size(); i++) {
            if (cacheTitle.equals(groups.get(i).getTitle())) {
                index = i;
                break;
            }
        }
        listView.expandGroup(index);
    }

    @SuppressLint("NewApi")
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            if (parent.isGroupExpanded(groupPosition)) {
                parent.collapseGroup(groupPosition);
            } else {
                // Above ICE_CREAM_SANDWICH, the two-argument overload expands with animation
                // turned off. Older versions use the plain call.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    parent.expandGroup(groupPosition, false);
                } else {
                    parent.expandGroup(groupPosition);
                }
            }
            return true;
        }
    };
}
