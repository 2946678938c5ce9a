/*
 * Lists nearby Wi-Fi networks from a system scan and lets the user pick one to connect to,
 * filtered by a mode passed in the launching intent. Creation runs a location check; the enabled
 * branch shows a progress dialog and calls initData, which switches Wi-Fi on and starts a scan,
 * and pull-to-refresh repeats that scan. ScanReceiver, registered from onResume to onPause,
 * refills mWifiData on scan results and routes connection and authentication broadcasts to
 * onWifiConnected and onAuthError. The isConnecting and isAuthErrorDialogShowing flags are shared
 * between the click handler, the receiver and the error dialog.
 */
package com.hikvision.automobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.customview.PullableListView;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.WifiManagerHelper;
import com.tonicartos.widget.stickygridheaders.PullToRefreshLayout;
import com.tonicartos.widget.stickygridheaders.RefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WifiListActivity extends BaseActivity{

    public static final String TAG = "WifiListActivity";
    /**
     * Intent extra key read in onCreate; a missing extra leaves mWifiMode at -1, which is handled
     * like any value other than 1.
     */
    public static final String PARAM_WIFI_MODE = "wifiMode";
    /**
     * Codes returned by getSecurity and forwarded to WifiConnectActivity as "param_cipher".
     */
    public static final int SECURITY_NONE = 1;
    public static final int SECURITY_WEP = 2;
    public static final int SECURITY_PSK = 3;

    private PullableListView lvWifi;
    private PullToRefreshLayout rlWifi;

    private WifiAdapter mWifiAdapter;
    /**
     * Backing list for WifiAdapter; click positions index straight into it, so it must stay in
     * step with what the list view shows.
     */
    private List<ScanResult> mWifiData = new ArrayList<ScanResult>();
    private String mCurrentSsid = "";
    private int mWifiMode = -1;

    private WifiManager mWifiManager;

    /**
     * True only while a direct enableNetwork attempt from this screen is pending; onAuthError
     * ignores errors when it is false.
     */
    private boolean isConnecting;

    /**
     * 认证失败对话框是否正在显示
     */
    private boolean isAuthErrorDialogShowing = false;

    /**
     * SSID of the last clicked row, reused by onAuthError to disable that network.
     */
    private String mSsid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_list);
        initTitleBar(getResources().getString(R.string.wifi_list));
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mWifiMode = getIntent().getIntExtra(PARAM_WIFI_MODE, -1);
        findView();
        checkGPSSwitch();
    }

    @Override
    protected void checkGPSEnabledAfter() {
        super.checkGPSEnabledAfter();
        showCustomProgressDialog(getString(R.string.wifi_list_scanning), 30 * 1000, false, getString(R.string.get_wifi_list_error));
        initData();
    }

    @Override
    protected void checkGPSDisabledAfter() {
        super.checkGPSDisabledAfter();
        showDoubleDialog(getString(R.string.dialog_title_sure), getString(R.string.dialog_gps_failure_with_wifi_list),
                getString(R.string.dialog_button_open), getString(R.string.cancel), new HikDialogFragment.OnClickListener() {
            @Override
            public void onClick(HikDialogFragment hikDialogFragment, int which) {
                if (which == ID_BTN_POSITIVE) {
                    Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    startActivity(intent);
                    hikDialogFragment.dismiss();
                } else if (which == ID_BTN_NEGATIVE) {
                    hikDialogFragment.dismiss();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any pending attempt so an authentication error arriving after the user returns is
        // not taken as a failure of an earlier click.
        isConnecting = false;
        registerWifiReceiver(new String[]{WifiManager.SCAN_RESULTS_AVAILABLE_ACTION, WifiManager.SUPPLICANT_STATE_CHANGED_ACTION,
                WifiManager.NETWORK_STATE_CHANGED_ACTION}, new
                ScanReceiver());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver lives only between onResume and onPause, so broadcasts sent while paused
        // are not seen here.
        unRegisterWifiReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void findView() {
        lvWifi = (PullableListView) findViewById(R.id.lv_wifi);
        mWifiAdapter = new WifiAdapter(this);
        lvWifi.setAdapter(mWifiAdapter);
        lvWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSsid = mWifiData.get(position).SSID;
                HikLog.infoLog("wifi", "ssid = " + mSsid);
                // Mode 1 always defers to WifiConnectActivity, passing the SSID, the getSecurity
                // code and the mode.
                if (mWifiMode == 1) {
                    Intent intent = new Intent(WifiListActivity.this, WifiConnectActivity.class);
                    intent.putExtra("param_ssid", mSsid);
                    intent.putExtra("param_cipher", getSecurity(mWifiData.get(position)));
                    intent.putExtra("param_wifi_mode", mWifiMode);
                    startActivity(intent);
                } else {
                    WifiConfiguration tempConfig = isExist(mSsid);
                    // On API 23 and above, a network already saved, as returned by isExist, is
                    // joined in place; enableNetwork with true disables the other saved networks,
                    // and the outcome arrives later through ScanReceiver broadcasts.
                    if(Build.VERSION.SDK_INT >= 23 && tempConfig != null){
                        isConnecting = true;
                        GlobalConfiguration.sWiFiConnectedFromApp = true;
                        showCustomProgressDialog(getString(R.string.connect_to_device), 30 * 1000, false, mSsid);
                        boolean result = mWifiManager.enableNetwork(tempConfig.networkId, true);
                        HikLog.infoLog("wifi", "Android M enabled " + result);
                    } else {
                        Intent intent = new Intent(WifiListActivity.this, WifiConnectActivity.class);
                        intent.putExtra("param_ssid", mSsid);
                        intent.putExtra("param_cipher", getSecurity(mWifiData.get(position)));
                        intent.putExtra("param_wifi_mode", mWifiMode);
                        startActivity(intent);
                    }
                }
            }
        });
        rlWifi = (PullToRefreshLayout) findViewById(R.id.rl_wifi);
        // Only pull-down refresh is used; each refresh triggers a new scan.
        lvWifi.setCanPullUp(false);
        rlWifi.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout refreshLayout) {
                initData();
            }
        });
    }

    /**
     * Blocks the calling thread in 100 ms sleeps until the Wi-Fi state leaves ENABLING, so
     * startScan is not issued while the radio is still coming up.
     */
    private void initData() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        while(mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Results are not returned here; they arrive through SCAN_RESULTS_AVAILABLE_ACTION in
        // ScanReceiver.
        mWifiManager.startScan();
    }

    @Override
    public void onWifiConnected() {
        super.onWifiConnected();
        WifiInfo info = mWifiManager.getConnectionInfo();
        // The SSID is recorded only once the supplicant reports COMPLETED, the fully associated
        // state.
        if (info.getSupplicantState() == SupplicantState.COMPLETED) {
            mCurrentSsid = info.getSSID();
        }
        mWifiAdapter.notifyDataSetChanged();
        // Outside mode 1 the screen closes as soon as NetworkUtil.isDeviceWifiConnected reports a
        // match.
        if(NetworkUtil.isDeviceWifiConnected(this) && mWifiMode != 1){
            finish();
        }
    }

    @Override
    public void onWifiDisconnected() {
        super.onWifiDisconnected();
    }

    @Override
    public void onAuthError() {
        super.onAuthError();
        HikLog.infoLog("wifi", "wifi auth error");
        if(!isConnecting){
            HikLog.infoLog("wifi", "wifi auth error with connecting false");
            return;
        }
        // Reset first so repeated ERROR_AUTHENTICATING broadcasts for the same attempt are handled
        // once.
        isConnecting = false;

        // If disableCertainNetwork reports false, the user is sent to the system Wi-Fi settings
        // instead; the flag keeps scan results from dismissing dialogs meanwhile.
        if (!WifiManagerHelper.getInstance().disableCertainNetwork(mSsid)) {
            HikLog.infoLog("wifi", "wifi auth error with disableCertainNetwork false");
            isAuthErrorDialogShowing = true;
            dismissCustomDialog();
            showDoubleDialog(getString(R.string.dialog_title_sure), getString(R.string.dialog_content_connect_system_wifi),getString(R.string
                            .dialog_positive_ignore),
                    getString(R.string.cancel),
                    new HikDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(HikDialogFragment fragment, int which) {
                            if (which == ID_BTN_POSITIVE) {
                                // Clearing sWiFiConnectedFromApp marks that the connection will
                                // now be made outside the app.
                                isAuthErrorDialogShowing = false;
                                GlobalConfiguration.sWiFiConnectedFromApp = false;
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                fragment.dismiss();
                            } else if (which == ID_BTN_NEGATIVE) {
                                fragment.dismiss();
                            }
                        }
                    });
        }else{
            HikLog.infoLog("wifi", "wifi auth error with disableCertainNetwork true");
            dismissCustomDialog();
            showToastFailure(this, getString(R.string.wifi_connect_failed));
        }
    }

    public class WifiAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        private WifiAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mWifiData.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the ScanResult; callers read mWifiData directly instead.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view recycling: a new row inflates the layout and stores its TextView in a
            // ViewHolder tag, and reused rows fetch it back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_wifi_list, null);
                holder.tvWifiName = (TextView) convertView.findViewById(R.id.tv_wifi_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ScanResult result = mWifiData.get(position);
            holder.tvWifiName.setText(result.SSID);
            return convertView;
        }
    }

    private class ScanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The three broadcast kinds are tested in separate if blocks, so each intent runs only
            // the block for its own action.
            String action = intent.getAction();
            HikLog.debugLog(TAG, action);
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                if(!isAuthErrorDialogShowing){
                    dismissCustomDialog();
                }
                // Ends the pull-to-refresh animation whether the scan came from a pull or from
                // initData.
                rlWifi.refreshFinish(0);
                List<ScanResult> scanResults = null;
                try{
                    scanResults = mWifiManager.getScanResults();
                }catch (Exception e){
                    HikLog.errorLog(TAG, e.getMessage());
                    // If reading results throws, the screen closes rather than show a stale list.
                    finish();
                    return;
                }
                mWifiData.clear();
                for (ScanResult result : scanResults) {
                    if (mWifiMode == 1) {
                        // 显示所有wifi的列表
                        mWifiData.add(result);
                    } else {
                        // Outside mode 1, only PSK networks whose upper-cased SSID passes
                        // NetworkUtil.isDeviceWifiSSID are kept; open, WEP and EAP networks are
                        // dropped.
                        if (getSecurity(result) == SECURITY_PSK && NetworkUtil.isDeviceWifiSSID(result.SSID.toUpperCase(Locale.US))) {
                            mWifiData.add(result);
                        }
                    }
                }
                mWifiAdapter.notifyDataSetChanged();
            }
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if(networkInfo == null){
                    HikLog.errorLog(TAG, "NetworkInfo == null");
                }else {
                    // States other than CONNECTED and DISCONNECTED, such as CONNECTING, are
                    // ignored.
                    if (NetworkInfo.State.DISCONNECTED.equals(networkInfo.getState())){
                        onWifiDisconnected();
                    }else if (NetworkInfo.State.CONNECTED.equals(networkInfo.getState())){
                        onWifiConnected();
                    }
                }
            }
            if(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)){
                // The default of -1 covers state changes that carry no error, so only
                // ERROR_AUTHENTICATING reaches onAuthError.
                int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                if(error == WifiManager.ERROR_AUTHENTICATING){
                    onAuthError();
                }
            }
        }
    }

    static class ViewHolder {
        TextView tvWifiName;
    }

    /**
     * Matches substrings of the capabilities string, WEP before PSK: "[WPA2-PSK-CCMP][ESS]" gives
     * SECURITY_PSK, "[ESS]" gives SECURITY_NONE, and "[WPA2-EAP-CCMP]" also gives SECURITY_NONE
     * because neither substring appears.
     */
    public static int getSecurity(ScanResult result) {
        if (result.capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (result.capabilities.contains("PSK")) {
            return SECURITY_PSK;
        }
        return SECURITY_NONE;
    }

}
