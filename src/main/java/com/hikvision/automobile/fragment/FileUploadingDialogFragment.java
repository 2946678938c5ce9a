/*
 * Shows a progress dialog for uploading a batch of files, which Back and outside touches cannot
 * close. onCreateView builds the title as the label plus "current/total" from the arguments. The
 * caller then calls setTitle as each file starts and setProgress with a 0–100 percentage. The
 * cancel button goes to the host activity when it is a View.OnClickListener, and otherwise just
 * dismisses. onStart sizes the window to three quarters of the screen width.
 */
package com.hikvision.automobile.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hikvision.automobile.R;

public class FileUploadingDialogFragment extends AbsDialogFragment {
    public static final String TAG = FileUploadingDialogFragment.class.getSimpleName();

    private TextView tvDownloadTitle;
    private TextView tvDownloadValue;
    private ProgressBar pbDownload;

    public static final String PARAM_TOTAL = "param_total";
    public static final String PARAM_CURRENT = "param_current";
    @Override
    public View onCreateView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        // Back is consumed here, so only the cancel button or the caller's code can close the
        // dialog.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        View v = inflater.inflate(R.layout.dialog_download_with_cancel, null);
        tvDownloadTitle = (TextView) v.findViewById(R.id.tv_download_title);
        int totalNum = getArguments().getInt(PARAM_TOTAL);
        // The current number defaults to 1 and the total defaults to 0 when an argument is
        // missing; for example current 3 and total 5 give "label 3/5".
        int currentNum = getArguments().getInt(PARAM_CURRENT, 1);
        tvDownloadTitle.setText(getString(R.string.dialog_uploading_files) + " " + currentNum + "/" + totalNum);
        tvDownloadValue = (TextView) v.findViewById(R.id.tv_download_value);
        pbDownload = (ProgressBar) v.findViewById(R.id.pb_download);
        // A maximum of 100 means setProgress must be given a percentage; the same number is shown
        // as text in tvDownloadValue.
        pbDownload.setMax(100);
        // In this branch the fragment does not dismiss itself; the activity's onClick must
        // recognise tv_download_cancel and close the dialog.
        if (mActivity instanceof View.OnClickListener) {
            v.findViewById(R.id.tv_download_cancel).setOnClickListener((View.OnClickListener) mActivity);
        } else {
            v.findViewById(R.id.tv_download_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            if (dialog.getWindow() != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // For example, a 1080 px wide screen gives a dialog 810 px wide with the height
                // wrapping its content.
                int windowWidth = (int) (displayMetrics.widthPixels * 0.75);
                dialog.getWindow().setLayout(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Valid only after onCreateView has run, because tvDownloadTitle is assigned there.
     */
    public void setTitle(int current, int total) {
        tvDownloadTitle.setText(getString(R.string.dialog_uploading_files) + " " + current + "/" + total);
    }

    public void setProgress(int progress) {
        tvDownloadValue.setText(getString(R.string.progress_number_with_percent, progress));
        pbDownload.setProgress(progress);
    }
}
