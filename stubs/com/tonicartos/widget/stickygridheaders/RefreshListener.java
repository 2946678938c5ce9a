// Stand-in for the pull-to-refresh part bundled with the StickyGridHeaders library: what a pull asks for.
package com.tonicartos.widget.stickygridheaders;

public interface RefreshListener {
    void onRefresh(PullToRefreshLayout pullToRefreshLayout);

    void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
}
