/*
 * Placeholder shown when there is no card, using a photo or a video variant chosen by the
 * PARAM_TYPE argument. It binds no views and has no behaviour beyond inflating that layout.
 */
package com.hikvision.automobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseFragment;

public class AlbumNoCardFragment extends BaseFragment {
    public static final String TAG = AlbumNoCardFragment.class.getSimpleName();
    public static final String PARAM_TYPE= "param_type";
    public static final int PARAM_TYPE_PHOTO = 1;
    public static final int PARAM_TYPE_VIDEO = 2;

    public AlbumNoCardFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // A missing key reads as 0, which matches neither constant, so the photo layout is used.
        int type = args.getInt(PARAM_TYPE);
        if (type == PARAM_TYPE_PHOTO){
            return super.onCreateView(inflater, container, R.layout.common_no_card_layout_photo);
        }else if(type == PARAM_TYPE_VIDEO){
            return super.onCreateView(inflater, container, R.layout.common_no_card_layout_video);
        }
        // Any type other than PARAM_TYPE_VIDEO falls back to the photo layout.
        return super.onCreateView(inflater, container, R.layout.common_no_card_layout_photo);
    }

    @Override
    public void findView(View view) {

    }

    @Override
    public void initView(View view) {

    }

}
