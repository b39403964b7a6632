/*
 * Star rating row made of five image views inflated from a layout and collected in an array.
 * setScore() first makes all five invisible, resets the fill index, then calls fillStars().
 * fillStars() lights one full star for each whole unit of the score and a half star for any
 * fractional remainder. Stars past the score stay invisible, so a lower score set after a higher
 * one leaves no stale stars.
 */
package com.bp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import live.wallpaper.t910000536.R;

public class FiveStartLayout extends FrameLayout {
    private Context mContext;
    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;
    private ImageView iv4;
    private ImageView iv5;
    /**
     * Index order follows the ids iv_1 to iv_5, as filled in initLayout().
     */
    private ImageView[] ivs = new ImageView[5];

    public FiveStartLayout(Context context) {
        super(context);
        mContext = context;
        initLayout();
    }

    public FiveStartLayout(Context context,  @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initLayout();
    }

    public FiveStartLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initLayout();
    }
    /**
     * Position of the next star to fill; setScore resets it to 0 before each fill.
     */
    int starIndex = 0;

    /**
     * Recursive, taking one unit off per step. Example: 3.5 fills full stars at 0, 1 and 2 (3.5,
     * 2.5, 1.5), a half star at 3 (0.5), then stops at -0.5; 4 fills four full stars and stops at
     * 0.
     */
    private void fillStars(float num) {
        if (num <= 0)
            return;
        if (num >= 1) {
            // Scores above 5 run starIndex past 4 and throw ArrayIndexOutOfBoundsException.
            ivs[starIndex].setVisibility(View.VISIBLE);
            ivs[starIndex].setBackgroundResource(R.drawable.start_yellow);
        } else {
            if (num > 0) {
                ivs[starIndex].setVisibility(View.VISIBLE);
                ivs[starIndex].setBackgroundResource(R.drawable.start_yellow_half);
            }
        }
        starIndex++;
        fillStars(num - 1);
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout layout = (FrameLayout) inflater.inflate(
                R.layout.view_five_start, this, true);
        iv1 = layout.findViewById(R.id.iv_1);
        iv2 = layout.findViewById(R.id.iv_2);
        iv3 = layout.findViewById(R.id.iv_3);
        iv4 = layout.findViewById(R.id.iv_4);
        iv5 = layout.findViewById(R.id.iv_5);
        ivs[0] = iv1;
        ivs[1]= iv2;
        ivs[2]= iv3;
        ivs[3] = iv4;
        ivs[4] = iv5;

    }

    /**
     * Hides the stars of an earlier score, then turns on those of this one.
     */
    public void setScore(float num) {
        for (ImageView iv : ivs) {
            // INVISIBLE keeps each star's space, so the row width does not change with the score.
            iv.setVisibility(View.INVISIBLE);
        }
        starIndex = 0;
        fillStars(num);
    }
}
