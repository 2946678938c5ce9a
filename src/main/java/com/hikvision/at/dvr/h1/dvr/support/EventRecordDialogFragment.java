/*
 * Shows a dialog that the user cannot close, counting down ten seconds. When the count ends it
 * asks the parent preview fragment to finish recording and then dismisses itself. The timer starts
 * in onViewCreated, after the label it writes to exists, and is cancelled and cleared in
 * onDismiss.
 */
package com.hikvision.at.dvr.h1.dvr.support;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.hikvision.at.dvr.h1.R;
import com.hikvision.automobile.fragment.AbsDialogFragment;
import com.hikvision.automobile.fragment.CameraPreviewRemoteFragment;

public class EventRecordDialogFragment extends AbsDialogFragment {

    public static final String TAG = EventRecordDialogFragment.class.getSimpleName();
    private TextView tvCountDown;
    /**
     * Ten seconds in one-second ticks; onTick shows whole seconds by integer division, e.g. 9500
     * ms left shows "9S".
     */
    private CountDownTimer timer = new CountDownTimer(10 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            tvCountDown.setText(millisUntilFinished / 1000 + "S");
        }

        @Override
        public void onFinish() {
            // Only the two known preview parent types are told to finish; with any other parent,
            // or none, the dialog stays open after the count ends.
            if (getParentFragment() != null) {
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
    public View onCreateView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No title, no cancel by touch or outside tap, and the key listener swallows Back, so the
        // timer's dismiss is the only way this code closes the dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Reuses a view passed in by the base class when there is one, and otherwise inflates the
        // layout.
        return view == null ? inflater.inflate(R.layout.fragment_dialog_event_record, container, false)
                : view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be set before start, since each tick writes to tvCountDown.
        tvCountDown = (TextView) view.findViewById(R.id.tv_count_down);
        timer.start();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The null check and reset mean a repeated onDismiss skips the cancel.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
