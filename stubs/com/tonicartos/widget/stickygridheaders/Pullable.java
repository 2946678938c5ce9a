// Stand-in for the pull-to-refresh part bundled with the StickyGridHeaders library: a view that says whether it can be pulled.
package com.tonicartos.widget.stickygridheaders;

public interface Pullable {
    boolean canPullDown();

    boolean canPullUp();
}
