/*
 * Shows the current device's SIM card details by sending three POST requests in a fixed chain:
 * signal strength, then card status, then data flow. Each request is started only from the
 * previous one's success callback. All three build the same device request from the stored session
 * id and the global current serial number. The progress dialog opened at the start stays up across
 * the chain until the flow reply arrives or a step fails. A not-logged-in reply triggers
 * auto-login and retries only that step, while any other failure shows a toast and swaps the info
 * panel for an error fragment.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.fragment.AlbumErrorFragment;
import com.hikvision.automobile.listener.AutoLoginListener;
import com.hikvision.automobile.model.httpbo.GetDeviceSignalBO;
import com.hikvision.automobile.model.httpbo.QuerySimFlowBO;
import com.hikvision.automobile.model.httpbo.QuerySimStatusBO;
import com.hikvision.automobile.model.httpdto.BaseDeviceDTO;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.StringUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SIMCardInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled in by the chained request callbacks; each view is set only when its own request
     * succeeds, so a failed step leaves the later views untouched.
     */
    private TextView tvSignal;
    private TextView tvDate;
    private TextView tvStatus;
    private TextView tvTotalRemains;
    private TextView tvTotalAmount;
    private TextView tvPackageAmount;
    private TextView tvAdditionalAmount;

    /**
     * Set from a successful card status reply and stays null until querySimStatus succeeds.
     */
    private String mIccid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_card_info);
        initTitleBar(getString(R.string.sim_card_info));

        tvSignal = (TextView) findViewById(R.id.tv_signal);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvTotalRemains = (TextView) findViewById(R.id.tv_total_remains);
        tvTotalAmount = (TextView) findViewById(R.id.tv_total_amount);
        tvPackageAmount = (TextView) findViewById(R.id.tv_package_amount);
        tvAdditionalAmount = (TextView) findViewById(R.id.tv_additional_amount);

        findViewById(R.id.ib_order_list).setOnClickListener(this);
        findViewById(R.id.rl_recharge).setOnClickListener(this);

        // Starts the request chain; querySimStatus and querySimFlow are reached only through this
        // call's success path or an auto-login retry.
        getDeviceSignal();
    }

    /**
     *  获取设备信号强度
     */
    public void getDeviceSignal() {
        // This dialog is not reopened by the later steps; the failure branches or querySimFlow's
        // reply dismiss it, so it covers all three requests.
        showCustomProgressDialog(getString(R.string.loading));
        BaseDeviceDTO dto = new BaseDeviceDTO();
        dto.setUri(GlobalConfiguration.sPlatform2Url + "/app/device/getDeviceSignal");
        // The session is read on each call, so a retry after auto-login sends whatever session is
        // stored at that moment.
        dto.setSessionId(PreferencesUtils.readSession(this).getId().toString());
        dto.setDeviceCode(GlobalConfiguration.sCurrentSerialNum);
        RequestParams params = dto.toRequestParams();
        // Logging is wrapped so that a failure while building the JSON text is logged and the
        // request is still sent.
        try {
            HikLog.infoLog("httpUtils", "get device signal uri: " + params.getUri());
            HikLog.infoLog("httpUtils", "get device signal request: " + params.toJSONString());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String resultStr) {
                // The reply can arrive after the activity has gone; returning here keeps the
                // callback from touching its views or starting the next request.
                if (!isAlive()) {
                    return;
                }
                HikLog.infoLog("httpUtils", "get device signal result: " + resultStr);
                GetDeviceSignalBO result = new GetDeviceSignalBO();
                result.resolve(resultStr);
                // Only a successful reply moves the chain on to querySimStatus; other replies stop
                // it here.
                if (result.isSuccess()) {
                    tvSignal.setText(getSignalLevelString(result.getSignalLevel()));
                    querySimStatus();
                } else if (ErrorCodesUtil.isUserNotLogin(result.getCode())) {
                    // On a not-logged-in reply the user is logged in again; on success this same
                    // step is rerun, and on failure the login screen is opened.
                    autoLogin(new AutoLoginListener() {

                        @Override
                        public void onAutoLoginSuccess() {
                            getDeviceSignal();
                        }

                        @Override
                        public void onAutoLoginFailure() {
                            showToastFailure(SIMCardInfoActivity.this,
                                    getString(R.string.http_error_cms_user_user_not_login));
                            startActivity(new Intent(SIMCardInfoActivity.this, LoginActivity.class));
                        }
                    });
                } else {
                    // A server-side failure ends the chain: the shared dialog is closed here
                    // because no later step will run to close it.
                    dismissCustomDialog();
                    showToastFailure(SIMCardInfoActivity.this, ErrorCodesUtil.getHttpErrorMsg(result.getCode()));
                    showErrorFragment();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (!isAlive()) {
                    return;
                }
                HikLog.errorLog("httpUtils", "get device signal error " + throwable.getMessage());
                dismissCustomDialog();
                showToastFailure(SIMCardInfoActivity.this, ErrorCodesUtil.getHttpErrorMsg("network.error"));
                showErrorFragment();
            }

            // Cancel and finish need no handling, because cleanup is done in the success and error
            // branches.
            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /** 根据信号强度级别返回字符串 */
    private String getSignalLevelString(int level) {
        String result = "";
        // Levels 2 to 5 each have their own label; 1, 0, negatives and anything above 5 all fall
        // to the no-signal text, so for example level 1 shows signal_no.
        switch (level) {
            case 5: // 5 格
                result = getString(R.string.signal_excellent);
                break;
            case 4: // 4 格
                result = getString(R.string.signal_good);
                break;
            case 3: // 3 格
                result = getString(R.string.signal_slow);
                break;
            case 2: // 2 格
                result = getString(R.string.signal_poor);
                break;
            default: // 无信号
                result = getString(R.string.signal_no);
                break;
        }
        return result;
    }

    /**
     * 获取卡状态信息
     */
    private void querySimStatus() {
        // Same request shape as getDeviceSignal, sent to the card status endpoint; no dialog is
        // opened here because the one from getDeviceSignal is still showing.
        BaseDeviceDTO dto = new BaseDeviceDTO();
        dto.setUri(GlobalConfiguration.sPlatform2Url + "/app/device/querySimStatus");
        dto.setSessionId(PreferencesUtils.readSession(this).getId().toString());
        dto.setDeviceCode(GlobalConfiguration.sCurrentSerialNum);
        RequestParams params = dto.toRequestParams();
        try {
            HikLog.infoLog("httpUtils", "query sim status uri: " + params.getUri());
            HikLog.infoLog("httpUtils", "query sim status request: " + params.toJSONString());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String resultStr) {
                if (!isAlive()) {
                    return;
                }
                HikLog.infoLog("httpUtils", "query sim status result: " + resultStr);
                QuerySimStatusBO result = new QuerySimStatusBO();
                result.resolve(resultStr);
                if (result.isSuccess()) {
                    String createDate = result.getCreateDate();
                    // Splits the first eight characters 4-2-2 with dashes, so "20190315" becomes
                    // "2019-03-15"; if the value is null or shorter than eight characters, the
                    // exception is swallowed and the value is shown unchanged.
                    try {
                        createDate = createDate.substring(0, 4) + "-" + createDate.substring(4, 6) + "-" + createDate.substring(6, 8);
                    } catch (Exception e) {}
                    tvDate.setText(createDate);
                    tvStatus.setText(getStatusString(result.getCardStatus()));
                    // Stored before querySimFlow runs, so it holds the ICCID of the card whose
                    // flow is requested next.
                    mIccid = result.getIccid();
                    querySimFlow();
                } else if (ErrorCodesUtil.isUserNotLogin(result.getCode())) {
                    // Retries only the status step after a successful auto-login; the signal text
                    // already shown stays as it is.
                    autoLogin(new AutoLoginListener() {

                        @Override
                        public void onAutoLoginSuccess() {
                            querySimStatus();
                        }

                        @Override
                        public void onAutoLoginFailure() {
                            showToastFailure(SIMCardInfoActivity.this,
                                    getString(R.string.http_error_cms_user_user_not_login));
                            startActivity(new Intent(SIMCardInfoActivity.this, LoginActivity.class));
                        }
                    });
                } else {
                    dismissCustomDialog();
                    showToastFailure(SIMCardInfoActivity.this, ErrorCodesUtil.getHttpErrorMsg(result.getCode()));
                    showErrorFragment();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (!isAlive()) {
                    return;
                }
                HikLog.errorLog("httpUtils", "query sim status error " + throwable.getMessage());
                dismissCustomDialog();
                showToastFailure(SIMCardInfoActivity.this, ErrorCodesUtil.getHttpErrorMsg("network.error"));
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

    /** 根据卡状态返回状态字符串 */
    private String getStatusString(int cardStatus) {
        String result;
        // Codes 1 to 5 have their own labels; code 6 and every unlisted code show status_no_data.
        switch (cardStatus) {
            case 1:
                result = getString(R.string.status_normal);
                break;
            case 2:
                result = getString(R.string.status_suspended);
                break;
            case 3:
                result = getString(R.string.status_closed);
                break;
            case 4:
                result = getString(R.string.status_lost);
                break;
            case 5:
                result = getString(R.string.status_silent);
                break;
            case 6:
                result = getString(R.string.status_no_data);
                break;
            default:
                result = getString(R.string.status_no_data);
                break;
        }
        return result;
    }

    /** 获取流量余额信息 */
    private void querySimFlow() {
        // Last link of the chain: its success callback is the only place where the info panel is
        // made visible.
        BaseDeviceDTO dto = new BaseDeviceDTO();
        dto.setUri(GlobalConfiguration.sPlatform2Url + "/app/device/querySimFlow");
        dto.setSessionId(PreferencesUtils.readSession(this).getId().toString());
        dto.setDeviceCode(GlobalConfiguration.sCurrentSerialNum);
        RequestParams params = dto.toRequestParams();
        try {
            HikLog.infoLog("httpUtils", "query sim flow uri: " + params.getUri());
            HikLog.infoLog("httpUtils", "query sim flow request: " + params.toJSONString());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String resultStr) {
                if (!isAlive()) {
                    return;
                }
                HikLog.infoLog("httpUtils", "query sim flow result: " + resultStr);
                // Dismissed before the reply is parsed, so the dialog closes on every reply,
                // including the error branch below.
                dismissCustomDialog();
                QuerySimFlowBO result = new QuerySimFlowBO();
                result.resolve(resultStr);
                if (result.isSuccess()) {
                    // 剩余（MB 格式换算成 GB）
                    Double totalRemains = Double.valueOf(result.getFreeFlow()) / 1000;
                    tvTotalRemains.setText(StringUtil.formatDoubleString(totalRemains, 2));
                    // 总额（MB 格式换算成 GB）
                    Double totalAmount = (Double.valueOf(result.getReservationTotalFlow()) + Double.valueOf(result.getAddPackageFlow())) / 1000;
                    tvTotalAmount.setText(getString(R.string.gb_with_unit, StringUtil.formatDoubleString(totalAmount, 2)));
                    // 套餐（MB格式换算成 GB）
                    Double packageAmount = Double.valueOf(result.getReservationTotalFlow()) / 1000;
                    tvPackageAmount.setText(getString(R.string.gb_with_unit, StringUtil.formatDoubleString(packageAmount, 2)));
                    // 附加（MB 格式换算成 GB）
                    Double additionAmount = Double.valueOf(result.getAddPackageFlow()) / 1000;
                    tvAdditionalAmount.setText(getString(R.string.gb_with_unit, StringUtil.formatDoubleString(additionAmount, 2)));

                    // Shows ll_container and hides fl_container, reversing the layout that
                    // showErrorFragment sets.
                    showNormalFragment();
                } else if (ErrorCodesUtil.isUserNotLogin(result.getCode())) {
                    autoLogin(new AutoLoginListener() {

                        @Override
                        public void onAutoLoginSuccess() {
                            querySimFlow();
                        }

                        @Override
                        public void onAutoLoginFailure() {
                            showToastFailure(SIMCardInfoActivity.this,
                                    getString(R.string.http_error_cms_user_user_not_login));
                            startActivity(new Intent(SIMCardInfoActivity.this, LoginActivity.class));
                        }
                    });
                } else {
                    // The dialog was already closed above, so this branch only shows the toast and
                    // the error fragment.
                    showToastFailure(SIMCardInfoActivity.this, ErrorCodesUtil.getHttpErrorMsg(result.getCode()));
                    showErrorFragment();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (!isAlive()) {
                    return;
                }
                HikLog.errorLog("httpUtils", "query sim flow error " + throwable.getMessage());
                dismissCustomDialog();
                showToastFailure(SIMCardInfoActivity.this, ErrorCodesUtil.getHttpErrorMsg("network.error"));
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

    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the order list button and the recharge row are registered in
        // onCreate.
        switch (v.getId()) {
            // 卡订单列表
            case R.id.ib_order_list:
                startActivity(new Intent(this, SIMCardOrderListActivity.class));
                break;
            // 充值
            case R.id.rl_recharge:
                // Recharge opens the web view with param_type 2 and an empty param_iccid extra.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("param_type", 2);
                intent.putExtra("param_iccid", "");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Hides the info panel and fills fl_container with an AlbumErrorFragment, passing param_type 7
     * as its argument.
     */
    private void showErrorFragment() {
        findViewById(R.id.ll_container).setVisibility(View.GONE);
        findViewById(R.id.fl_container).setVisibility(View.VISIBLE);
        Fragment fragment = new AlbumErrorFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("param_type", 7);
        fragment.setArguments(bundle);
        // Uses replace with the class name as tag, so repeated errors swap the fragment rather
        // than stack it; commitAllowingStateLoss is needed because this runs from a network
        // callback that may arrive after state is saved, where commit() would throw
        // IllegalStateException.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, fragment, fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    private void showNormalFragment() {
        findViewById(R.id.ll_container).setVisibility(View.VISIBLE);
        findViewById(R.id.fl_container).setVisibility(View.GONE);
    }

}
