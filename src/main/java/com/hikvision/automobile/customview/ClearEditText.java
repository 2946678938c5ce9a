/*
 * An EditText that shows a clear icon in its right compound-drawable slot while it has focus and
 * holds text, and empties the text when that icon is tapped. init picks the icon, hides it, and
 * registers the view as its own focus and text listener. onFocusChange and onTextChanged share the
 * hasFocus flag to decide visibility. onTouchEvent only reacts while the right slot is filled, so
 * taps on a hidden icon are ignored.
 */
package com.hikvision.automobile.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.hikvision.automobile.R;

/**
 * 带清除一键的EditText
 *
 */
public class ClearEditText extends EditText
    implements View.OnFocusChangeListener, TextWatcher {

  /**
   * 删除按钮的引用
   */
  private Drawable mClearDrawable;
  /**
   * 控件是否有焦点
   */
  private boolean hasFocus;

  public ClearEditText(Context context) {
    this(context, null);
  }

  public ClearEditText(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.editTextStyle);
  }

  public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    //获取EditText的DrawableRight,假如没有设置我们就使用默认的图片
    mClearDrawable = getCompoundDrawables()[2];
    // Index 2 is the right slot; when the layout set nothing there, the default cancel selector is
    // used.
    if (mClearDrawable == null) {
      mClearDrawable = ResourcesCompat.getDrawable(getResources(),
          R.drawable.selector_public_btn_cancel, null);
    }
    // setCompoundDrawables draws with the drawable's existing bounds, so without this the icon
    // would have zero size.
    if (mClearDrawable != null) {
      mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
          mClearDrawable.getIntrinsicHeight());
    }
    //默认设置隐藏删除图标
    setClearIconVisible(false);
    //设置焦点改变的监听事件
    setOnFocusChangeListener(this);
    //设置输入框里面内容发生改变的监听事件
    addTextChangedListener(this);
  }

  /**
   * 重写触摸事件选项
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP) {
      // The right slot is filled only while the icon is visible, so this check is the visibility
      // test.
      if (getCompoundDrawables()[2] != null) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int height = getCompoundDrawables()[2].getBounds().height();
        // The icon is centred vertically; for a 100px-high view and a 40px icon, top is 30 and a
        // tap counts when y is between 30 and 70.
        int top = (getHeight() - height) / 2;
        //判断出触摸区域x、y坐标
        boolean touchable = x > (getWidth() - getTotalPaddingRight())
            && (x < ((getWidth() - getPaddingRight())));

        boolean lineY = y > top && y < top + height;

        // Horizontally the hit area runs from the start of the right padding plus drawable to the
        // inner right padding edge, so only taps on the icon clear.
        if (touchable && lineY)  {
          this.setText("");
        }
      }
    }
    // The event is still passed on, so cursor placement and focus handling keep working after a
    // clear.
    return super.onTouchEvent(event);
  }

  /**
   * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
   */
  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    // Cached so onTextChanged can tell whether the icon may appear.
    this.hasFocus = hasFocus;
    if (hasFocus) {
      setClearIconVisible(getText().length() > 0);
    } else {
      setClearIconVisible(false);
    }
  }

  /**
   * 设置清除图标的显示与隐藏
   */
  protected void setClearIconVisible(boolean visible) {
    Drawable right = visible ? mClearDrawable : null;
    // Only the right slot changes; left, top and bottom drawables are kept.
    setCompoundDrawables(getCompoundDrawables()[0],
        getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
  }

  /**
   * 当输入框里面内容发生变化的时候回调的方法
   */
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Clearing through the icon ends here with length 0, which hides the icon again.
    if (hasFocus) {
      setClearIconVisible(s.length() > 0);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void afterTextChanged(Editable s) {

  }
}
