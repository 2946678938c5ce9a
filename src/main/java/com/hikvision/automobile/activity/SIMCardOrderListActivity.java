/*
 * Loads the current device's SIM card orders with one POST request and fills fl_container with one
 * of three fragments. It shows the order list when the reply holds at least one order, an empty
 * notice when the list is null or empty, and an error notice on failure. The request is sent from
 * onCreate. A not-logged-in reply runs auto-login and resends the request, while a failed
 * auto-login opens the login screen.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.fragment.AlbumEmptyFragment;
import com.hikvision.automobile.fragment.AlbumErrorFragment;
import com.hikvision.automobile.fragment.SIMCardOrderListFragment;
import com.hikvision.automobile.listener.AutoLoginListener;
import com.hikvision.automobile.model.httpbo.QuerySimOrderBO;
import com.hikvision.automobile.model.httpbo.QuerySimOrderListBO;
import com.hikvision.automobile.model.httpdto.BaseDeviceDTO;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PreferencesUtils;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SIMCardOrderListActivity extends BaseActivity {

    /**
     * Holds the fragment last placed in fl_container; each result replaces it.
     */
    private Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_card_order_list);
        initTitleBar(getString(R.string.sim_order_list));

        querySimOrder();
    }

    public void querySimOrder() {
        // The dialog covers this single request and is dismissed as soon as any reply or transport
        // error arrives.
        showCustomProgressDialog(getString(R.string.loading));
        BaseDeviceDTO dto = new BaseDeviceDTO();
        dto.setUri(GlobalConfiguration.sPlatform2Url + "/app/device/querySimOrder");
        // The session id and serial number are read at call time, so a retry after auto-login uses
        // the values stored then.
        dto.setSessionId(PreferencesUtils.readSession(this).getId().toString());
        dto.setDeviceCode(GlobalConfiguration.sCurrentSerialNum);
        RequestParams params = dto.toRequestParams();
        try {
            HikLog.infoLog("httpUtils", "query sim order uri: " + params.getUri());
            HikLog.infoLog("httpUtils", "query sim order request: " + params.toJSONString());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String resultStr) {
                // Skips all view work when the reply arrives after the activity has gone.
                if (!isAlive()) {
                    return;
                }
                HikLog.infoLog("httpUtils", "query sim order result: " + resultStr);
                dismissCustomDialog();
                QuerySimOrderListBO result = new QuerySimOrderListBO();
                result.resolve(resultStr);
                if (result.isSuccess()) {
                    List<QuerySimOrderBO> list = result.getOrderList();
                    // A null list and an empty list are both treated as having no orders, and both
                    // lead to the empty fragment.
                    if (list != null && list.size() > 0) {
                        showOrderListFragment(result);
                    } else {
                        showEmptyFragment();
                    }
                } else if (ErrorCodesUtil.isUserNotLogin(result.getCode())) {
                    // On success querySimOrder runs again, which reopens the progress dialog for
                    // the retry.
                    autoLogin(new AutoLoginListener() {

                        @Override
                        public void onAutoLoginSuccess() {
                            querySimOrder();
                        }

                        @Override
                        public void onAutoLoginFailure() {
                            showToastFailure(SIMCardOrderListActivity.this,
                                    getString(R.string.http_error_cms_user_user_not_login));
                            startActivity(new Intent(SIMCardOrderListActivity.this, LoginActivity.class));
                        }
                    });
                } else {
                    dismissCustomDialog();
                    showToastFailure(SIMCardOrderListActivity.this, ErrorCodesUtil.getHttpErrorMsg(result.getCode()));
                    showErrorFragment();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (!isAlive()) {
                    return;
                }
                // A transport failure shows a fixed network error message and the same error
                // fragment as a server failure.
                HikLog.errorLog("httpUtils", "query sim order error " + throwable.getMessage());
                dismissCustomDialog();
                showToastFailure(SIMCardOrderListActivity.this, ErrorCodesUtil.getHttpErrorMsg("network.error"));
                showErrorFragment();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     *  显示空白提示界面
     */
    private void showEmptyFragment() {
        mFragment = new AlbumEmptyFragment();
        Bundle bundle = new Bundle();
        // The empty and error fragments here both get param_type 8, while SIMCardInfoActivity
        // passes 7 to its error fragment.
        bundle.putInt("param_type", 8);
        mFragment.setArguments(bundle);
        // Replace with the class name as tag keeps a single fragment in fl_container;
        // commitAllowingStateLoss lets this run from a late network callback after state has been
        // saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     *  显示错误提示界面
     */
    private void showErrorFragment() {
        mFragment = new AlbumErrorFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("param_type", 8);
        mFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /** 显示订单列表 */
    private void showOrderListFragment(QuerySimOrderListBO order) {
        mFragment = new SIMCardOrderListFragment();
        Bundle bundle = new Bundle();
        // The whole reply, not only its order list, is passed as a Parcelable argument under
        // param_order_list.
        bundle.putParcelable("param_order_list", order);
        mFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

}
