/*
 * Bottom-docked dialog offering camera, gallery and cancel buttons, whose clicks go to the hosting
 * activity. onCreateDialog removes the title and makes the background transparent. onViewCreated
 * hands the three buttons to the activity's click listener. onActivityCreated, which runs once the
 * dialog window exists, places the dialog at the bottom at full width behind a 60% dim.
 */
package com.hikvision.automobile.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.hikvision.automobile.R;

public class ImagePickerNavigatorFragment extends DialogFragment {

    public static final String TAG = "ImagePickerNavigatorFragment";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog's content view is set, which
        // DialogFragment does after this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialogfragment_image_picker_navigator, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        // If the host activity does not implement View.OnClickListener, none of the three buttons
        // gets a listener and tapping them does nothing.
        if (activity != null && activity instanceof View.OnClickListener) {
            final View.OnClickListener onClickListener = (View.OnClickListener) activity;
            view.findViewById(R.id.btn_image_picker_navigator_camera).setOnClickListener(onClickListener);
            view.findViewById(R.id.btn_image_picker_navigator_gallery).setOnClickListener(onClickListener);
            view.findViewById(R.id.btn_image_picker_navigator_cancel).setOnClickListener(onClickListener);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        // A dim of 0.6 darkens the content behind the dialog. BOTTOM gravity with MATCH_PARENT
        // width spans the screen edge to edge at the bottom, and WRAP_CONTENT height lets the
        // layout decide how tall it is.
        layoutParams.dimAmount = .6f;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }
}
