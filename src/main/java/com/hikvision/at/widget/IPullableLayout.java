/*
 * Declares the contracts for a pull-to-refresh container that wraps one content view. Nested
 * interfaces add a refreshable header, a loadable footer and cancellation, each tied to its own
 * listener type. Each listener's generic bound requires a ViewGroup that also implements
 * IPullableLayout and the matching capability. A callback therefore receives the concrete layout
 * and can call its methods without casting.
 */
package com.hikvision.at.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * 基本可下拉控件所需的方法
 */
interface IPullableLayout {

    /**
     * 提供可刷新的Layout, 提供的Layout将可下拉并触发其中的下拉刷新监听.
     */
    interface Refreshable<RL extends GenericOnRefreshListener> {
        View getHeader();

        void setHeader(View header);

        void setRefreshing(boolean refreshing);

        boolean isRefreshing();

        void setPullDownable(boolean pull);

        boolean isPullDownable();

        void setOnRefreshListener(RL listener);
    }

    interface Loadable<LL extends GenericOnLoadMoreListener> {

        View getFooter();

        void setFooter(View footer);

        void setLoading(boolean loading);

        boolean isLoading();

        void setPullUpable(boolean pull);

        boolean isPullUpable();

        void setOnLoadMoreListener(LL listener);
    }

    interface GenericOnRefreshListener<PL extends ViewGroup & IPullableLayout & Refreshable> {
        void onRefresh(PL pullableLayout);
    }

    interface GenericOnLoadMoreListener<PL extends ViewGroup & IPullableLayout & Loadable> {
        void onLoadMore(PL pullableLayout);
    }

    interface Cancelable<CL extends IPullableLayout.GenericOnCancelListener> {
        void setCancelable(boolean cancelable);

        boolean isCancelable();

        boolean isCanceled();

        void setOnCancelListener(CL listener);
    }

    /**
     * One listener type carries both cancel callbacks, so each callback's parameter is bounded
     * separately: PL1 must be Refreshable and PL2 Loadable, both also Cancelable.
     */
    interface GenericOnCancelListener<
            PL1 extends ViewGroup & IPullableLayout & Refreshable & Cancelable,
            PL2 extends ViewGroup & IPullableLayout & Loadable & Cancelable> {

        void onCancelRefresh(PL1 pullableLayout);

        void onCancelLoadMore(PL2 pullableLayout);
    }

    /**
     * 获取内容视图
     *
     * @return 如果不存在内容视图, 将会返回{@code null};
     * @see #setContent(View)
     */
    View getContent();

    /**
     * 设置内容视图
     *
     * @param content 内容视图
     * @see #getContent()
     */
    void setContent(View content);

    boolean isPulling();
}
