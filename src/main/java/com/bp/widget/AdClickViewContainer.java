package com.bp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Ad layout root registered as the ad's call-to-action view; child views added with addClickView
 * pass their taps on to it.
 */
public class AdClickViewContainer extends RelativeLayout {

    public AdClickViewContainer(Context context) {
        super(context);
    }

    public AdClickViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addClickView(View view) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });
    }
}
