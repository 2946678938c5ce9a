// Stand-in for SmartRefreshLayout's RefreshLayout (pull-to-refresh container API).
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/** The refresh container's calls the app makes. */
public interface RefreshLayout {

    /**
     * Declares only a subset of the library's RefreshLayout methods.
     */
    RefreshLayout setEnableRefresh(boolean enable);

    RefreshLayout setEnableLoadmore(boolean enable);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener);

    boolean autoRefresh();

    boolean autoLoadmore();

    RefreshLayout finishRefresh(boolean success);

    RefreshLayout finishLoadmore(boolean success);

    boolean isRefreshing();

    boolean isLoading();
}
