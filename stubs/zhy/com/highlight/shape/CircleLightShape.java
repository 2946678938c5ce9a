// Stand-in for the zhy HighLight guide library: a circle around the highlighted view.
package zhy.com.highlight.shape;

import android.graphics.RectF;

public class CircleLightShape implements LightShape {
    @Override
    public RectF lightArea(RectF anchor) {
        float r = Math.max(anchor.width(), anchor.height()) / 2;
        return new RectF(anchor.centerX() - r, anchor.centerY() - r, anchor.centerX() + r, anchor.centerY() + r);
    }
}
