/*
 * Draws each AreaModel as a closed red outline. Point coordinates are scaled from a 1920x1080
 * space to the view's current width and height. setAreaModelList only stores the list, and the
 * outlines follow on the next draw.
 */
package com.hikvision.automobile.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calverel.library.model.AreaModel;
import com.calverel.library.model.PointModel;
import com.hikvision.automobile.utils.TranslateUtil;

import java.util.List;

/**
 * 辅助线
 */

public class GuidelineBSDView extends View {
  /**
   * 画笔
   */
  private Paint mPaint;
  /**
   * 画笔宽度
   */
  private float mLineWidth = 1f;
  private int mLineColor = Color.RED;

  private List<AreaModel> mAreaModelList;

  public GuidelineBSDView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initPaint();
  }

  public GuidelineBSDView(Context context) {
    this(context, null);
  }

  public GuidelineBSDView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public void setAreaModelList(List<AreaModel> areaModelList) {
    this.mAreaModelList = areaModelList;
  }

  private void initPaint() {
    mPaint = new Paint();
    mPaint.setColor(mLineColor);
    mPaint.setAntiAlias(true);
    mPaint.setStyle(Paint.Style.STROKE);
    // The stroke width is given in dp and converted to pixels.
    mPaint.setStrokeWidth(TranslateUtil.dip2px(getContext(), mLineWidth));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (mAreaModelList != null && mAreaModelList.size() > 0) {
      for (int i = 0; i < mAreaModelList.size(); i++) {
        // Consecutive points are joined here, then one more segment from the last point back to
        // the first closes the shape.
        List<PointModel> points = mAreaModelList.get(i).getPoints();
        for (int j = 1; j < points.size(); j++) {
          // Each coordinate scales separately; on a 1280x720 view the point (960, 540) maps to
          // (640, 360).
          canvas.drawLine(points.get(j - 1).getX() * getWidth() / 1920f, points.get(j - 1).getY()
              * getHeight() / 1080f, points.get(j).getX() * getWidth() / 1920f, points.get(j).getY()
              * getHeight() / 1080f, mPaint);
        }
        //连接首尾点
        canvas.drawLine(points.get(points.size() - 1).getX() * getWidth() / 1920f, points.get(
            points.size() - 1).getY() * getHeight() / 1080f, points.get(0).getX() * getWidth
            () / 1920f, points.get(0).getY() * getHeight() / 1080f, mPaint);
      }
    }
  }
}
