/*
 * Draws an icon and its label itself, without child views. The Builder sets the icon size, text
 * paint, label visibility and bound Item before the view is shown. onMeasure asks for the icon
 * plus label height. onDraw centres that block vertically, records the icon's position in
 * drawIconLeft and drawIconTop, and ellipsizes the label to the padded width. Nothing here calls
 * invalidate or requestLayout, so values take effect when the view is next measured and drawn.
 */
package com.bp.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bp.core.config.AppConfig;
import com.bp.display.ItemSource;
import com.bp.display.UiUtils;
import com.bp.launcher.model.App;
import com.bp.launcher.model.Item;

/**
 * Launcher icon cell: the app icon centred at the top, its label on one line below.
 */
public class AppItemView extends View {
    /**
     * Centre-aligned, so the x passed to drawText is the label's middle.
     */
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Drawable icon;
    private String label;
    private Item item;
    private float iconSize;
    private boolean showLabel = true;
    /**
     * Where the icon was last drawn, in view pixels; 0 until the first onDraw.
     */
    private float drawIconLeft;
    private float drawIconTop;
    /**
     * Gap between icon and label, 4 dp converted to pixels.
     */
    private final int labelMargin;

    public AppItemView(Context context) {
        this(context, null);
    }

    public AppItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(UiUtils.spToPx(12));
        // Default icon size of 48 dp, replaced by Builder.setIconSize.
        iconSize = UiUtils.dpToPx(48);
        labelMargin = UiUtils.dpToPx(4);
    }

    public float getIconSize() {
        return iconSize;
    }

    public float getDrawIconLeft() {
        return drawIconLeft;
    }

    public float getDrawIconTop() {
        return drawIconTop;
    }

    public Item getItem() {
        return item;
    }

    public String getLabel() {
        return label;
    }

    private float labelHeight() {
        // One text line plus the margin, or 0 when no label is drawn, so a hidden or empty label
        // takes no space. For example, with descent − ascent of 28 px and an 8 px margin, the
        // label adds 36 px.
        return showLabel && !TextUtils.isEmpty(label) ? textPaint.descent() - textPaint.ascent() + labelMargin : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the parent's size for EXACTLY and AT_MOST, and the icon width plus
        // padding only when the spec is UNSPECIFIED.
        int width = getDefaultSize((int) iconSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        // resolveSize grants this height unless the parent's limit is smaller. For example, a 96
        // px icon and a 36 px label with no padding want 132 px.
        int wantedHeight = (int) (iconSize + labelHeight()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float contentHeight = iconSize + labelHeight();
        drawIconLeft = (getWidth() - iconSize) / 2f;
        // Centres icon and label as one block, but never above the top padding. A 132 px block in
        // a 200 px tall view starts at 34; in a 100 px view it starts at the padding.
        drawIconTop = Math.max(getPaddingTop(), (getHeight() - contentHeight) / 2f);
        if (icon != null) {
            icon.setBounds((int) drawIconLeft, (int) drawIconTop,
                    (int) (drawIconLeft + iconSize), (int) (drawIconTop + iconSize));
            icon.draw(canvas);
        }
        if (showLabel && !TextUtils.isEmpty(label)) {
            // Cut to one line with an ellipsis at the end when it is wider than the space between
            // the paddings.
            CharSequence text = TextUtils.ellipsize(label, textPaint, getWidth() - getPaddingLeft() - getPaddingRight(), TextUtils.TruncateAt.END);
            // ascent is negative, so subtracting it moves from the label's top edge down to its
            // baseline.
            float baseline = drawIconTop + iconSize + labelMargin - textPaint.ascent();
            canvas.drawText(text, 0, text.length(), getWidth() / 2f, baseline, textPaint);
        }
    }

    public static class Builder {
        private final AppItemView view;

        public Builder(Context context) {
            view = new AppItemView(context);
        }

        /**
         * In pixels, unlike the 48 dp default.
         */
        public Builder setIconSize(int px) {
            view.iconSize = px;
            return this;
        }

        public Builder setTextSize(float px) {
            view.textPaint.setTextSize(px);
            return this;
        }

        public Builder setTextColor(int color) {
            view.textPaint.setColor(color);
            return this;
        }

        public Builder setShowLabel(boolean showLabel) {
            view.showLabel = showLabel;
            return this;
        }

        /**
         * Icon and label of the app the item launches; callback is unused.
         */
        public Builder bindIcon(Item item, ItemSource source, Object callback) {
            // Only the icon comes from the matched App; the label comes from the item. An item
            // with no matching app draws no icon.
            App app = AppConfig.getAppManager().findAppForItem(item);
            view.icon = app != null ? app.getIcon() : null;
            view.label = item._label;
            return this;
        }

        public Builder setItem(Item item) {
            view.item = item;
            return this;
        }

        public AppItemView build() {
            return view;
        }
    }
}
