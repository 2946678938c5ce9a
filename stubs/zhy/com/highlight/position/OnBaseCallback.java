// Stand-in for the zhy HighLight guide library: places the tip view beside the highlighted view.
package zhy.com.highlight.position;

import android.graphics.RectF;

import zhy.com.highlight.HighLight;

public abstract class OnBaseCallback implements HighLight.OnPosCallback {
    protected final float offset;

    public OnBaseCallback(float offset) {
        this.offset = offset;
    }

    /** The caller may adjust the margins worked out for its side. */
    public abstract void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo);

    protected abstract void place(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo);

    @Override
    public final void positioning(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
        place(rightMargin, bottomMargin, rectF, marginInfo);
        getPos(rightMargin, bottomMargin, rectF, marginInfo);
    }
}
