/*
 * Shows one remote device as a home-page card and routes a connect request toward the camera
 * preview. initView reads the device values and online flag from the arguments and fills the card.
 * The connect button calls connect, which stores the serial and name in GlobalConfiguration. An
 * online card then asks the parent CameraCardListRemoteFragment to open the preview; an offline
 * one first fetches the device list to check. A connect made while the fragment is not resumed is
 * deferred through mConnectOnResume until onResume, and a result from the rename screen makes the
 * parent rebuild its card list.
 */
package com.hikvision.automobile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.ModifyDeviceNameRemoteActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.listener.AutoLoginListener;
import com.hikvision.automobile.model.httpbo.GetDeviceBO;
import com.hikvision.automobile.model.httpbo.GetDeviceListBO;
import com.hikvision.automobile.model.httpdto.GetDeviceListDTO;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PreferencesUtils;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 主页设备卡片Fragment
 */

public class CameraCardRemoteFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "CameraCardRemoteFragment";

    /**
     * Bundle keys read in initView; PARAM_DEVICE_NAME is also the Intent extra key sent to the
     * rename screen.
     */
    public static final String PARAM_DEVICE_NAME = "param_device_name";
    public static final String PARAM_DEVICE_CODE = "param_device_code";
    public static final String PARAM_DEVICE_MODEL = "param_device_model";
    public static final String PARAM_DEVICE_VERSION = "param_device_version";
    public static final String PARAM_DEVICE_LANGUAGE = "param_device_language";
    public static final String PARAM_DEVICE_INDEX = "param_device_index";
    public static final String PARAM_DEVICE_LAST = "param_device_last";
    public static final String PARAM_DEVICE_ONLINE = "param_device_online";
    /**
     * Matched in onActivityResult to recognise the result of the rename screen.
     */
    public static final int REQUEST_CODE_MODIFY_NAME = 1;

    /**
     * Copied from the arguments in initView; mSerialNum is also the value matched against server
     * device codes in getDeviceListSuccess.
     */
    private String mName;
    private String mSerialNum;
    private String mModel;
    private String mLanguage;
    private String mVersion;
    /**
     * Read from the arguments; in connect it decides between opening the preview directly and
     * checking the server list first.
     */
    private boolean isOnline;

    private TextView tvName;
    private TextView tvSsid;
    private TextView tvUpgrade;
    private TextView tvLast;

    private ImageView ivDevice;
    /**
     * Set by connect when the fragment is not resumed so that onResume repeats the call; onPause
     * resets it.
     */
    private boolean mConnectOnResume;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.fragment_camera_card);
    }

    @Override
    public void findView(View view) {
        // Only the upgrade text and connect button get this fragment as listener, and onClick acts
        // on the connect button alone.
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvSsid = (TextView) view.findViewById(R.id.tv_ssid);
        tvLast = (TextView) view.findViewById(R.id.tv_last);
        ivDevice = (ImageView) view.findViewById(R.id.iv_device);

        tvUpgrade = (TextView) view.findViewById(R.id.tv_upgrade);
        tvUpgrade.setOnClickListener(this);

        view.findViewById(R.id.btn_connect_wifi).setOnClickListener(this);
    }

    @Override
    public void initView(View view) {
        // getArguments() is dereferenced without a null check, so the card must be created with an
        // arguments Bundle.
        mName = getArguments().getString(PARAM_DEVICE_NAME);
        mSerialNum = getArguments().getString(PARAM_DEVICE_CODE);
        mModel = getArguments().getString(PARAM_DEVICE_MODEL);
        mLanguage = getArguments().getString(PARAM_DEVICE_LANGUAGE);
        mVersion = getArguments().getString(PARAM_DEVICE_VERSION);
        // A null or empty name shows the device_name_not_set placeholder instead of a blank label.
        if (TextUtils.isEmpty(mName)) {
            tvName.setText(getString(R.string.device_name_not_set));
        } else {
            tvName.setText(mName);
        }

        // The last-connected line is hidden on every remote card.
        tvLast.setVisibility(View.GONE);

        // The same serial is formatted into either the online or the offline template, chosen by
        // the argument flag.
        isOnline = getArguments().getBoolean(PARAM_DEVICE_ONLINE);
        if (isOnline) {
            tvSsid.setText(getString(R.string.device_online, mSerialNum));
        } else {
            tvSsid.setText(getString(R.string.device_offline, mSerialNum));
        }

        // Every card shows the same drawable, loaded by Glide into ivDevice.
        Glide.with(mActivity).load(R.drawable.previewcard_image_g2).into(ivDevice);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays a connect that was requested while the fragment was not resumed.
        if (mConnectOnResume) {
            connect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any pending deferred connect so it is not replayed after a later resume.
        mConnectOnResume = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_connect_wifi:
                connect();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the serial read from the arguments; it stays null until initView has run.
     */
    public String getSerialNum() {
        return this.mSerialNum;
    }

    public void connect() {
        // Acts only while resumed; otherwise the request is remembered for onResume.
        if (isResumed()) {
            // The chosen device is published as current before either path, so shared state names
            // it even while the offline check is still running.
            GlobalConfiguration.sCurrentSerialNum = mSerialNum;
            GlobalConfiguration.sCurrentDeviceName = mName;
            // An offline flag from the arguments may be stale, so the server list is fetched and
            // getDeviceListSuccess decides between preview and offline toast.
            if (!isOnline) {
                getDeviceList();
            } else {
                // 先判断父Fragment是否仍存活，然后再尝试进入Camera预览
                if (isParentFragmentAlive(getParentFragment(), CameraCardListRemoteFragment.class)) {
                    ((CameraCardListRemoteFragment) getParentFragment()).enterCameraConnectedRemoteFragment();
                }
            }
        } else {
            mConnectOnResume = true;
        }
    }

    /**
     * Opens the rename screen for a result. With no name set it sends an empty string rather than
     * the placeholder shown in tvName; otherwise it sends the displayed text.
     */
    public void startModifyDeviceNameActivity() {
        Intent intent = new Intent(mActivity, ModifyDeviceNameRemoteActivity.class);
        intent.putExtra(PARAM_DEVICE_NAME, TextUtils.isEmpty(mName) ? "" : tvName.getText().toString());
        intent.putExtra("param_device_serial", mSerialNum);
        startActivityForResult(intent, REQUEST_CODE_MODIFY_NAME);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data is handled; a cancelled or empty result leaves the
        // card unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_MODIFY_NAME:
                    // The rename screen can report an unbind instead; only then a success toast is
                    // shown, but in both cases the parent is flagged and its card list rebuilt.
                    boolean isDelete = data.getBooleanExtra("param_device_delete", false);
                    if (isDelete) {
                        showToastSuccess(mActivity, getString(R.string.toast_device_unbind_success));
                    }
                    //刷新当前对应Fragment
                    if (isParentFragmentAlive(getParentFragment(), CameraCardListRemoteFragment.class)) {
                        ((CameraCardListRemoteFragment) getParentFragment()).setDelete(true);
                        ((CameraCardListRemoteFragment) getParentFragment()).initCameraCardList();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Requests the first page of the account's devices (lastId 0, page size 20) with the stored
     * session id, so the match in getDeviceListSuccess sees at most 20 devices.
     */
    private void getDeviceList() {
        GetDeviceListDTO dto = new GetDeviceListDTO();
        // readSession(...).getId() is dereferenced directly, so a stored session must exist before
        // this is called.
        dto.setSessionId(PreferencesUtils.readSession(mActivity).getId().toString());
        dto.setLastId(0);
        dto.setPageSize(20);
        RequestParams params = dto.toRequestParams();

        // The logging is wrapped so that a failure while building the log text cannot stop the
        // request from being sent.
        try {
            HikLog.infoLog("httpUtils", "get device list uri: " + params.getUri());
            HikLog.infoLog("httpUtils", "get device list request: " + params.toJSONString());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The response can arrive after the fragment has been detached; returning early
                // avoids using getString or mActivity without a host.
                if (!isAdded()) {
                    return;
                }

                HikLog.infoLog("httpUtils", "get device list result: " + result);
                GetDeviceListBO bo = new GetDeviceListBO();
                bo.resolve(result);
                if (bo.isSuccess()) {
                    getDeviceListSuccess(bo);
                } else {
                    // A not-logged-in code triggers autoLogin, and on success the whole request is
                    // sent again with the refreshed session; a failed auto-login ends with no
                    // message.
                    if (ErrorCodesUtil.isUserNotLogin(bo.getCode())) {
                        autoLogin(new AutoLoginListener() {
                            @Override
                            public void onAutoLoginSuccess() {
                                getDeviceList();
                            }

                            @Override
                            public void onAutoLoginFailure() {
                            }
                        });
                    } else {
                        // Any other server error code is turned into a readable failure toast.
                        showToastFailure(mActivity, ErrorCodesUtil.getHttpErrorMsg(bo.getCode()));
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (!isAdded()) {
                    return;
                }

                HikLog.errorLog("httpUtils", "get device list error " + throwable.getMessage());
                // Transport failures all show the message for the fixed "network.error" key,
                // whatever the throwable was.
                showToastFailure(mActivity, ErrorCodesUtil.getHttpErrorMsg("network.error"));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Acts on the first entry whose device code equals mSerialNum ignoring case, e.g. "ab12"
     * matches "AB12": online opens the preview through the parent, offline shows a toast. A null
     * or empty list, or no match, does nothing.
     */
    private void getDeviceListSuccess(GetDeviceListBO bo) {
        List<GetDeviceBO> deviceList = bo.getDeviceList();

        if (deviceList == null || deviceList.size() == 0) {
            return;
        }

        for (int i = 0; i < deviceList.size(); i++) {
            GetDeviceBO device = deviceList.get(i);
            if (mSerialNum.equalsIgnoreCase(device.getDeviceCode())) {
                if (device.isOnline()) {
                    // 先判断父Fragment是否仍存活，然后再尝试进入Camera预览
                    if (isParentFragmentAlive(getParentFragment(), CameraCardListRemoteFragment.class)) {
                        ((CameraCardListRemoteFragment) getParentFragment()).enterCameraConnectedRemoteFragment();
                    }
                } else {
                    showToastFailure(mActivity, getString(R.string.toast_device_offline));
                }
                break;
            }
        }
    }
}
