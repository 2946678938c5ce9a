/*
 * Shows the first picture of a help dialog about configuring a horizontal line. The layout is
 * inflated in onCreateView. onViewCreated then reads the picture capabilities stored in
 * preferences for the current firmware and picks one of two drawables, depending on whether the
 * device has a vertical vanish line.
 */
package com.hikvision.automobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calverel.library.model.bo.GetPictureCapabilitiesBO;
import com.hikvision.automobile.R;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.PreferencesUtils;

/**
 * 描述：用户配置说明弹框 第一张图片：配置统计水平线
 */
public class HorizontalLineHintOneFragment extends AbsDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_horizontal_line_hint_one, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView ivHint = (ImageView) view.findViewById(R.id.iv_hint);
        // The stored object is looked up by the current firmware info plus the
        // "picture_capabilities" key. If nothing is stored, no image is set here and the view
        // keeps what the layout declares.
        GetPictureCapabilitiesBO bean = (GetPictureCapabilitiesBO) PreferencesUtils.getObjFromSp(
                mActivity, FirmwareUtil.getInstance(mActivity).getFirmInfo(), "picture_capabilities");
        if (bean != null) {
            if (bean.hasVerticalVanishLine()) {
                // 显示垂直水平线说明图
                ivHint.setImageResource(R.drawable.line_image_note_one_2);
            } else {
                // 显示普通水平线说明图
                ivHint.setImageResource(R.drawable.line_image_note_one);
            }
        }
    }
}
