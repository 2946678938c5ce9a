// Stand-in for the pull-to-refresh part bundled with the StickyGridHeaders library: what a pull asks for (a listener
// overrides the ones it answers).
package com.tonicartos.widget.stickygridheaders;

public abstract class RefreshListener {
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
    }

    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
    }
}
