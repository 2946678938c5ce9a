// Stand-in for the pull-to-refresh part bundled with the StickyGridHeaders library: what a pull asks for.
package com.tonicartos.widget.stickygridheaders;

// Callers implement only the pulls they allow (pull-down refresh, pull-up load), so both are optional.
public interface RefreshListener {
    default void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
    }

    default void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
    }
}
