package com.hikvision.automobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.hikvision.automobile.R;

/**
 * Asks for a password. The confirm button is handed to the listener set by the caller, which
 * reads {@link #getPassword()} and decides whether to dismiss; cancel dismisses the dialog.
 */
public class InputPasswordDialogFragment extends AbsDialogFragment {

    private View.OnClickListener mOnClickListener;
    private EditText etPassword;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * The typed text, or "" before the view exists.
     */
    public String getPassword() {
        return etPassword == null ? "" : etPassword.getText().toString();
    }

    @Override
    public View onCreateView(View contentView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_input_password, container, false);
        etPassword = (EditText) view.findViewById(R.id.et_password);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                }
            }
        });
        return view;
    }
}
