// Stand-in for the zhy HighLight guide library: the tip sits above the highlighted view.
package zhy.com.highlight.position;

import android.graphics.RectF;

import zhy.com.highlight.HighLight;

public abstract class OnTopPosCallback extends OnBaseCallback {
    public OnTopPosCallback(float offset) {
        super(offset);
    }

    @Override
    protected void place(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
        marginInfo.leftMargin = rectF.left;
        marginInfo.bottomMargin = bottomMargin + rectF.height() + offset;
    }
}
