package uk.co.senab.photoview.utils.MyToast;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * A toast of any view: the view is added as its own window at the top of the screen for
 * mDuration ms, then removed. Callers adjust getWindowParams() before show().
 */
public class MyToast {

    /**
     * Text of the toast made last.
     */
    protected static String sText;

    private static boolean sIsNotchScreen = false;

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    protected Long mDuration = 2000L;

    private final WindowManager mWindowManager;
    private final View mView;
    private final WindowManager.LayoutParams mParams;
    private boolean mShowing = false;
    private int mNotchOffset = 0;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public MyToast(Context context, View view) {
        mView = view;
        mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.gravity = Gravity.TOP;
    }

    /**
     * On a notched screen the toast window is put below the cut-out (the status bar's height).
     */
    public static void setIsNotchScreen(boolean isNotchScreen) {
        sIsNotchScreen = isNotchScreen;
    }

    public WindowManager.LayoutParams getWindowParams() {
        return mParams;
    }

    public void show() {
        if (mShowing) {
            return;
        }
        if (sIsNotchScreen) {
            int id = mView.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                mNotchOffset = mView.getResources().getDimensionPixelSize(id);
                mParams.y += mNotchOffset;
            }
        }
        mWindowManager.addView(mView, mParams);
        mShowing = true;
        HANDLER.postDelayed(mHideRunnable, mDuration == null ? 2000L : mDuration);
    }

    public void hide() {
        HANDLER.removeCallbacks(mHideRunnable);
        if (mShowing) {
            mWindowManager.removeView(mView);
            mShowing = false;
            mParams.y -= mNotchOffset;
            mNotchOffset = 0;
        }
    }
}
