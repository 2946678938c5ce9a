/*
 * Lists SIM card orders in a vertical RecyclerView inside a SmartRefreshLayout, taking the list
 * from a parcelable QuerySimOrderListBO argument. Pull-down refresh is handed to the host
 * SIMCardOrderListActivity, which re-queries the orders, and pull-up loading is turned off. The
 * header and footer texts are set through static fields of the refresh-library classes.
 */
package com.hikvision.automobile.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.SIMCardOrderListActivity;
import com.hikvision.automobile.adapter.SIMCardOrderListRecyclerAdapter;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.model.httpbo.QuerySimOrderBO;
import com.hikvision.automobile.model.httpbo.QuerySimOrderListBO;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

/**
 * SIM卡订单列表页
 */

public class SIMCardOrderListFragment extends BaseFragment {
    public static final String PARAM_ORDER_LIST = "param_order_list";

    private SmartRefreshLayout srlOrder;
    private ClassicsHeader srlHeader;
    private ClassicsFooter srlFooter;
    private RecyclerView rvOrder;

    private List<QuerySimOrderBO> mOrderList;
    private SIMCardOrderListRecyclerAdapter mOrderListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with an arguments bundle. If the parcelable under
        // PARAM_ORDER_LIST is absent, mOrderList stays null, and the adapter is then built with
        // null.
        QuerySimOrderListBO bo = getArguments().getParcelable(PARAM_ORDER_LIST);
        if (bo != null) {
            mOrderList = bo.getOrderList();
        }
        return super.onCreateView(inflater, container, R.layout.fragment_sim_card_order_list);
    }

    @Override
    public void findView(View v) {
        srlOrder = (SmartRefreshLayout) v.findViewById(R.id.srl_order);
        srlHeader = (ClassicsHeader) v.findViewById(R.id.srl_header);
        srlFooter = (ClassicsFooter) v.findViewById(R.id.srl_footer);
        rvOrder = (RecyclerView) v.findViewById(R.id.rv_order);
    }

    @Override
    public void initView(View v) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvOrder.setLayoutManager(layoutManager);

        // The adapter receives the list reference taken from the arguments.
        mOrderListAdapter = new SIMCardOrderListRecyclerAdapter(mActivity, mOrderList);
        rvOrder.setAdapter(mOrderListAdapter);

        // 下拉刷新Header
        ClassicsHeader.REFRESH_HEADER_PULLDOWN = getString(R.string.pull_to_refresh);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.release_to_refresh);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.refreshing);
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.refresh_succeed);
        ClassicsHeader.REFRESH_HEADER_FAILED = getString(R.string.refresh_fail);
        // 是否显示更新时间
        srlHeader.setEnableLastTime(false);
        // 设置进度条样式
        srlHeader.setProgressResource(R.drawable.public_icon_loading);
        // 设置箭头
        srlHeader.setArrowResource(R.drawable.public_icon_loading);

        // 上拉加载底部
        ClassicsFooter.REFRESH_FOOTER_PULLUP = getString(R.string.pullup_to_load);
        // The same class-wide rule applies to the ClassicsFooter texts. The footer is still
        // configured even though load-more is disabled just below.
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.release_to_load);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.loading);
        ClassicsFooter.REFRESH_FOOTER_FINISH = getString(R.string.load_succeed);
        ClassicsFooter.REFRESH_FOOTER_FAILED = getString(R.string.load_fail);
        ClassicsFooter.REFRESH_FOOTER_ALLLOADED = getString(R.string.load_no_more_data);
        // 设置进度条样式
        srlFooter.setProgressResource(R.drawable.public_icon_loading);
        // 设置箭头
        srlFooter.setArrowResource(R.drawable.public_icon_loading);
        // 禁止上拉
        srlOrder.setEnableLoadmore(false);

        srlOrder.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh is forwarded only while the parent activity passes
                // isParentActivityAlive for SIMCardOrderListActivity; otherwise the gesture
                // triggers no query here.
                if (isParentActivityAlive(mActivity, SIMCardOrderListActivity.class)) {
                    ((SIMCardOrderListActivity) mActivity).querySimOrder();
                }
            }
        });
    }
}
