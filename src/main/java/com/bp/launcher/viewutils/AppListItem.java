/*
 * Holds one App and the look of its row, and fills a recycled FastAdapter row view in bindView.
 * The setters only store values, which take effect the next time the adapter binds this item;
 * sizes given in dp become pixels at once through the passed Context. bindView sets the
 * LinearLayout's orientation from contentGravity, loads the app's icon and applies the text and
 * click settings. unbindView clears the icon, text and listener, so a recycled view holds none of
 * this item's.
 */
package com.bp.launcher.viewutils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.launcher.model.App;
import com.bp.util.DensityUtils;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

import live.wallpaper.t910000536.R;

/**
 * FastAdapter row of one app (icon and label) in the app search lists. Content gravity TOP puts
 * the icon above the label; any other value lays them out side by side.
 */
public class AppListItem extends AbstractItem<AppListItem, AppListItem.ViewHolder> {
    public final App app;
    /**
     * Starts as the app's label and can be replaced to show other text without changing the App.
     */
    public String label;
    /**
     * In pixels; 0 keeps the icon size of the layout.
     */
    private int iconSize;
    private int iconPadding;
    private int textColor = Color.BLACK;
    /**
     * In sp; bindView applies it with COMPLEX_UNIT_SP.
     */
    private float textSize = 14;
    private boolean showBackground = true;
    private int labelGravity = Gravity.CENTER_VERTICAL;
    private int contentGravity = Gravity.START;
    private View.OnClickListener clickListener;

    public AppListItem(App app) {
        this.app = app;
        this.label = app.getLabel();
    }

    public void setIconSize(Context context, int dp) {
        // Stored in pixels, computed from the given context at call time.
        this.iconSize = DensityUtils.dpToPx(context, dp);
    }

    public void setIconPadding(Context context, int dp) {
        this.iconPadding = DensityUtils.dpToPx(context, dp);
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTextSize(float sp) {
        this.textSize = sp;
    }

    public void setShowBackground(boolean show) {
        this.showBackground = show;
    }

    public void setLabelGravity(int gravity) {
        this.labelGravity = gravity;
    }

    public void setContentGravity(int gravity) {
        this.contentGravity = gravity;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getType() {
        // A resource id used as the view type, which tells this row kind apart from others in the
        // same adapter.
        return R.id.item_app_list_type;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_app_list;
    }

    @NonNull
    @Override
    public ViewHolder getViewHolder(@NonNull View v) {
        return new ViewHolder(v);
    }

    @Override
    public void bindView(@NonNull ViewHolder holder, @NonNull List<Object> payloads) {
        super.bindView(holder, payloads);
        LinearLayout root = (LinearLayout) holder.itemView;
        // TOP stacks the icon over a centred label. Any other value, START for example, gives a
        // row with the icon on the left and the label on the right, centred vertically.
        boolean iconAbove = contentGravity == Gravity.TOP;
        root.setOrientation(iconAbove ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        root.setGravity(iconAbove ? Gravity.CENTER_HORIZONTAL : Gravity.START | Gravity.CENTER_VERTICAL);
        // With showBackground true, the background is left as the view already has it.
        if (!showBackground) {
            root.setBackground(null);
        }
        holder.iconView.setImageDrawable(app.getIcon());
        // Only a positive size overrides the layout params, and width and height are set together
        // so the icon stays square.
        if (iconSize > 0) {
            holder.iconView.getLayoutParams().width = iconSize;
            holder.iconView.getLayoutParams().height = iconSize;
        }
        holder.iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        holder.labelView.setText(label);
        holder.labelView.setTextColor(textColor);
        holder.labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        holder.labelView.setGravity(labelGravity);
        // A null listener clears any listener left on the recycled view.
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public void unbindView(@NonNull ViewHolder holder) {
        super.unbindView(holder);
        holder.iconView.setImageDrawable(null);
        holder.labelView.setText(null);
        holder.itemView.setOnClickListener(null);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView labelView;

        /**
         * Looks both views up once, so bindView need not search the view tree on every bind.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_app_icon);
            labelView = itemView.findViewById(R.id.tv_app_label);
        }
    }
}
