/*
 * Shows the current time above the date and weekday in a single text view that is added to this
 * frame on construction. Each of the three constructors calls initView, so clockText is ready
 * before any update call. Callers refresh the text through ClockUpdatable.update, which formats
 * the current time and shrinks the date line to half size.
 */
package com.bp.launcher.widget.clock;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import live.wallpaper.t910000536.R;

public class ClockView extends FrameLayout implements ClockUpdatable {
    public ClockView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ClockView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ClockView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private TextView clockText;

    /**
     * The layout is inflated with attachToRoot false so that addView can apply its own params:
     * full width, content height, centred in the frame.
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.clock_view, this, false);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(view, layoutParams);
        clockText = view.findViewById(R.id.clockText);
    }

    /**
     * The pattern puts the time line and the date line in one string split by a newline. The
     * half-size span then covers only the second line. For example, with a 5-character time line
     * and a 14-character date line, the span runs from index 6 to 20, so the newline and the time
     * keep full size. Any formatting or span error is printed and leaves the previous text
     * unchanged.
     */
    @Override
    public void update() {
        try {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            String dateStr =
                    new SimpleDateFormat("HH':'mm'\n'yyyy/MM/dd' 'EEE", Locale.getDefault()).format(calendar.getTime());
            String[] split = dateStr.split("\n");
            Spannable text = new SpannableString(dateStr);
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.5f);
            text.setSpan(sizeSpan, split[0].length() + 1, split[0].length() + 1 + split[1].length(), Spanned
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            clockText.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
