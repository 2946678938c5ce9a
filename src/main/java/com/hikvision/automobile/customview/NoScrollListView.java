/*
 * A ListView that reports pull limits for a Pullable container and can swallow vertical drags. At
 * each press it records the row and y under the finger. A move of more than 10px is consumed while
 * noScroll is set. A release or cancel over a different row is also consumed, with the pressed
 * state cleared, so that row gets no click.
 */
package com.hikvision.automobile.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.tonicartos.widget.stickygridheaders.Pullable;

/**
 * 设置禁止滑动的ListView
 *
 */
public class NoScrollListView extends ListView implements Pullable {
  /**
   * 是否能够下拉
   */
  private boolean canPullDown = true;
  /**
   * 是否能够上拉
   */
  private boolean canPullUp = true;
  /**
   * 上次点击的位置
   */
  private int mPosition;
  /**
   * 上次点击时的y坐标
   */
  private int mY;
  /**
   * 是否禁止滑动
   */
  private boolean noScroll;

  public NoScrollListView(Context context) {
    super(context);
  }

  public NoScrollListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NoScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setNoScroll(boolean noScroll) {
    this.noScroll = noScroll;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // getActionMasked is already masked, so the extra mask leaves the value unchanged.
    int actionMasked = ev.getActionMasked() & MotionEvent.ACTION_MASK;
    if (actionMasked == MotionEvent.ACTION_DOWN) {
      mPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
      mY = (int) ev.getY();
      return super.dispatchTouchEvent(ev);
    } else if (actionMasked == MotionEvent.ACTION_MOVE) {
      int y = Math.abs((int) ev.getY() - mY);
      // Example: a press at y 100 and a move to 112 gives 12 > 10, so the move is consumed.
      if (noScroll && (y > 10)) {
        return true;
      }
      return super.dispatchTouchEvent(ev);
    } else if (actionMasked == MotionEvent.ACTION_CANCEL
        || actionMasked == MotionEvent.ACTION_UP) {
      // pointToPosition gives INVALID_POSITION off any row, so a press and a release both off rows
      // compare equal and pass through.
      if (pointToPosition((int) ev.getX(), (int) ev.getY()) != mPosition) {
        //跳过条目抬起相应事件
        setPressed(false);
        invalidate();
        return true;
      }
      return super.dispatchTouchEvent(ev);
    }
    return super.dispatchTouchEvent(ev);
  }

  /**
   * 设置上拉加载
   */
  public void setCanPullUp(boolean canPullUp) {
    this.canPullUp = canPullUp;
  }

  /**
   * 设置下拉刷新
   */
  public void setCanPullDown(boolean canPullDown) {
    this.canPullDown = canPullDown;
  }

  /**
   * 判断是否能够下拉
   */
  @Override
  public boolean canPullDown() {
    // With no items or no laid-out child, the flag alone decides, so an empty list can still be
    // pulled down.
    if (getCount() == 0) {
      //没有item的时候也可以下拉刷新
      return canPullDown;
    } else if (getChildAt(0) == null) {
      return canPullDown;
    } else if (getFirstVisiblePosition() == 0
        && getChildAt(0).getTop() >= 0) {
      //滑到ListView的顶部了
      return canPullDown;
    } else {
      return false;
    }
  }

  /**
   * 判断是否能够上拉
   */
  @Override
  public boolean canPullUp() {
    // Pulling up needs at least one item, the adapter's last item visible, and that row's bottom
    // within the measured height.
    if (getCount() == 0) {
      //没有item的时候不能上拉加载
      return false;
    } else if (getLastVisiblePosition() == getCount() - 1
        && getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) != null
        &&
        getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom() <=
            getMeasuredHeight()) {
      //滑到底部了
      return canPullUp;
    }
    return false;
  }
}
