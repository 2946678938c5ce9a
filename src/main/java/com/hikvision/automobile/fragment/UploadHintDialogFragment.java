package com.hikvision.automobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hikvision.automobile.R;

/**
 * Asks whether to upload the feedback now on mobile data or wait for Wi-Fi. Both buttons go to
 * the host activity's click listener, which tells them apart by id (btn_upload_4g,
 * btn_upload_wifi) and dismisses this dialog.
 */
public class UploadHintDialogFragment extends AbsDialogFragment {

    @Override
    public View onCreateView(View contentView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_upload_hint, container, false);
        if (getActivity() instanceof View.OnClickListener) {
            View.OnClickListener listener = (View.OnClickListener) getActivity();
            v.findViewById(R.id.btn_upload_wifi).setOnClickListener(listener);
            v.findViewById(R.id.btn_upload_4g).setOnClickListener(listener);
        }
        return v;
    }
}
