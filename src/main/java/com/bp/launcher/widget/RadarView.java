/*
 * Draws three concentric rings and, while scanning is true, a gradient disc rotated by angle. Each
 * scanning frame advances angle and posts the next frame, so the beam keeps turning. stopAnimation
 * clears the flag, and the draw it triggers posts no further frame.
 */
package com.bp.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * Scan animation: three rings and a sweeping beam that turns between startAnimation and
 * stopAnimation.
 */
public class RadarView extends View {

    private static final int STEP_DEGREES = 4;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private boolean scanning;
    private int angle;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        ringPaint.setColor(0x80FFFFFF);
    }

    public void startAnimation() {
        scanning = true;
        invalidate();
    }

    public void stopAnimation() {
        scanning = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient is centred on the current size, so it is rebuilt whenever the size changes;
        // before the first size change there is no shader and no beam.
        sweepPaint.setShader(new SweepGradient(w / 2f, h / 2f, Color.TRANSPARENT, 0xAAFFFFFF));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Subtracting the stroke width keeps the outer ring inside the view's bounds.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3, ringPaint);
        }
        if (scanning && sweepPaint.getShader() != null) {
            matrix.setRotate(angle, cx, cy);
            sweepPaint.getShader().setLocalMatrix(matrix);
            canvas.drawCircle(cx, cy, radius, sweepPaint);
            // At 4 degrees per frame, the beam makes a full turn every 90 frames.
            angle = (angle + STEP_DEGREES) % 360;
            postInvalidateOnAnimation();
        }
    }
}
