/*
 * Shows one onboarding page, choosing its layout from the index argument. On a page that has the
 * enter button, tapping it starts DvrPickerActivity and finishes the host.
 */
package com.hikvision.at.dvr.h1.general;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.hikvision.at.dvr.h1.R;
import com.hikvision.automobile.base.BaseFragment;

public class GuideFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "GuideFragment";
    public static final String PARAM_INDEX = "param_index";

    public GuideFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reads the key through the literal "param_index", which matches PARAM_INDEX. Arguments
        // must have been set, and any index other than 1 to 3 falls back to the first guide
        // layout.
        int index = getArguments().getInt("param_index");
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
    public void initView(View view) {

    }

    @Override
    public void findView(View view) {
        Button btnEnter = (Button) view.findViewById(R.id.btn_enter);
        // The null check means only layouts that contain btn_enter get the click listener.
        if (btnEnter != null) {
            btnEnter.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_enter) {
            startActivity(new Intent(mActivity, DvrPickerActivity.class));

            // Finishes the guide host after starting the picker, so the guide is not left on the
            // back stack.
            mActivity.finish();
        }
    }

}
