/*
 * Shows a bottom dialog that offers 15-second, 30-second and 1-minute clip lengths for a video.
 * Each row is labelled with an estimated size, and the current choice gets a check mark. Rows are
 * hidden when the video is shorter than that row's length. Row clicks go to the host activity,
 * which must implement View.OnClickListener for any of the rows, labels or the cancel button to be
 * wired.
 */
package com.hikvision.automobile.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hikvision.automobile.R;

/**
 * 视频截取时长选择器
 */

public class VideoClipDurationPickerFragment extends AbsDialogFragment {
    public static final String TAG = "VideoClipDurationPickerFragment";
    public static final String PARAM_SECONDS = "param_seconds";
    public static final String PARAM_DURATION = "param_duration";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout is inflated only when no view was passed in; otherwise the given view is
        // returned unchanged.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_video_clip_duration_picker, container, false);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // If the activity is not a click listener, this whole block is skipped. The size labels
        // then keep their layout text, no row or cancel listener is set, and no option is hidden.
        if (activity instanceof View.OnClickListener) {
            View.OnClickListener onClickListener = (View.OnClickListener) activity;

            // The "size" argument is bytes per second of video, converted here to MB. For example,
            // 2,097,152 bytes/s gives 2.0 MB/s, so the rows read 30, 60 and 120 MB.
            double mbSizeForEachSecond = getArguments().getLong("size") / (1024.00 * 1024.00);
            // Rounding to whole megabytes makes low rates show 0. For example, 30,000 bytes/s is
            // about 0.0286 MB/s, and 15 seconds of that gives 0.43, which rounds to 0.
            int size15s = (int) Math.round(15 * mbSizeForEachSecond);
            int size30s = (int) Math.round(30 * mbSizeForEachSecond);
            int size1m = (int) Math.round(60 * mbSizeForEachSecond);

            ((TextView) view.findViewById(R.id.tv_clip_15s)).setText(getString(R.string.cache_size_clip, size15s));
            ((TextView) view.findViewById(R.id.tv_clip_30s)).setText(getString(R.string.cache_size_clip, size30s));
            ((TextView) view.findViewById(R.id.tv_clip_1m)).setText(getString(R.string.cache_size_clip, size1m));

            RelativeLayout rl15s = (RelativeLayout) view.findViewById(R.id.rl_15s);
            rl15s.setOnClickListener(onClickListener);

            RelativeLayout rl30s = (RelativeLayout) view.findViewById(R.id.rl_30s);
            rl30s.setOnClickListener(onClickListener);

            RelativeLayout rl1m = (RelativeLayout) view.findViewById(R.id.rl_1m);
            rl1m.setOnClickListener(onClickListener);

            view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // Only an exact 15, 30 or 60 gets a check mark; any other duration, including a
            // missing argument, which reads as 0, marks no row.
            int duration = getArguments().getInt(PARAM_DURATION);
            if (duration == 15) {
                view.findViewById(R.id.iv_clip_15s).setVisibility(View.VISIBLE);
            } else if (duration == 30) {
                view.findViewById(R.id.iv_clip_30s).setVisibility(View.VISIBLE);
            } else if (duration == 60) {
                view.findViewById(R.id.iv_clip_1m).setVisibility(View.VISIBLE);
            }

            long seconds = getArguments().getLong(PARAM_SECONDS);

            // 视频长度不足时隐藏对应的截取选项
            if (seconds < 15L) {
                rl15s.setVisibility(View.GONE);
                rl30s.setVisibility(View.GONE);
                rl1m.setVisibility(View.GONE);
            } else if (seconds < 30L) {
                rl30s.setVisibility(View.GONE);
                rl1m.setVisibility(View.GONE);
            } else if (seconds < 60L) {
                rl1m.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog window is dimmed to 60%, anchored to the bottom, stretched to full width and
        // sized to its content. This assumes getDialog() is non-null at this point.
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.6f;
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
