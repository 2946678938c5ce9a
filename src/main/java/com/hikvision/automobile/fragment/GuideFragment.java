/*
 * Shows one page of the introductory guide, with the layout chosen by the PARAM_INDEX argument.
 * Only layouts that contain an enter button react to clicks. The button opens EntryActivity or
 * MainActivity depending on GlobalConfiguration.sRemoteEntryEnabled, and then finishes the host
 * activity.
 */
package com.hikvision.automobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.EntryActivity;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.constant.GlobalConfiguration;

public class GuideFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = GuideFragment.class.getSimpleName();

    public static final String PARAM_INDEX = "param_index";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any index other than 2 or 3, including 0 from a missing argument, falls through to the
        // first page layout.
        int index = getArguments().getInt(PARAM_INDEX);
        if (index == 1) {
            return super.onCreateView(inflater, container, R.layout.fragment_guide_1);
        } else if (index == 2) {
            return super.onCreateView(inflater, container, R.layout.fragment_guide_2);
        } else if (index == 3) {
            return super.onCreateView(inflater, container, R.layout.fragment_guide_3);
        }
        return super.onCreateView(inflater, container, R.layout.fragment_guide_1);
    }

    @Override
    public void findView(View v) {
        Button btn_enter = (Button) v.findViewById(R.id.btn_enter);
        // The null check is needed because only some guide layouts contain btn_enter.
        if (btn_enter != null) {
            btn_enter.setOnClickListener(this);
        }
    }

    @Override
    public void initView(View v) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_enter) {
            if (GlobalConfiguration.sRemoteEntryEnabled) {
                Intent intent = new Intent(mActivity, EntryActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(mActivity, MainActivity.class);
                startActivity(intent);
            }
            // Finishing the host means Back from the next screen does not return to the guide.
            mActivity.finish();
        }
    }
}
