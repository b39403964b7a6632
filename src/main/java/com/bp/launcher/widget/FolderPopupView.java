/*
 * Builds a full-screen dimmed popup for one folder item. show creates the view and fills the title
 * and the four-column grid from the folder's items. It then wraps the view in a focusable
 * PopupWindow centred on root. Last, it starts a MoreDataLoader with the view as callback, whose
 * results reach the bottom sheet through onDataLoaded.
 */
package com.bp.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.launcher.activity.HomeActivity;
import com.bp.launcher.folder.FolderBottomView;
import com.bp.launcher.folder.FolderItemAdapter;
import com.bp.launcher.folder.MoreDataCallback;
import com.bp.launcher.folder.MoreDataLoader;
import com.bp.launcher.model.Item;
import com.bp.model.ClassifyModel;

import java.util.List;

import live.wallpaper.t910000536.R;

/**
 * Popup of an open desktop folder: the folder's apps (a tap launches one) above the bottom sheet
 * of recommended apps from the content server. A tap outside the apps closes it.
 */
public class FolderPopupView extends FrameLayout implements MoreDataCallback {
    private final FolderItemAdapter adapter;
    private final FolderBottomView bottomView;
    /**
     * Null until show assigns it, so dismiss on a view not shown through show does nothing.
     */
    private PopupWindow popupWindow;

    public FolderPopupView(Context context) {
        this(context, null);
    }

    public FolderPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_folder_popup, this);
        setBackgroundResource(R.color.widg_dim);
        adapter = new FolderItemAdapter(this);
        RecyclerView list = findViewById(R.id.rv_folder_items);
        list.setLayoutManager(new GridLayoutManager(context, 4));
        list.setAdapter(adapter);
        bottomView = findViewById(R.id.folder_bottom);
        // Clicks that reach the dimmed background rather than a child view close the popup.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static void show(HomeActivity activity, View root, Item group) {
        FolderPopupView view = new FolderPopupView(activity);
        ((TextView) view.findViewById(R.id.tv_folder_title)).setText(group._label);
        view.adapter.setList(group.getItems());
        view.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        view.popupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
        // Set after showing, from root's height: a 1800 px root gives the bottom sheet an expanded
        // height of 1200 px.
        view.bottomView.setExpandedHeight(root.getHeight() * 2 / 3);
        new MoreDataLoader(view).loadMoreData();
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDataLoaded(List<ClassifyModel> list) {
        bottomView.setData(list);
    }

    /**
     * A failed load leaves the bottom sheet as it was.
     */
    @Override
    public void onLoadFailed() {
    }
}
