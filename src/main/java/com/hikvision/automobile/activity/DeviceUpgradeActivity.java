/*
 * Firmware-upgrade screen: it shows the current device firmware, asks a server for newer firmware
 * on pull-to-refresh, and lets the user start a download and upgrade. A refresh starts a 30-second
 * timer, sets mCellularAction and asks NetworkUtil to bring up a network. The network callbacks
 * either run the firmware check through FirmwareUtil or open DeviceUpgradeDialogFragment. The
 * check reports back through the ICheckUpgradeListener callbacks, and each of them stops the timer
 * and switches between the "no firmware" text and the new-firmware panel. If no result arrives in
 * time, the timer shows "no firmware" itself. After a failure, firmware already stored locally can
 * still be offered.
 */
package com.hikvision.automobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.fragment.DeviceUpgradeDialogFragment;
import com.hikvision.automobile.interfaces.INetworkChangeOnAvailable;
import com.hikvision.automobile.model.httpbo.GetNewFirmwareBO;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 固件升级界面
 */
public class DeviceUpgradeActivity extends BaseActivity implements INetworkChangeOnAvailable,
        FirmwareUtil.ICheckUpgradeListener, View.OnClickListener {

    /**
     * Result extra key: true when the new-firmware panel was visible as the user backed out of a
     * completed check.
     */
    public static final String RESULT_NEW_VERSION = "result_new_version";

    /**
     * 移动网络执行操作常量：检查新固件
     */
    private static final int CELLULAR_ACTION_RESUME = 1;
    /**
     * 移动网络执行操作常量：下载固件
     */
    private static final int CELLULAR_ACTION_DOWNLOAD = 2;

    /**
     * 刷新超时定时器，30秒刷新结束，若没搜到新固件，则界面出现无新固件。什么时候取消？
     * 1.检测到新固件即取消
     * 2.检测失败即取消
     * 3.退出界面即取消
     */
    private Timer mTimer;

    /**
     * Supplies the current and new firmware version, URLs, hash and local path, and runs the
     * server check that calls back into this activity.
     */
    private FirmwareUtil mFirmwareUtil;
    /**
     * 设备升级对话框
     */
    private DeviceUpgradeDialogFragment mDeviceUpgradeDialogFragment;
    /**
     * Records why a network was requested, so onCellularAvailable knows whether to check for
     * firmware or show the download dialog.
     */
    private int mCellularAction;
    /**
     * Passed to the upgrade dialog as param_upgrade_url.
     */
    private String mUpgradeUrl;

    private SmartRefreshLayout srlDeviceUpgrade;
    private LinearLayout llNewFirmware;
    private TextView tvUpdateVersion;
    private TextView tvUpdateDate;
    private TextView tvNew;
    private TextView tvUpdateInfo;
    /**
     * 无固件时显示
     */
    private TextView tvNoFirmware;

    /**
     * Set before refreshing starts and cleared by every result path, so back-navigation can tell a
     * check is still running even if the layout has already stopped its animation.
     */
    private boolean isRefreshing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_upgrade);
        initTitleBar(getString(R.string.device_upgrade));
        findViewById(R.id.ib_back).setOnClickListener(this);

        // 使用单例
        mFirmwareUtil = FirmwareUtil.getInstance(this);

        TextView tvFirmwareVersion = findViewById(R.id.tv_firmware_version);
        tvFirmwareVersion.setText(mFirmwareUtil.getFirmVersion());
        TextView tvFirmwareDate = findViewById(R.id.tv_firmware_date);
        tvFirmwareDate.setText(mFirmwareUtil.getFirmDate());
        srlDeviceUpgrade = findViewById(R.id.srl_device_upgrade);
        srlDeviceUpgrade.setEnableLoadmore(false);
        ClassicsHeader header = findViewById(R.id.srl_header);
        // These header texts are static fields, so assigning them changes the labels of every
        // ClassicsHeader in the process, not just this screen's header.
        ClassicsHeader.REFRESH_HEADER_PULLDOWN = getString(R.string.firm_pull_to_refresh);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.firm_release_to_refresh);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.firm_refreshing);
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.refresh_succeed);
        ClassicsHeader.REFRESH_HEADER_FAILED = getString(R.string.refresh_fail);
        header.setEnableLastTime(false);
        header.setProgressResource(R.drawable.public_icon_loading);
        header.setArrowResource(R.drawable.public_icon_loading);
        tvNoFirmware = findViewById(R.id.tv_no_firmware);
        llNewFirmware = findViewById(R.id.ll_new_firmware);
        tvUpdateVersion = findViewById(R.id.tv_update_version);
        tvUpdateDate = findViewById(R.id.tv_update_date);
        // 新
        tvNew = findViewById(R.id.tv_new);
        tvNew.setOnClickListener(this);
        tvUpdateInfo = findViewById(R.id.tv_update_info);
        findViewById(R.id.btn_download).setOnClickListener(this);

        // The listener is registered before the first refresh so that the check's result callbacks
        // reach this activity.
        mFirmwareUtil.setCheckListener(this);
        refreshNewFirmware();
    }

    /**
     * 刷新功能
     */
    private void refreshNewFirmware() {
        isRefreshing = true;
        // autoRefresh triggers the pull-down refresh without user input, and that refresh goes
        // through the listener registered below.
        srlDeviceUpgrade.autoRefresh();
        srlDeviceUpgrade.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isRefreshing = true;
                // Each refresh gets its own timeout, which is cancelled when a result callback
                // arrives.
                startRefreshTimer();
                mCellularAction = CELLULAR_ACTION_RESUME;
                // The cellular or Wi-Fi callback of this activity is invoked once a network is
                // ready, and that callback continues the flow.
                NetworkUtil.bringUpCellularNetwork(DeviceUpgradeActivity.this,
                        DeviceUpgradeActivity.this);
            }
        });
    }

    /**
     * 启动定时器，30秒后，若还获取不到固件，则显示无固件并检查本地固件
     */
    private void startRefreshTimer() {
        // A new Timer is created on every call because a cancelled Timer cannot be reused.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so the view updates are posted
                // to the UI thread.
                DeviceUpgradeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips all view updates when isAlive() reports false, since the activity
                        // may be finishing when the task fires.
                        if (!isAlive()){
                            return;
                        }
                        isRefreshing = false;
                        // Passing false marks the refresh as failed in the header, the same as the
                        // failure callback does.
                        srlDeviceUpgrade.finishRefresh(false);
                        tvNoFirmware.setVisibility(View.VISIBLE);
                        llNewFirmware.setVisibility(View.GONE);
                        checkLocalFirmwareAfterFailure();
                    }
                });
            }
        }, 30 * 1000);
    }

    /**
     * 取消定时器
     */
    private void stopRefreshTimer() {
        // Cancelling and nulling makes repeated calls harmless, since every result callback and
        // onDestroy call this.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer here prevents the timeout task from touching views after the activity
        // is destroyed.
        stopRefreshTimer();
        if (mDeviceUpgradeDialogFragment != null && mDeviceUpgradeDialogFragment.isAdded()) {
            mDeviceUpgradeDialogFragment.dismiss();
        }
    }

    @Override
    public void disconnectShutdown() {
        super.disconnectShutdown();
        if (mDeviceUpgradeDialogFragment != null && mDeviceUpgradeDialogFragment.isAdded()) {
            finish();
        }
        finish();
    }

    @Override
    public void onWifiAvailable() {
        // Network callbacks can arrive after the screen closes, so nothing is shown unless
        // isAlive() is true.
        if (!isAlive()){
            return;
        }
        // WIFI下提示下载固件
        mDeviceUpgradeDialogFragment = new DeviceUpgradeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("param_firmware_url",
                mFirmwareUtil.getNewFirmUrl());
        bundle.putSerializable("param_firmware_path",
                mFirmwareUtil.getNewFirmLocalUrl());
        bundle.putSerializable("param_firmware_md5",
                mFirmwareUtil.getSha256());
        mDeviceUpgradeDialogFragment.setArguments(bundle);
        mDeviceUpgradeDialogFragment.showAllowingStateLoss(getSupportFragmentManager());
    }

    @Override
    public void onCellularAvailable() {
        if (!isAlive()){
            return;
        }
        // RESUME comes from a refresh and starts the server check; DOWNLOAD opens the same dialog
        // that the Wi-Fi path opens.
        if (CELLULAR_ACTION_RESUME == mCellularAction) { // 刷新固件信息
            mFirmwareUtil.checkNewFirmware(this);
        } else if (CELLULAR_ACTION_DOWNLOAD == mCellularAction) { // 下载固件
            // 移动网络下提示下载固件
            mDeviceUpgradeDialogFragment = new DeviceUpgradeDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("param_firmware_url",
                    mFirmwareUtil.getNewFirmUrl());
            bundle.putSerializable("param_firmware_path",
                    mFirmwareUtil.getNewFirmLocalUrl());
            bundle.putSerializable("param_firmware_md5",
                    mFirmwareUtil.getSha256());
            mDeviceUpgradeDialogFragment.setArguments(bundle);
            mDeviceUpgradeDialogFragment.showAllowingStateLoss(getSupportFragmentManager());
        } else {
            // Any other value, such as the default 0 before any refresh has run, is only logged.
            HikLog.errorLog(TAG, "invalid cellular action " + mCellularAction);
        }
    }

    /**
     * @param bo 从接口中获取的最新固件信息
     */
    @Override
    public void onCheckUpgradeSuccess(GetNewFirmwareBO bo) {
        if (!isAlive()){
            return;
        }
        // The timer is stopped first so the timeout cannot later overwrite the panel with "no
        // firmware".
        stopRefreshTimer();
        isRefreshing = false;
        srlDeviceUpgrade.finishRefresh(true);

        tvNoFirmware.setVisibility(View.GONE);
        llNewFirmware.setVisibility(View.VISIBLE);
        tvUpdateVersion.setText(bo.getVersion());

        // 日期处理
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                getString(R.string.date_format_cn), Locale.getDefault());
        Date date;
        try {
            // The update time is parsed as epoch milliseconds. A value such as "abc" throws
            // NumberFormatException and falls back to the current time, so a date is always shown.
            date = new Date(Long.valueOf(bo.getUpdateTime()));
        } catch (Exception e) {
            HikLog.errorLog(TAG, e.getMessage());
            date = new Date();
        }
        String updateDate = simpleDateFormat.format(date);
        tvUpdateDate.setText(updateDate);

        // The update notes are rendered as HTML.
        tvUpdateInfo.setText(Html.fromHtml(bo.getUpdateInfo()));

        // 是否已下载过固件
        if (FileUtil.fileExists(mFirmwareUtil.getNewFirmLocalUrl())) {
            findViewById(R.id.tv_downloaded).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_downloaded).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckUpgradeSuccessException(String exceptionMsg) {
        if (!isAlive()){
            return;
        }
        stopRefreshTimer();
        isRefreshing = false;
        // Unlike the failure path, this finishes the refresh as successful and does not look for
        // local firmware; it only shows the "no firmware" text.
        srlDeviceUpgrade.finishRefresh(true);
        tvNoFirmware.setVisibility(View.VISIBLE);
        llNewFirmware.setVisibility(View.GONE);
    }

    /**
     * 检查固件失败，显示无固件
     */
    @Override
    public void onCheckUpgradeFailure(String errorMsg) {
        if (!isAlive()){
            return;
        }
        stopRefreshTimer();
        isRefreshing = false;
        srlDeviceUpgrade.finishRefresh(false);
        tvNoFirmware.setVisibility(View.VISIBLE);
        llNewFirmware.setVisibility(View.GONE);
        // A failed online check can still show firmware if a package was downloaded earlier.
        checkLocalFirmwareAfterFailure();
    }

    /**
     * 检测新固件失败后，检测本地目录下是否有新固件
     */
    private void checkLocalFirmwareAfterFailure() {
        // When no local firmware is found, the "no firmware" state set by the caller stays in
        // place.
        if (mFirmwareUtil.checkLocalFirmware()) {
            tvNoFirmware.setVisibility(View.GONE);
            llNewFirmware.setVisibility(View.VISIBLE);
            FirmwareUtil firmwareUtil = FirmwareUtil.getInstance(this);
            tvUpdateVersion.setText(firmwareUtil.getNewFirmVersion());
            String updateDate = new SimpleDateFormat(
                    getString(R.string.date_format_cn),
                    Locale.getDefault()).format(new Date());
            tvUpdateDate.setText(updateDate);
            // The notes are cleared so text from an earlier successful check is not shown with the
            // local version.
            tvUpdateInfo.setText("");
            findViewById(R.id.tv_downloaded).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCheckForceUpgrade(String newVersion, String updateInfo) {
        // no need to care this method in this situation.
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_back) {
            // 当固件检测完成和未完成时退出界面的处理逻辑分开
            if (srlDeviceUpgrade.isRefreshing() || isRefreshing) {
                finish();
            } else {
                Intent intent = new Intent();
                // The panel's visibility serves as the answer: it is visible after a successful
                // check or when local firmware was found.
                intent.putExtra(RESULT_NEW_VERSION, llNewFirmware.getVisibility() == View.VISIBLE);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } else if (id == R.id.tv_new) {
            // One-shot reveal: the tag is disabled and its icon removed, so the update notes stay
            // visible for the rest of the screen's life.
            tvNew.setEnabled(false);
            tvNew.setCompoundDrawables(null, null, null, null);
            tvUpdateInfo.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_download) {
            // 无SD卡或SD卡异常时不能升级
            if ("no card".equalsIgnoreCase(
                    GlobalConfiguration.sSDStatus)) {
                showToastWarning(DeviceUpgradeActivity.this,
                        getString(R.string.no_card_to_upgrade));
            } else if ("card error".equalsIgnoreCase(
                    GlobalConfiguration.sSDStatus)) {
                showToastWarning(DeviceUpgradeActivity.this,
                        getString(R.string.sd_card_error_2));
            } else {
                showDeviceUpgradeDialog();
            }
        }
    }

    /**
     * 显示设备升级对话框
     */
    private void showDeviceUpgradeDialog() {
        // Unlike the network-callback dialogs, this one also receives the upgrade URL.
        mDeviceUpgradeDialogFragment = new DeviceUpgradeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("param_firmware_url",
                mFirmwareUtil.getNewFirmUrl());
        bundle.putSerializable("param_firmware_path",
                mFirmwareUtil.getNewFirmLocalUrl());
        bundle.putSerializable("param_firmware_md5",
                mFirmwareUtil.getSha256());
        bundle.putSerializable("param_upgrade_url",
                mUpgradeUrl);
        mDeviceUpgradeDialogFragment.setArguments(bundle);
        mDeviceUpgradeDialogFragment.showAllowingStateLoss(getSupportFragmentManager());
    }
}
