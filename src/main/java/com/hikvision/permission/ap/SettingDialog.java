/*
 * Shows a non-cancelable alert preset with a default permission-failure title, message and two
 * buttons, and forwards button clicks to a SettingService. One shared listener sends the positive
 * button to execute() and the negative button to cancel(). The setters change the builder and
 * return this for chaining, so they must all come before show().
 */
package com.hikvision.permission.ap;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

import com.hikvision.R;

public class SettingDialog {

    private AlertDialog.Builder mBuilder;
    private SettingService mSettingService;
    /**
     * Field initializers run before the constructor body, so this listener is already non-null
     * when the constructor hands it to the builder; it reads mSettingService only when a button is
     * clicked.
     */
    private DialogInterface.OnClickListener mClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    mSettingService.cancel();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    mSettingService.execute();
                    break;
                default:
                    break;
            }
        }
    };

    SettingDialog(Context context, SettingService settingService) {
        // setCancelable(false) blocks back-press and outside-touch dismissal, so the dialog closes
        // only through a button.
        this.mBuilder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.permission_title_permission_failed)
                .setMessage(R.string.permission_message_permission_failed)
                .setPositiveButton(R.string.permission_setting, mClickListener)
                .setNegativeButton(R.string.permission_cancel, mClickListener);
        this.mSettingService = settingService;
    }

    public SettingDialog setTitle(String title) {
        mBuilder.setTitle(title);
        return this;
    }

    public SettingDialog setTitle(@StringRes int titleResId) {
        mBuilder.setTitle(titleResId);
        return this;
    }

    public SettingDialog setMessage(String message) {
        mBuilder.setMessage(message);
        return this;
    }

    public SettingDialog setMessage(@StringRes int messageResId) {
        mBuilder.setMessage(messageResId);
        return this;
    }

    /**
     * Replaces the shared listener on the negative button, so cancel() is no longer called unless
     * the given listener calls it.
     */
    public SettingDialog setNegativeButton(String text, DialogInterface.OnClickListener onClickListener) {
        mBuilder.setNegativeButton(text, onClickListener);
        return this;
    }

    public SettingDialog setNegativeButton(@StringRes int textId, DialogInterface.OnClickListener onClickListener) {
        mBuilder.setNegativeButton(textId, onClickListener);
        return this;
    }

    /**
     * Changes only the label; the positive button keeps the shared listener that calls execute().
     */
    public SettingDialog setPositiveButton(String text) {
        mBuilder.setPositiveButton(text, mClickListener);
        return this;
    }

    public SettingDialog setPositiveButton(@StringRes int textId) {
        mBuilder.setPositiveButton(textId, mClickListener);
        return this;
    }


    /**
     * Each call creates and shows a new dialog from the builder's current state.
     */
    public void show() {
        mBuilder.show();
    }
}
