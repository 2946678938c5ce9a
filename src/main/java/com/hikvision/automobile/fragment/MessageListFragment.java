/*
 * Shows message-center messages in a vertical RecyclerView inside a pull-to-refresh layout that
 * can also load more. The first page comes in through the fragment arguments and sets up the list,
 * the cursor (mLastId) and the server total (mTotal). A pull asks the host MessageCenterActivity
 * for 20 more items starting after mLastId, or from 0 on refresh. The host then hands each page
 * back through addMessageList, which appends it, moves the cursor on and recomputes whether more
 * can be loaded.
 */
package com.hikvision.automobile.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.MessageCenterActivity;
import com.hikvision.automobile.adapter.MessageListRecyclerAdapter;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.model.httpbo.GetMessageBO;
import com.hikvision.automobile.model.httpbo.GetMessageListBO;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class MessageListFragment extends BaseFragment {
    /**
     * The arguments key under which the host puts the first GetMessageListBO page.
     */
    public static final String PARAM_MESSAGE_LIST = "param_message_list";

    private List<GetMessageBO> mMessageList;
    /**
     * mLastId is the paging cursor sent back to the host, and mTotal is the server's count, which
     * is compared with the number of items loaded.
     */
    private int mLastId, mTotal;
    private MessageListRecyclerAdapter mMessageListAdapter;

    private SmartRefreshLayout srlMessage;
    private ClassicsHeader srlHeader;
    private ClassicsFooter srlFooter;
    private RecyclerView rvMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //第一次加载页面
        GetMessageListBO list = getArguments().getParcelable(PARAM_MESSAGE_LIST);
        if (list != null) {
            mMessageList = list.getMessageList();
            mLastId = (int) list.getLastId();
            mTotal = list.getTotal();
        }

        return super.onCreateView(inflater, container, R.layout.fragment_message_list);
    }

    @Override
    public void findView(View rootView) {
        srlMessage = (SmartRefreshLayout) rootView.findViewById(R.id.srl_message);
        srlHeader = (ClassicsHeader) rootView.findViewById(R.id.srl_header);
        srlFooter = (ClassicsFooter) rootView.findViewById(R.id.srl_footer);
        rvMessage = (RecyclerView) rootView.findViewById(R.id.rv_message);
    }

    @Override
    public void initView(View rootView) {
        LinearLayoutManager lm = new LinearLayoutManager(mActivity);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        rvMessage.setLayoutManager(lm);
        // The adapter gets the same list object, so addMessageList can append with addAll and then
        // only needs notifyDataSetChanged.
        mMessageListAdapter = new MessageListRecyclerAdapter(mActivity, mMessageList);
        rvMessage.setAdapter(mMessageListAdapter);

        //init刷新&加载控件
        ClassicsHeader.REFRESH_HEADER_PULLDOWN = getString(R.string.pull_to_refresh);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.release_to_refresh);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.refreshing);
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.refresh_succeed);
        ClassicsHeader.REFRESH_HEADER_FAILED = getString(R.string.refresh_fail);
        srlHeader.setEnableLastTime(false);
        srlHeader.setProgressResource(R.drawable.public_icon_loading);
        srlHeader.setArrowResource(R.drawable.public_icon_loading);

        ClassicsFooter.REFRESH_FOOTER_PULLUP = getString(R.string.pullup_to_load);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.release_to_load);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.loading);
        ClassicsFooter.REFRESH_FOOTER_FINISH = getString(R.string.load_succeed);
        ClassicsFooter.REFRESH_FOOTER_FAILED = getString(R.string.load_fail);
        ClassicsFooter.REFRESH_FOOTER_ALLLOADED = getString(R.string.load_no_more_data);
        srlFooter.setProgressResource(R.drawable.public_icon_loading);
        srlFooter.setArrowResource(R.drawable.public_icon_loading);
        // Loading more is allowed only while fewer items are loaded than the total. For example,
        // with a total of 45, it stays on at 20 and 40 items and turns off once 45 are loaded.
        srlMessage.setEnableLoadmore(mTotal > mMessageList.size() ? true : false);

        srlMessage.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Setting the cursor to 0 makes the request ask for the first page.
                mLastId = 0;
                // The cast to MessageCenterActivity is done only after this check passes; if it
                // fails, no request is sent.
                if (isParentActivityAlive(mActivity, MessageCenterActivity.class)) {
                    ((MessageCenterActivity)mActivity).getMessageList(mLastId, 20);
                }
            }
        });

        srlMessage.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Loading more continues from the cursor left by the last page that was received.
                if (isParentActivityAlive(mActivity, MessageCenterActivity.class)) {
                    ((MessageCenterActivity)mActivity).getMessageList(mLastId, 20);
                }
            }
        });
    }


    /**
     * 加载下一页数据
     */
    public void addMessageList(GetMessageListBO messageList) {
        // A null page is ignored, and then none of these updates happen and finishLoadmore is not
        // called.
        if (messageList != null) {
            mMessageList.addAll(messageList.getMessageList());
            mLastId = (int) messageList.getLastId();
            mTotal = messageList.getTotal();

            mMessageListAdapter.notifyDataSetChanged();

            srlMessage.setEnableLoadmore(mTotal > mMessageList.size() ? true : false);
            // Tells the footer that the load finished successfully, after loading more may have
            // just been turned off because everything is loaded.
            srlMessage.finishLoadmore(true);
        }
    }

}
