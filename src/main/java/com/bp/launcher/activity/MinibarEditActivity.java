/*
 * Lets the user pick and reorder the minibar's quick actions and switch the minibar on or off.
 * Each row is a FastAdapter item with a checkbox that writes straight into its Item.selected, and
 * dragging swaps items in the adapter's list. The list is not saved per change: onPause writes the
 * checked items' type strings in list order, then onStop asks HomeActivity.minibarCallback to
 * refresh. Only the enable switch is saved at once and pushed to the home activity.
 */
package com.bp.launcher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.BpApplication;
import com.bp.display.QuickActions;
import com.bp.display.SettingsManager;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter_extensions.drag.SimpleDragCallback;
import com.mikepenz.fastadapter_extensions.drag.ItemTouchCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import live.wallpaper.t910000536.R;

public class MinibarEditActivity extends ThemeActivity implements ItemTouchCallback {
    /**
     * The adapter's item list holds both the order and the checked state that onPause saves.
     */
    private FastItemAdapter<Item> adapter;
    Toolbar toolbar;
    SwitchCompat enableSwitch;
    RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minibar_edit);

        toolbar     = findViewById(R.id.toolbar);
        enableSwitch = findViewById(R.id.enableSwitch);
        recyclerView = findViewById(R.id.recyclerView);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        setTitle(R.string.minibar);
        adapter = new FastItemAdapter<>();

        // Passing this as the ItemTouchCallback sends each drag step to itemTouchOnMove.
        SimpleDragCallback dragCallback = new SimpleDragCallback(this);
        ItemTouchHelper touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Every known action is listed. Those already saved come first, checked, in their saved
        // order; the rest follow in QuickActions.actions order.
        ArrayList<QuickActions.QuickAction> savedActions = SettingsManager.getInstance().getMinibarActions();
        for (QuickActions.QuickAction action : savedActions) {
            adapter.add(new Item(action, true));
        }
        for (QuickActions.QuickAction action : QuickActions.actions) {
            // contains uses QuickAction.equals to skip actions already added as saved ones.
            if (!savedActions.contains(action))
                adapter.add(new Item(action, false));
        }

        boolean enabled = SettingsManager.getInstance().isMinibarEnabled();
        enableSwitch.setChecked(enabled);
        enableSwitch.setText(enabled ? R.string.on : R.string.off);
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonView.setText(isChecked ? R.string.on : R.string.off);
                SettingsManager.getInstance().setMinibarEnabled(isChecked);
                if (BpApplication.getHomeActivity() != null)
                    BpApplication.getHomeActivity().updateMinibar();
            }
        });

        // The result is OK as soon as the page opens, whether or not anything changes.
        setResult(RESULT_OK);
    }

    @Override
    protected void onPause() {
        // Only checked rows are kept, in the current dragged order; if A is dragged above B and
        // both are checked, A is saved first.
        ArrayList<String> typeStrings = new ArrayList<>();
        for (Item item : adapter.getAdapterItems()) {
            if (item.selected)
                typeStrings.add(item.option.type.toString());
        }
        SettingsManager.getInstance().setMinibarActions(typeStrings);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // onStop follows onPause, so this refresh comes after the new list has been stored.
        HomeActivity.minibarCallback.refresh();
        super.onStop();
    }

    @Override
    public boolean itemTouchOnMove(int oldPosition, int newPosition) {
        // Each drag step swaps the two positions, and the full-data notify redraws every row.
        Collections.swap(adapter.getAdapterItems(), oldPosition, newPosition);
        adapter.notifyAdapterDataSetChanged();
        return false;
    }

    @Override
    public void itemTouchDropped(int oldPosition, int newPosition) {
    }


    /**
     * option stays fixed for the row, while selected changes with its checkbox and is read back in
     * onPause.
     */
    public static class Item extends AbstractItem<Item, Item.ViewHolder> {
        public final QuickActions.QuickAction option;
        public boolean selected;

        public Item(QuickActions.QuickAction option, boolean selected) {
            this.option = option;
            this.selected = selected;
        }

        @Override
        public void bindView(ViewHolder holder, List payloads) {
            // Falls back to the action type's string when the action has no label.
            holder.titleView.setText(option.label != null ? option.label : option.type.toString());
            holder.subtitleView.setText(option.tag);
            holder.iconView.setImageResource(option.iconRes);
            // The previous item's listener is removed before setChecked, so rebinding a recycled row
            // does not write this item's state into that one.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(selected);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selected = isChecked;
                }
            });
            super.bindView(holder, payloads);
        }

        @Override
        public ViewHolder getViewHolder(View v) {
            return new ViewHolder(v);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.item_edit_minibar;
        }

        @Override
        public int getType() {
            // Every row returns the same view type, so all rows share one layout and holder type.
            return 0;
        }


        public static class ViewHolder extends RecyclerView.ViewHolder {
            TextView titleView, subtitleView;
            ImageView iconView;
            CheckBox checkBox;

            public ViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv);
                subtitleView = itemView.findViewById(R.id.tv2);
                iconView = itemView.findViewById(R.id.iv);
                checkBox = itemView.findViewById(R.id.cb);
            }
        }
    }


}
