/*
 * Shows a modal progress dialog for a cloud video upload that neither the back key nor an outside
 * tap can close. The caller drives it through setProgress with percentages from 0 to 100. The
 * cancel label is handed to the host activity when it implements View.OnClickListener; otherwise
 * it just dismisses the dialog. onStart sizes the window to three quarters of the screen width.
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

/**
 * 云视频上传进度弹窗
 */

public class VideoUploadingDialogFragment extends AbsDialogFragment {
    public static final String TAG = "VideoUploadingDialogFragment";
    public static final String PARAM_CURRENT = "param_current";
    public static final String PARAM_TOTAL = "param_total";

    private ProgressBar pbDownload;
    private TextView tvDownloadValue;

    @Override
    public View onCreateView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog already exists when onCreateView runs, and the title feature is requested
        // before the content view is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false); // 设置点击空白区域或者按返回键不消失
        getDialog().setCanceledOnTouchOutside(false); // 设置点击空白区域不消失

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is consumed here, and every other key is left to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // The layout is inflated with no parent, so its root layout parameters are not applied;
        // the window size is set later in onStart.
        View dialogView = inflater.inflate(R.layout.dialog_download_with_cancel, null);

        TextView tvDownloadTitle = (TextView) dialogView.findViewById(R.id.tv_download_title);
        tvDownloadTitle.setText(getString(R.string.youku_uploading));

        tvDownloadValue = (TextView) dialogView.findViewById(R.id.tv_download_value);

        pbDownload = (ProgressBar) dialogView.findViewById(R.id.pb_download);
        // A maximum of 100 makes the bar value equal to the percentage shown in the label.
        pbDownload.setMax(100);

        if (mActivity instanceof View.OnClickListener) {
            dialogView.findViewById(R.id.tv_download_cancel).setOnClickListener((View.OnClickListener) mActivity);
        } else {
            dialogView.findViewById(R.id.tv_download_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        return dialogView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if ((dialog != null) && (dialog.getWindow() != null)) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Width is 75% of the display. For example, a screen 1080 px wide gives a dialog 810
            // px wide, with its height wrapping the content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * This method may be called only after onCreateView has assigned both views, since they are
     * null before that. A value of 42 sets the bar to 42 of 100 and formats the label through
     * progress_number_with_percent.
     */
    public void setProgress(int progress) {
        tvDownloadValue.setText(getString(R.string.progress_number_with_percent, progress));
        pbDownload.setProgress(progress);
    }
}
