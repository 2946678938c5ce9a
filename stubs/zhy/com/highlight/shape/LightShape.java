// Stand-in for the zhy HighLight guide library: the shape cut around a highlighted view.
package zhy.com.highlight.shape;

import android.graphics.RectF;

public interface LightShape {
    /** The area lit around the anchor's rectangle. */
    RectF lightArea(RectF anchor);
}
