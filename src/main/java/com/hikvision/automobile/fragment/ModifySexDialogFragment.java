/*
 * Marks the current sex from the arguments. A tap on male or female reports 0 or 1 to a
 * UserInfoActivity host, and every button closes the dialog.
 */
package com.hikvision.automobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.UserInfoActivity;

/**
 * Sex picker for the user info screen. "param_sex" is the current sex (0 male, 1 female), marked
 * as selected; a tap on one hands it to UserInfoActivity.setUserSex, then closes.
 */
public class ModifySexDialogFragment extends AbsDialogFragment implements View.OnClickListener {

    public static final String PARAM_SEX = "param_sex";

    private int mSex;

    @Override
    public View onCreateView(View contentView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_modify_sex, container, false);
        // Missing arguments or a missing key fall back to 0, so male is preselected.
        mSex = getArguments() == null ? 0 : getArguments().getInt(PARAM_SEX, 0);
        TextView tvMale = (TextView) v.findViewById(R.id.tv_male);
        TextView tvFemale = (TextView) v.findViewById(R.id.tv_female);
        tvMale.setSelected(mSex == 0);
        tvFemale.setSelected(mSex == 1);
        tvMale.setOnClickListener(this);
        tvFemale.setOnClickListener(this);
        v.findViewById(R.id.tv_sex_cancel).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The cancel button maps to -1, so it only dismisses; tapping female gives 1.
        int sex = id == R.id.tv_male ? 0 : id == R.id.tv_female ? 1 : -1;
        // Any host other than UserInfoActivity receives nothing.
        if (sex >= 0 && getActivity() instanceof UserInfoActivity) {
            ((UserInfoActivity) getActivity()).setUserSex(sex);
        }
        dismissAllowingStateLoss();
    }
}
