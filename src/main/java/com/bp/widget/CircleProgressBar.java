/*
 * Round progress view. Each frame it draws a filled disc, a full base ring and a centred label,
 * then a clockwise arc starting at 12 o'clock whose sweep is progress/maxProgress of a full turn.
 * Colours, widths and the label come from styled attributes in init(), which also builds every
 * paint. Call setMaxProgress() before expecting an arc, since no arc is drawn while it is 0.
 * updateProgress() redraws from the UI thread; updateProgressNotInUI() posts the redraw from other
 * threads.
 */
package com.bp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import live.wallpaper.t910000536.R;

public class CircleProgressBar extends View {
  private final static String TAG = "CircleProgressBar";
  private Paint mPaint;//背景园画笔
  private Paint mStrokePaint;//基准进度悦画笔
  private Paint mProgressPaint;//现在进度悦画笔
  private Paint textPaint;//文字画笔
  private int textColor;
  private float textSize;
  private CharSequence text;

  //计算过程参数
  private float x, y, radio;
  private int stroke_color, progress_color, progress_inner;
  private float strokeWidth;
  private float progressWidth;//进度条宽度
  private RectF strokeOvel, progressOvel;

  private long maxProgress = 0;
  private long progress = 0;

  public CircleProgressBar(Context context) {
    super(context);
  }

  public CircleProgressBar(Context context,
                           @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public CircleProgressBar(Context context,
                           @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
    //先申请资源
    text = ta.getText(R.styleable.CircleProgressBar_cName);
    Log.d(TAG, text.toString());
    textColor = ta.getColor(R.styleable.CircleProgressBar_cTextColor, getResources().getColor(R.color.fontWhite));
    textSize = ta.getDimension(R.styleable.CircleProgressBar_cTextSize,
        getResources().getDimension(R.dimen.fontSizeTitle));
    Log.d(TAG, "textSize = " + textSize);
    // Missing attributes give a base-ring width of 0 and a progress width of 1 pixel.
    strokeWidth = ta.getDimension(R.styleable.CircleProgressBar_cStrokeWidth, 0);
    progressWidth = ta.getDimension(R.styleable.CircleProgressBar_cProgressWidth, 1);
    Log.i(TAG, "strok = " + strokeWidth);

    Log.i(TAG, "progressWidth = " + progressWidth);
    progress_inner = ta.getColor(R.styleable.CircleProgressBar_progress_inner, getResources().getColor(R.color.progressBar_inner));
    progress_color = ta.getColor(R.styleable.CircleProgressBar_cProgressColor, getResources().getColor(R.color.arc_blue));
    stroke_color = ta.getColor(R.styleable.CircleProgressBar_cStrokeColor, getResources().getColor(R.color.stroke_color));
    //画笔
    mPaint = new Paint();
    mPaint.setAntiAlias(true);
    mPaint.setColor(progress_inner);//设置画笔颜色
    mPaint.setStyle(Paint.Style.FILL);//设置实心
    mStrokePaint = new Paint();
    mStrokePaint.setAntiAlias(true);
    mStrokePaint.setStyle(Paint.Style.STROKE);
    // This paint starts in progress_color. onDraw recolours it to stroke_color after drawing the
    // base ring, and it keeps that colour in later frames.
    mStrokePaint.setColor(progress_color);//设置画笔颜色
    mStrokePaint.setStrokeWidth(strokeWidth);//笔宽

    mProgressPaint = new Paint();
    mProgressPaint.setAntiAlias(true);
    mProgressPaint.setStyle(Paint.Style.STROKE);
    mProgressPaint.setColor(progress_color);//设置画笔颜色
    mProgressPaint.setStrokeWidth(progressWidth);//笔宽

    textPaint = new Paint();
    textPaint.setTextAlign(Paint.Align.CENTER);//横向对齐
    textPaint.setColor(textColor);
    textPaint.setTextSize(textSize);
    textPaint.setTypeface(Typeface.DEFAULT);//设置name font
    //矩形
    strokeOvel = new RectF();
    progressOvel = new RectF();
    //回收TypedArray
    ta.recycle();
  }

  /**
   * Insets the square of the shorter side by both widths on every side, so the arcs ring the
   * filled circle; with a 100x100 view, stroke 4 and progress 6 this gives (10,10)-(90,90).
   */
  private void setRectFPosition(RectF rectF, float strokeWidth, float progressWidth) {
    rectF.left = rectF.top = strokeWidth + progressWidth;
    rectF.right = Math.min(getWidth(), getHeight()) - progressWidth - strokeWidth;
    rectF.bottom = Math.min(getWidth(), getHeight()) - progressWidth - strokeWidth;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int w = getWidth();
    int h = getHeight();
    Log.i(TAG, "w::" + w);
    Log.i(TAG, "h::" + h);
    Log.i(TAG, "mw::" + getMeasuredWidth());
    int size;
    // The square side is the shorter edge. Example: 200x120 gives size 120, centre (60,60), and
    // with progress 6 and stroke 4 a disc radius of 50.
    if(w != h){
      size = Math.min(w,h);//设置大小为正方形
    }else{
      size = w;
    }
    Log.i(TAG, "size = " + w);
    // Integer division, so an odd side of 121 puts the centre at 60.
    x = size / 2;
    y = x;
    radio = x - (progressWidth) - strokeWidth;
    Log.i(TAG, "x = " + x);
    Log.i(TAG, "y = " + y);
    Log.i(TAG, "r = " + radio);
      //画背景色园
      canvas.drawCircle(x, y, radio, mPaint);
      //计算基准进度的轮廓点
      setRectFPosition(strokeOvel, strokeWidth, progressWidth);
      //计算当前进度的轮廓点
      setRectFPosition(progressOvel, strokeWidth, progressWidth);
      //根据基准进度的矩形点（{画一个基准弧度的圆环}）->画基准进度的圆环
      canvas.drawArc(strokeOvel, -90, 360, false, mStrokePaint);//画基准进度
      //画文字
      Paint.FontMetrics fm = textPaint.getFontMetrics();
      float font_top = fm.top;
      float font_bottom = fm.bottom;//基准点到底部距离
      //FontMetrics的top是负值。实际的位首位置-top/2，底部是bottom/2

      int y1 = (int) (y - font_top / 2 - font_bottom / 2);
      //画前景字
      canvas.drawText(text.toString(), x, y1, textPaint);
    mStrokePaint.setColor(stroke_color);//设置画笔颜色
    // Skips the arc while no maximum is set, which also avoids dividing by zero.
    if (maxProgress == 0) {
      return;
    }
    //根据进度
    canvas.drawArc(strokeOvel, -90, (progress / (float)maxProgress) * 360, false, mStrokePaint);//画进度
    canvas.drawArc(strokeOvel, -90, (progress / (float)maxProgress) * 360, false, mProgressPaint);//画进度
  }

  public void setMaxProgress(long maxProgress) {
    this.maxProgress = maxProgress;
  }

  /**
   * invalidate() must be called on the UI thread.
   */
  public void updateProgress(long progress) {
    this.progress = progress;
    invalidate();
  }

  public void updateProgressNotInUI(int progress) {
    this.progress = progress;
    // postInvalidate() queues the redraw, so any thread may call this.
    postInvalidate();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public void setText(String msg) {
  }
}
