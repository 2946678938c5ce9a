/*
 * A RelativeLayout that works as a checkable dropdown. A click toggles the checked state, and that
 * opens or closes a full-screen PopupWindow listing OptionsModel entries below the button.
 * setDataList must run first, because it builds the popup and adapter; until then setChecked
 * returns at once. An item click moves the selected flag (the model's status), updates the label,
 * closes the popup and notifies the listener. Every dismissal goes back through setChecked(false),
 * which keeps the arrow icon and isChecked in step.
 */
package com.hikvision.automobile.customview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.model.OptionsModel;
import com.hikvision.automobile.utils.ScreenUtil;

import java.util.List;

/**
 * 下拉菜单
 *
 */

public class DropdownButton extends RelativeLayout
    implements Checkable, View.OnClickListener, AdapterView.OnItemClickListener {
  private TextView tvParam;
  /**
   * A new popup is built on each setDataList call.
   */
  private PopupWindow mPopupWindow;
  /**
   * 下拉框数据
   */
  private List<OptionsModel> mDataList;
  /**
   * Shares the same list object as mDataList, so status changes made here show after
   * notifyDataSetChanged.
   */
  private DropDownAdapter mAdapter;
  /**
   * 选中的位置
   */
  private int mSelectedPosition;
  /**
   * True while the popup is meant to be open; drives the pressed or normal arrow icon.
   */
  private boolean isChecked;
  private OnDropItemSelectListener onDropItemSelectListener;

  public DropdownButton(Context context) {
    this(context, null);
  }

  public DropdownButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DropdownButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  /**
   * 数据初始化，设置默认值
   */
  private void init() {
    LayoutInflater mInflater = LayoutInflater.from(getContext());
    // The layout is attached to this view, and tvParam is the label that shows the current option.
    View view = mInflater.inflate(R.layout.layout_dropdown_button, this, true);
    tvParam = view.findViewById(R.id.tv_param);
    setOnClickListener(this);
  }

  /**
   * 设置下拉列表数据
   */
  public void setDataList(List<OptionsModel> dataList) {
    // A null or empty list is ignored and the previous popup and data stay in place.
    if (dataList != null && !dataList.isEmpty()) {
      // The bound check keeps a stale index from a longer earlier list from being read.
      if (dataList == mDataList && mSelectedPosition < dataList.size()) {
        mDataList.get(mSelectedPosition).setStatus(false);
      }
      mDataList = dataList;
      // The first item is always shown and marked selected. When the same list is passed again,
      // the earlier selection is cleared; otherwise the status of the other items is left as
      // passed in.
      mDataList.get(0).setStatus(true);
      tvParam.setText(mDataList.get(0).getOptionName());
      Drawable drawable = this.getResources().getDrawable(R.drawable.public_list_btn_dropdown_n);
      // With a single option there is nothing to choose, so the arrow is removed and the view
      // disabled.
      if (dataList.size() > 1) {
        tvParam.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        setEnabled(true);
      } else {
        tvParam.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        setEnabled(false);
      }
      mSelectedPosition = 0;

      View parent = LayoutInflater.from(getContext()).inflate(R.layout.layout_dropdown_popup_window
          , null);
      // Tapping the popup's full-screen background closes it.
      parent.findViewById(R.id.rl_window).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          hide();
        }
      });
      ListView listView = parent.findViewById(R.id.lv_param);
      listView.setOnItemClickListener(this);
      mAdapter = new DropDownAdapter(mDataList, getContext());
      listView.setAdapter(mAdapter);
      initPopupWindow(parent);
    }
  }

  /**
   * 初始化popupWindow
   */
  public void initPopupWindow(View view) {

    //设置popupWindow
    mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT, true);

    //解决无法点击
    ColorDrawable draw = new ColorDrawable(0x00000000);
    // A transparent background is set so outside touches can close the popup.
    mPopupWindow.setBackgroundDrawable(draw);
    mPopupWindow.setOutsideTouchable(true);

    // The popup starts at full-screen size; show() may shrink its height before each display.
    mPopupWindow.setHeight(ScreenUtil.getScreenHeight(getContext()));
    mPopupWindow.setWidth(ScreenUtil.getScreenWidth(getContext()));

    // Outside taps, the back key and hide() all lead here. setChecked(false) then calls hide(),
    // which sees the popup no longer showing, so there is no loop.
    mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

      @Override
      public void onDismiss() {
        dismiss();
      }
    });
  }

  @Override
  public void setChecked(boolean checked) {
    // Before setDataList has run there is no popup to show, so the state is left untouched.
    if (mPopupWindow == null || mDataList == null) {
      return;
    }
    isChecked = checked;
    Drawable drawable;
    if (checked) {
      drawable = this.getResources().getDrawable(R.drawable.public_list_btn_dropdown_p);
      show();
    } else {
      drawable = this.getResources().getDrawable(R.drawable.public_list_btn_dropdown_n);
      hide();
    }
    // One option never shows an arrow, whatever the checked state.
    if (mDataList.size() > 1) {
      tvParam.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    } else {
      tvParam.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }
  }

  /**
   * 显示下拉框
   */
  public void show() {
    // On N and later the height becomes the space under the button. For example, a 1920px screen
    // with the button bottom at 400 and a 126px navigation bar gives 1394.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      Rect frame = new Rect();
      getGlobalVisibleRect(frame);
      int h = ScreenUtil.getScreenHeight(getContext()) - frame.bottom - ScreenUtil
          .getNavigationBarHeight(getContext());
      mPopupWindow.setHeight(h);
    }
    mPopupWindow.showAsDropDown(this);
  }

  /**
   * 隐藏下拉框
   */
  private void hide() {
    if (mPopupWindow != null) {
      if (mPopupWindow.isShowing()) {
        mPopupWindow.dismiss();
      }
    }
  }

  /**
   * PopupWindow关闭
   */
  private void dismiss() {
    setChecked(false);
  }

  public boolean isChecked() {
    return isChecked;
  }

  public void toggle() {
    setChecked(!isChecked);
  }

  @Override
  public void onClick(View v) {
    setChecked(!isChecked);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The old flag is cleared before the new one is set, so reselecting the same row still leaves
    // it marked.
    mDataList.get(mSelectedPosition).setStatus(false);
    mDataList.get(position).setStatus(true);
    tvParam.setText(mDataList.get(position).getOptionName());
    mAdapter.notifyDataSetChanged();
    mSelectedPosition = position;
    // hide() fires onDismiss, which resets isChecked and the arrow before the listener runs.
    hide();
    if (onDropItemSelectListener != null) {
      onDropItemSelectListener.onDropItemSelect(position);
    }
  }

  public void setOnDropItemSelectListener(OnDropItemSelectListener onDropItemSelectListener) {
    this.onDropItemSelectListener = onDropItemSelectListener;
  }

  public interface OnDropItemSelectListener {
    void onDropItemSelect(int position);
  }

  /**
   * Each row shows an option name plus a check mark when that option's status is true.
   */
  private class DropDownAdapter extends BaseAdapter {
    private List<OptionsModel> mDataList;
    private Context mContext;

    private DropDownAdapter(List<OptionsModel> dataList, Context context) {
      mDataList = dataList;
      mContext = context;
    }

    @Override
    public int getCount() {
      return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
      // Returns the position, not the model.
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view;
      ViewHolder viewHodler;
      // Rows are recycled; the holder caches the two child views so findViewById runs only when a
      // row is first inflated.
      if (convertView == null) {
        viewHodler = new ViewHolder();
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        view = mInflater.inflate(R.layout.item_params_list, parent, false);
        viewHodler.tvParam = view.findViewById(R.id.tv_param);
        viewHodler.ivChecked = view.findViewById(R.id.iv_checked);
        view.setTag(viewHodler);
      } else {
        view = convertView;
        viewHodler = (ViewHolder) convertView.getTag();
      }
      viewHodler.tvParam.setText(mDataList.get(position).getOptionName());
      // GONE rather than INVISIBLE, so unselected rows take no space for the mark.
      if (mDataList.get(position).isStatus()) {
        viewHodler.ivChecked.setVisibility(View.VISIBLE);
      } else {
        viewHodler.ivChecked.setVisibility(View.GONE);
      }
      return view;
    }

    private class ViewHolder {
      TextView tvParam;
      ImageView ivChecked;
    }
  }
}
