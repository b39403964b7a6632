// Stand-in for Google Mobile Ads (play-services-ads 19.x) AdView: a plain banner box that shows "Ad" once loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The SDK throws IllegalStateException when the ad size or ad unit ID is unset; this stub
     * ignores the unit ID, falls back to a 50 dp height and always reports onAdLoaded.
     */
    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                TextView label = new TextView(getContext());
                label.setText("Ad");
                label.setTextColor(Color.BLACK);
                label.setBackgroundColor(Color.LTGRAY);
                label.setGravity(Gravity.CENTER);
                int height = adSize != null && adSize.getHeight() > 0 ? adSize.getHeight() : 50;
                addView(label, new LayoutParams(LayoutParams.MATCH_PARENT,
                        Math.round(height * getResources().getDisplayMetrics().density)));
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
