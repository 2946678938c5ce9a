/*
 * Loads the message list from the server in pages and shows the outcome in the fl_container area
 * as a list, empty or error fragment. getMessageList posts a request with the stored session id, a
 * fixed message type, the last message id and a page size, and its callback chooses which fragment
 * to show. mFragment holds the fragment last placed there, and this decides whether a later page
 * is appended or the screen is rebuilt. When the server reports the user as not logged in, an
 * auto-login runs and the list reloads from the first page.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.fragment.AlbumEmptyFragment;
import com.hikvision.automobile.fragment.AlbumErrorFragment;
import com.hikvision.automobile.fragment.MessageListFragment;
import com.hikvision.automobile.listener.AutoLoginListener;
import com.hikvision.automobile.model.httpbo.GetMessageBO;
import com.hikvision.automobile.model.httpbo.GetMessageListBO;
import com.hikvision.automobile.model.httpdto.GetMessageListDTO;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MessageCenterActivity extends BaseActivity {

    /**
     * The fragment last placed in fl_container by one of the three show methods; the paging
     * branches check its class before treating it as a MessageListFragment.
     */
    private Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        initTitleBar(getString(R.string.message_center));

        // The first request uses lastId 0 and a page size of 20, the same values used to reload
        // after a successful auto-login.
        getMessageList(0, 20);
    }

    /**
     * A lastId of 0 asks for the first page and always rebuilds the list; any other value
     * continues paging and appends to a live list fragment. lastId is final because the callback
     * reads it to pick that branch.
     */
    public void getMessageList(final int lastId, int size) {
        showCustomProgressDialog(getString(R.string.loading));

        GetMessageListDTO dto = new GetMessageListDTO();
        dto.setSessionId(PreferencesUtils.readSession(this).getId().toString());
        dto.setMessageType(2);
        dto.setLastId(lastId);
        dto.setPageSize(size);
        RequestParams params = dto.toRequestParams();

        // Building the log text can throw, so it is wrapped and only logged; the request below is
        // still sent.
        try {
            HikLog.infoLog("httpUtils", "get message list uri: " + params.getUri());
            HikLog.infoLog("httpUtils", "get message list request: " + params.toJSONString());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // When isAlive() reports false the response is dropped, so no dialog or fragment
                // transaction is run on this activity.
                if (!isAlive()) return;
                HikLog.infoLog("httpUtils", "get message list result: " + result);
                dismissCustomDialog();

                GetMessageListBO getMessageListBO = new GetMessageListBO();
                getMessageListBO.resolve(result);
                if (getMessageListBO.isSuccess()) {
                    List<GetMessageBO> messages = getMessageListBO.getMessageList();
                    // A null or empty page shows the empty fragment, except on a later page, where
                    // the list already shown stays and its load-more ends.
                    if (messages != null && messages.size() > 0) {
                        showMessageListFragment(lastId, getMessageListBO);
                    } else if (lastId == 0 || !isChildFragmentAlive(mFragment, MessageListFragment.class)) {
                        showEmptyFragment();
                    } else {
                        ((SmartRefreshLayout) findViewById(R.id.srl_message)).finishLoadmore(true);
                    }
                } else if (ErrorCodesUtil.isUserNotLogin(getMessageListBO.getCode())) {
                    // On success the retry starts again from lastId 0 and size 20, so any paging
                    // position is lost. On failure a toast is shown and LoginActivity is opened on
                    // top of this screen.
                    autoLogin(new AutoLoginListener() {
                        @Override
                        public void onAutoLoginSuccess() {
                            getMessageList(0, 20);
                        }

                        @Override
                        public void onAutoLoginFailure() {
                            showToastFailure(MessageCenterActivity.this,
                                    getString(R.string.http_error_cms_user_user_not_login));
                            startActivity(new Intent(MessageCenterActivity.this, LoginActivity.class));
                        }
                    });
                } else {
                    dismissCustomDialog();
                    showToastFailure(MessageCenterActivity.this,
                            ErrorCodesUtil.getHttpErrorMsg(getMessageListBO.getCode()));
                    // The error fragment replaces whatever was shown, including a list already
                    // loaded by earlier pages.
                    showErrorFragment();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!isAlive()) return;
                HikLog.errorLog("httpUtils", "get message list error " + ex.getMessage());
                dismissCustomDialog();
                showToastFailure(MessageCenterActivity.this,
                        ErrorCodesUtil.getHttpErrorMsg("network.error"));
                // A network failure is handled like a server error code, with the network.error
                // message.
                showErrorFragment();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * The album empty fragment is reused, and param_type tells it which kind of content is empty.
     * commitAllowingStateLoss lets the transaction run even if the callback arrives after state
     * was saved, where commit would throw.
     */
    private void showEmptyFragment() {
        mFragment = new AlbumEmptyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("param_type", AlbumEmptyFragment.PARAM_TYPE_MESSAGE);
        mFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Built like showEmptyFragment, with the error fragment and its message param_type.
     */
    private void showErrorFragment() {
        mFragment = new AlbumErrorFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("param_type", AlbumErrorFragment.PARAM_TYPE_MESSAGE);
        mFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }


    /**
     * Appends only when paging and the current fragment is a live MessageListFragment; the cast
     * relies on that class check. Example: lastId 0 builds a new list; lastId 57 with the list
     * showing appends; lastId 57 while the error fragment is showing builds a new list from this
     * page alone.
     */
    private void showMessageListFragment(int lastId, GetMessageListBO getMessageListBO) {
        if (lastId != 0 && isChildFragmentAlive(mFragment, MessageListFragment.class)) {
            ((MessageListFragment) mFragment).addMessageList(getMessageListBO);
        } else {
            mFragment = new MessageListFragment();
            Bundle bundle = new Bundle();
            // The whole parsed response is passed to the fragment as a Parcelable argument.
            bundle.putParcelable("param_message_list", getMessageListBO);
            mFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

}
