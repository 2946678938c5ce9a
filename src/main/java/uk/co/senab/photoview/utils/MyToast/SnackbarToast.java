/*
 * Builds a toast from a custom layout and shows it as a full-width overlay window. make() inflates
 * the layout, sets the text and stores the row and icon views on the new instance, then sets its
 * window parameters. The chainable setters then use those stored views to set an icon and a click
 * callback. The static sText is shared: each make() overwrites it.
 */
package uk.co.senab.photoview.utils.MyToast;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luck.picture.lib.R;

public class SnackbarToast extends MyToast {
    private RelativeLayout rlToast;
    private ImageView ivIcon;

    public SnackbarToast(Context context, View view) {
        super(context, view);
    }

    public static SnackbarToast make(Context context, CharSequence text, long duration) {
        // Static field, so it keeps only the text of the most recently made toast, whichever
        // instance reads it.
        sText = String.valueOf(text);
        //解析自定义布局
        View view = LayoutInflater.from(context).inflate(R.layout.view_toast_layout, null);
        // Each instance keeps its own views, so addIcon and setOnClickListener act on the view
        // inflated for that toast.
        RelativeLayout rlToast = view.findViewById(R.id.rl_toast);
        rlToast.setClickable(true);//可以被响应
        ImageView ivIcon = view.findViewById(R.id.iv_icon);
        TextView tvText = view.findViewById(R.id.tv_text);
        tvText.setText(text);
        SnackbarToast myToast = new SnackbarToast(context, view);
        myToast.rlToast = rlToast;
        myToast.ivIcon = ivIcon;
        myToast.mDuration = duration;
        initWindowParams(myToast.getWindowParams());
        return myToast;
    }

    /**
     * Mutates the instance's own params object in place, so it must run before the toast is shown.
     */
    private static void initWindowParams(LayoutParams params) {
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        //将浮窗置于最顶端
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            params.type = LayoutParams.TYPE_PHONE;
        } else {
            params.type = LayoutParams.TYPE_TOAST;
        }
        // FLAG_NOT_FOCUSABLE leaves key input with the window behind. Touches still reach this
        // window, which the click listener needs.
        params.flags = LayoutParams.FLAG_FULLSCREEN
                | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = R.style.ToastAnimation;
        params.x = 0;
        params.y = 0;
    }

    /**
     * Only SUCCESS, ERROR and WARNING change the icon. Null or any other Prompt leaves the
     * layout's default.
     */
    public SnackbarToast setPromptThemBackground(Prompt prompt) {
        if (prompt == Prompt.SUCCESS) {
            addIcon(Prompt.SUCCESS.getResIcon());
        } else if (prompt == Prompt.ERROR) {
            addIcon(Prompt.ERROR.getResIcon());
        } else if (prompt == Prompt.WARNING) {
            addIcon(Prompt.WARNING.getResIcon());
        }
        return this;
    }

    private SnackbarToast addIcon(int redId) {
        // ivIcon is only set by make(); a toast built with the public constructor has none.
        ivIcon.setImageResource(redId);
        return this;
    }

    public SnackbarToast setOnClickListener(final IOnToastClickListener listener) {
        // A null listener, or a toast whose row was never set, is ignored without error.
        if (listener != null && rlToast != null) {
            rlToast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onToastClick(v, SnackbarToast.this);
                }
            });
        }
        return this;
    }

    public interface IOnToastClickListener {
        void onToastClick(View rootView, MyToast toast);
    }
}
