// Stand-in for the zhy HighLight guide library: lays a layer over the activity's content with a tip layout placed next
// to a view of that activity, until remove() is called (or a tap, with autoRemove).
package zhy.com.highlight;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.shape.LightShape;

public class HighLight {
    public static class MarginInfo {
        public float topMargin;
        public float leftMargin;
        public float rightMargin;
        public float bottomMargin;
    }

    public interface OnPosCallback {
        void positioning(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
    }

    private final Activity mActivity;
    private final ViewGroup mAnchor;
    private boolean mAutoRemove = true;
    private boolean mIntercept = true;
    private FrameLayout mLayer;
    private final List<View> mTips = new ArrayList<>();

    public HighLight(Context context) {
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        mActivity = (Activity) c;
        mAnchor = (ViewGroup) mActivity.getWindow().getDecorView();
    }

    public HighLight autoRemove(boolean autoRemove) {
        mAutoRemove = autoRemove;
        return this;
    }

    public HighLight intercept(boolean intercept) {
        mIntercept = intercept;
        return this;
    }

    /** The callback runs once the activity's views have been laid out. */
    public HighLight setOnLayoutCallback(final HighLightInterface.OnLayoutCallback callback) {
        mAnchor.post(new Runnable() {
            @Override
            public void run() {
                callback.onLayouted();
            }
        });
        return this;
    }

    public HighLight addHighLight(int viewId, int decorLayoutId, OnPosCallback onPosCallback, LightShape lightShape) {
        View view = mActivity.findViewById(viewId);
        if (view == null) {
            return this;
        }
        Rect r = new Rect();
        view.getGlobalVisibleRect(r);
        RectF rect = lightShape.lightArea(new RectF(r));
        MarginInfo info = new MarginInfo();
        onPosCallback.positioning(mAnchor.getWidth() - rect.right, mAnchor.getHeight() - rect.bottom, rect, info);
        View tip = LayoutInflater.from(mActivity).inflate(decorLayoutId, layer(), false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = (int) info.leftMargin;
        lp.topMargin = (int) info.topMargin;
        lp.rightMargin = (int) info.rightMargin;
        lp.bottomMargin = (int) info.bottomMargin;
        tip.setLayoutParams(lp);
        mTips.add(tip);
        return this;
    }

    private FrameLayout layer() {
        if (mLayer == null) {
            // The layer is a plain FrameLayout that draws nothing, so this stub neither dims the
            // screen nor cuts out the light shapes, unlike the library, whose highlight view
            // paints a translucent mask with each shape cleared over its view.
            mLayer = new FrameLayout(mActivity);
            mLayer.setClickable(mIntercept);
            mLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAutoRemove) {
                        remove();
                    }
                }
            });
        }
        return mLayer;
    }

    public void show() {
        FrameLayout layer = layer();
        for (View tip : mTips) {
            if (tip.getParent() == null) {
                layer.addView(tip);
            }
        }
        if (layer.getParent() == null) {
            mAnchor.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public View getHightLightView() {
        return layer();
    }

    public void remove() {
        if (mLayer != null && mLayer.getParent() != null) {
            ((ViewGroup) mLayer.getParent()).removeView(mLayer);
        }
    }
}
