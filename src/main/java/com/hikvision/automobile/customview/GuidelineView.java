/*
 * Draws a horizon guide around the point given to setPoint. A labelled solid line crosses the full
 * width through the point, six dashed rays fan out from it to evenly spaced spots on the bottom
 * edge, and the point itself is marked by a filled dot inside a ring. Coordinates are in view
 * pixels. setPoint uses postInvalidate, so it may be called off the UI thread.
 */
package com.hikvision.automobile.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.hikvision.automobile.R;
import com.hikvision.automobile.utils.TranslateUtil;

/**
 * 辅助线
 */

public class GuidelineView extends View {
  /**
   * 画笔
   */
  private Paint mPaint;
  /**
   * 画笔2
   */
  private Paint mDashPaint;
  /**
   * 文字画笔
   */
  private TextPaint mTextPaint;
  /**
   * 画笔默认颜色
   */
  private static final int LINE_COLOR = R.color.color_fd5e48;
  private static final int DASH_LINE_COLOR = R.color.white;
  /**
   * 画笔宽度
   */
  private static final float LINE_WIDTH = 1f;
  /**
   * 文字颜色
   */
  private static final int TEXT_COLOR = R.color.color_fd5e48;
  /**
   * 文字大小
   */
  private static final float TEXT_SIZE = 11;
  /**
   * 文字
   */
  private String mText = "地平线";
  /**
   * 点X坐标
   */
  private float mPointX;
  /**
   * 点Y坐标
   */
  private float mPointY;

  public GuidelineView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    //设置画虚线要设置
    setLayerType(LAYER_TYPE_SOFTWARE, null);
    // The label is replaced by the string resource, so the field default is not shown.
    mText = context.getString(R.string.horizon_line);
    initPaint();
  }

  public GuidelineView(Context context) {
    this(context, null);
  }

  public GuidelineView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public void setPoint(float pointX, float pointY) {
    this.mPointX = pointX;
    this.mPointY = pointY;
    postInvalidate();
  }

  private void initPaint() {
    mPaint = new Paint();
    mPaint.setColor(ContextCompat.getColor(getContext(), LINE_COLOR));
    mPaint.setAntiAlias(true);
    // mPaint's style is switched inside onDraw to draw both the dot and the ring; line drawing
    // does not depend on it.
    mPaint.setStyle(Paint.Style.FILL);
    mPaint.setStrokeWidth(TranslateUtil.dip2px(getContext(), LINE_WIDTH));

    mDashPaint = new Paint();
    mDashPaint.setColor(ContextCompat.getColor(getContext(), DASH_LINE_COLOR));
    mDashPaint.setAntiAlias(true);
    mDashPaint.setStyle(Paint.Style.STROKE);
    mDashPaint.setStrokeWidth(TranslateUtil.dip2px(getContext(), LINE_WIDTH));
    // Dashes and gaps are 8px each.
    mDashPaint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));

    mTextPaint = new TextPaint();
    mTextPaint.setTextSize(TranslateUtil.dip2px(getContext(), TEXT_SIZE));
    mTextPaint.setColor(ContextCompat.getColor(getContext(), TEXT_COLOR));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The label starts 20dp from the left edge, with its baseline 10dp above the horizon line.
    canvas.drawText(mText, TranslateUtil.dip2px(getContext(), 20f), mPointY - TranslateUtil.dip2px
        (getContext(), 10f), mTextPaint);
    // Two segments, from the point to the left edge and from the point to the right edge, together
    // span the full width.
    canvas.drawLine(mPointX, mPointY, 0, mPointY, mPaint);
    canvas.drawLine(mPointX, mPointY, getWidth(), mPointY, mPaint);

    // Ray end points split the bottom edge in fifths with integer division; a 1000px width gives x
    // = 0, 200, 400, 600, 800 and 1000.
    canvas.drawLine(mPointX, mPointY, 0, getHeight(), mDashPaint);
    canvas.drawLine(mPointX, mPointY, getWidth() / 5, getHeight(), mDashPaint);
    canvas.drawLine(mPointX, mPointY, getWidth() / 5 * 2, getHeight(), mDashPaint);
    canvas.drawLine(mPointX, mPointY, getWidth() / 5 * 3, getHeight(), mDashPaint);
    canvas.drawLine(mPointX, mPointY, getWidth() / 5 * 4, getHeight(), mDashPaint);
    canvas.drawLine(mPointX, mPointY, getWidth(), getHeight(), mDashPaint);

    // Filled 2dp dot first, then a stroked 4dp ring around it; the style is set to FILL again each
    // frame before the dot.
    mPaint.setStyle(Paint.Style.FILL);
    canvas.drawCircle(mPointX, mPointY, TranslateUtil.dip2px(getContext(), 2f), mPaint);
    mPaint.setStyle(Paint.Style.STROKE);
    canvas.drawCircle(mPointX, mPointY, TranslateUtil.dip2px(getContext(), 4f), mPaint);
  }
}
