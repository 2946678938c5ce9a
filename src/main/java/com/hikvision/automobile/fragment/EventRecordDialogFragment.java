/*
 * Shows a 10-second countdown dialog that cannot be cancelled. When the countdown ends, it tells
 * the parent preview fragment to finish recording and then closes itself. The timer is started in
 * onViewCreated and cancelled on dismiss.
 */
package com.hikvision.automobile.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.hikvision.automobile.R;

public class EventRecordDialogFragment extends AbsDialogFragment {

    public static final String TAG = EventRecordDialogFragment.class.getSimpleName();

    private TextView tvCountDown;
    /**
     * Counts down 10 s in 1 s ticks. Each tick shows the whole seconds left, e.g. 7400 ms shows
     * "7S".
     */
    private CountDownTimer timer = new CountDownTimer(10000L, 1000L) {
        @Override
        public void onTick(long l) {
            tvCountDown.setText(l / 1000L + "S");
        }

        @Override
        public void onFinish() {
            // The dialog only closes itself when the parent is one of the two preview fragments.
            // With any other parent, or no parent, it stays open.
            if (null != getParentFragment()) {
                if (getParentFragment() instanceof CameraPreviewFragment) {
                    ((CameraPreviewFragment) getParentFragment()).finishRecord();
                    dismiss();
                } else if (getParentFragment() instanceof CameraPreviewRemoteFragment) {
                    ((CameraPreviewRemoteFragment) getParentFragment()).finishRecord();
                    dismiss();
                }
            }
        }
    };

    @Override
    public View onCreateView(final View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // A view passed in is reused, and otherwise the layout is inflated.
        return (null == view)
                ? inflater.inflate(R.layout.fragment_dialog_event_record, container, false)
                : view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvCountDown = (TextView) view.findViewById(R.id.tv_count_down);
        timer.start();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (timer != null) {
            // Cancelling and clearing the timer stops onFinish from calling finishRecord after the
            // dialog has already closed.
            timer.cancel();
            timer = null;
        }
    }
}
