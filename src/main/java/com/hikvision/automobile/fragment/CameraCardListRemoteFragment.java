/*
 * Lists the devices bound to the user's platform account so one can be reached remotely. Building
 * the list posts a request for the first page of devices. On success it rebuilds the pager with a
 * placeholder plus one card per device, mirrors each device into the local remote table, and
 * connects the card whose code equals mSerialNumber. If no card matches, the list is empty, or the
 * request fails, a bind screen is started for a result. A successful bind reloads the list, and
 * any other result finishes the host activity. connect stores the serial while the fragment is not
 * resumed, so the next list load can pick it up.
 */
package com.hikvision.automobile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.DeviceUnbindActivity;
import com.hikvision.automobile.base.BaseCameraCardListFragment;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.listener.AutoLoginListener;
import com.hikvision.automobile.model.DeviceInfoRemoteDBModel;
import com.hikvision.automobile.model.httpbo.GetDeviceBO;
import com.hikvision.automobile.model.httpbo.GetDeviceListBO;
import com.hikvision.automobile.model.httpdto.GetDeviceListDTO;
import com.hikvision.automobile.utils.DBUtil;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.util.Objects;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CameraCardListRemoteFragment extends BaseCameraCardListFragment {
    public static final String TAG = "CameraCardListRemoteFragment";

    /**
     * This code is passed when starting the bind screen and checked in onActivityResult to route
     * the result back.
     */
    private static final int REQUEST_CODE_DEVICE_BIND = 219;

    /**
     * 远程连接时的SerialNumber，若当前无设备绑定该序列号，依然会要求绑定设备
     */
    private String mSerialNumber;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_modify_name) {
            // This guards against an index past the end, for example before the first list load
            // has filled mFragmentList.
            if (mFragmentList == null || mFragmentList.size() <= mCurrentIndex) {
                return;
            }
            // The placeholder page 0 is not a CameraCardRemoteFragment, so rename does nothing
            // there.
            Fragment targetFragment = mFragmentList.get(mCurrentIndex);
            if (targetFragment != null && targetFragment.isAdded()
                    && targetFragment instanceof CameraCardRemoteFragment) {
                CameraCardRemoteFragment cameraCardRemoteFragment =
                        (CameraCardRemoteFragment) targetFragment;
                cameraCardRemoteFragment.startModifyDeviceNameActivity();
            }
        } else if (id == R.id.ib_back) {
            if (isAlive()) {
                mActivity.finish();
            }
        }
    }

    @Override
    public void initCameraCardList() {
        // The list is not built here; the pager is only rebuilt later in the request callback.
        getDeviceList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_DEVICE_BIND) {
            onDeviceBindResult(resultCode, data);
        }
    }

    /**
     * 连接对应的远程车机；当前未处于resumed状态时先记下序列号
     *
     * @param serialNumber 车机序列号
     */
    public void connect(String serialNumber) {
        // A null serial throws at once instead of being stored in mSerialNumber.
        Objects.requireNonNull(serialNumber);

        // When resumed, connect is called on every child card currently held whose serial matches.
        // Otherwise the serial is kept so that getDeviceListSuccess can select the card once the
        // list arrives.
        if (isResumed()) {
            List<Fragment> cameraCardRemoteFragments = getChildFragmentManager().getFragments();
            for (Fragment fragment : cameraCardRemoteFragments) {
                if (fragment instanceof CameraCardRemoteFragment) {
                    CameraCardRemoteFragment cameraCardRemoteFragment =
                            (CameraCardRemoteFragment) fragment;
                    if (serialNumber.equals(cameraCardRemoteFragment.getSerialNum())) {
                        cameraCardRemoteFragment.connect();
                    }
                }
            }
        } else {
            mSerialNumber = serialNumber;
        }
    }

    /**
     * 开启CameraConnectedRemoteFragment
     */
    public void enterCameraConnectedRemoteFragment() {
        // The call is forwarded only while the parent is a live CameraRemoteFragment.
        if (isParentFragmentAlive(getParentFragment(), CameraRemoteFragment.class)) {
            CameraRemoteFragment cameraRemoteFragment = (CameraRemoteFragment) getParentFragment();
            cameraRemoteFragment.enterCameraConnectedRemoteFragment();
        }
    }

    /**
     * 向平台发送获取设备列表的HTTP请求
     */
    private void getDeviceList() {
        GetDeviceListDTO getDeviceListDTO = new GetDeviceListDTO();
        getDeviceListDTO.setSessionId(PreferencesUtils.readSession(mActivity).getId().toString());
        // Only the first page, starting at id 0 with 20 entries, is requested, and no further
        // pages are fetched here.
        getDeviceListDTO.setLastId(0);
        getDeviceListDTO.setPageSize(20);

        RequestParams params = getDeviceListDTO.toRequestParams();
        try {
            HikLog.infoLog("httpUtils", "get device list uri: " + params.getUri());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // The reply can arrive after the fragment has been detached, and then it is
                // ignored.
                if (!isAdded()) {
                    return;
                }

                HikLog.infoLog("httpUtils", "get device list result: " + result);

                GetDeviceListBO getDeviceListBO = new GetDeviceListBO();
                getDeviceListBO.resolve(result);
                if (getDeviceListBO.isSuccess()) {
                    getDeviceListSuccess(getDeviceListBO);
                } else if (ErrorCodesUtil.isUserNotLogin(getDeviceListBO.getCode())) {
                    AutoLoginListener listener = new AutoLoginListener() {
                        @Override
                        public void onAutoLoginSuccess() {
                            getDeviceList();
                        }

                        @Override
                        public void onAutoLoginFailure() {
                            // do nothing
                        }
                    };
                    autoLogin(listener);
                } else {
                    // Any other error code is shown as a toast and leads to the bind flow.
                    showToastFailure(mActivity, ErrorCodesUtil.getHttpErrorMsg(getDeviceListBO.getCode()));
                    onDeviceNotBound();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!isAdded()) {
                    return;
                }

                HikLog.errorLog("httpUtils", "get device list error " + ex.getMessage());
                // Transport failures are mapped to one fixed error code so the shared message
                // lookup can be reused.
                String code = "network.error";
                String msg = ErrorCodesUtil.getHttpErrorMsg(code);
                showToastFailure(mActivity, msg);
                onDeviceNotBound();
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
     * 获取设备列表成功，展示该设备列表
     */
    private void getDeviceListSuccess(GetDeviceListBO bo) {
        // 清空本地保存的远程设备表
        deleteDeviceInfoRemoteTable();

        // The remote table was already dropped above, so even an empty response clears the locally
        // mirrored devices.
        List<GetDeviceBO> deviceList = bo.getDeviceList();

        if (deviceList == null || deviceList.size() == 0) {
            onDeviceNotBound();
            return;
        }

        mFragmentList.clear();
        // The placeholder fills page 0, and device i gets param_device_index i + 1, which is its
        // pager page.
        mFragmentList.add(new CameraNotConnectedRemoteFragment());
        CameraCardRemoteFragment targetCardFragment = null;
        for (int i = 0; i < deviceList.size(); i++) {
            GetDeviceBO singleDevice = deviceList.get(i);
            Bundle extras = new Bundle();
            extras.putInt("param_device_index", i + 1);
            extras.putString("param_device_name", singleDevice.getDeviceName());
            String deviceCode = singleDevice.getDeviceCode();
            extras.putString("param_device_code", deviceCode);
            extras.putString("param_device_model", singleDevice.getDeviceModel());
            extras.putBoolean("param_device_online", singleDevice.isOnline());

            CameraCardRemoteFragment cameraCardRemoteFragment = new CameraCardRemoteFragment();
            cameraCardRemoteFragment.setArguments(extras);
            // While mSerialNumber is null no code matches, so targetCardFragment stays null and
            // the bind screen opens even when devices exist.
            if (deviceCode.equals(mSerialNumber)) {
                targetCardFragment = cameraCardRemoteFragment;
            }
            mFragmentList.add(cameraCardRemoteFragment);
            // Each device is written to the remote table as the loop goes, before it is known
            // whether any card matched.
            saveRemoteDeviceToDatabase(singleDevice);
        }


        // On this path showEmptyDeviceList clears the pages just built, so the device cards are
        // never shown.
        if (targetCardFragment == null) {
            // 获取设备列表中不存在该绑定设备的序列号，开启车机绑定界面
            onDeviceNotBound();
            return;
        } else {
            // 连接设备
            targetCardFragment.connect();
        }

        // After a deletion (isDelete) the previous page is kept; otherwise the first device card,
        // page 1, is shown.
        mCurrentIndex = isDelete ? mCurrentIndex : 1;
        ibModifyName.setVisibility(View.VISIBLE);
        ibBack.setImageResource(R.drawable.selector_publicnav_btn_cancel);
        initViewPager();
        initRadioGroup();
        vpCameraCard.setCurrentItem(mCurrentIndex);
    }

    /**
     * 车机未绑定，开启车机绑定界面
     */
    private void onDeviceNotBound() {
        // The single empty page is shown first so the screen behind the bind activity is not left
        // with stale cards.
        showEmptyDeviceList();

        DeviceUnbindActivity.Builder builder = DeviceUnbindActivity.builder();
        // The serial is passed to the bind screen only when one was remembered.
        if (mSerialNumber != null) {
            builder = builder.serialNumber(mSerialNumber);
        }
        // Starting for a result from this fragment routes the outcome to this onActivityResult
        // under REQUEST_CODE_DEVICE_BIND.
        builder.asStarter()
                .forResult()
                .requestCode(REQUEST_CODE_DEVICE_BIND)
                .startFrom(CameraCardListRemoteFragment.this);
    }

    /**
     * 车机绑定完成，重新加载车机列表；绑定未成功则关闭当前界面
     */
    private void onDeviceBindResult(int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancel, finishes the host activity.
        if (resultCode != Activity.RESULT_OK) {
            getActivity().finish();
        } else {
            showToastSuccess(mActivity, getString(R.string.toast_device_bind_success));
            // A successful bind reloads the list from the platform, which runs the whole request
            // path again.
            initCameraCardList();
        }
    }

    private void showEmptyDeviceList() {
        // Clearing first replaces any pages a previous load built with the single empty page at
        // index 0.
        mFragmentList.clear();
        mFragmentList.add(new CameraNotConnectedRemote2Fragment());
        mCurrentIndex = 0;
        ibModifyName.setVisibility(View.GONE);
        ibBack.setImageResource(R.drawable.publicnav_btn_cancel_p);
        initViewPager();
        initRadioGroup();
        vpCameraCard.setCurrentItem(mCurrentIndex);
    }

    /**
     * 删除DeviceInfoRemoteDBModel
     */
    private void deleteDeviceInfoRemoteTable() {
        DbManager dbUtils = DBUtil.getDbManager();
        try {
            // A failure to drop the table is only logged, and the later saves still go ahead.
            dbUtils.dropTable(DeviceInfoRemoteDBModel.class);
        } catch (DbException e) {
            HikLog.errorLog("dbUtils", "DbException :" + e.getMessage());
        }
    }

    /**
     * 将单个远程设备的信息保存或更新到数据库DeviceInfoRemoteDBModel中
     */
    private void saveRemoteDeviceToDatabase(GetDeviceBO bo) {
        DbManager dbUtils = DBUtil.getDbManager();
        try {
            // The first row whose serial_num matches the device code is updated; if none matches,
            // a new row is saved.
            List<DeviceInfoRemoteDBModel> deviceInfoRemoteDBModelList = dbUtils.selector(DeviceInfoRemoteDBModel.class).
                    where("serial_num", "=", bo.getDeviceCode()).findAll();
            if (deviceInfoRemoteDBModelList != null && deviceInfoRemoteDBModelList.size() > 0)//数据库存在相同的serialNumber
            {
                DeviceInfoRemoteDBModel deviceInfoRemoteDBModel = deviceInfoRemoteDBModelList.get(0);
                // The global current name takes the stored name before it is overwritten with the
                // name from the server.
                GlobalConfiguration.sCurrentDeviceName = deviceInfoRemoteDBModel.getName();
                deviceInfoRemoteDBModel.setModel(bo.getDeviceModel());
                // The list response carries no version or language, so both columns are set empty.
                deviceInfoRemoteDBModel.setVersion("");
                deviceInfoRemoteDBModel.setLanguage("");
                deviceInfoRemoteDBModel.setSerialNum(bo.getDeviceCode());
                deviceInfoRemoteDBModel.setName(bo.getDeviceName());
                // Only the named columns are written, so any other columns keep their stored
                // values.
                dbUtils.update(deviceInfoRemoteDBModel, "model", "version", "language", "serial_num", "name");
            } else {
                DeviceInfoRemoteDBModel deviceInfoRemoteDBModel = new DeviceInfoRemoteDBModel();
                deviceInfoRemoteDBModel.setModel(bo.getDeviceModel());
                deviceInfoRemoteDBModel.setVersion("");
                deviceInfoRemoteDBModel.setLanguage("");
                deviceInfoRemoteDBModel.setSerialNum(bo.getDeviceCode());
                deviceInfoRemoteDBModel.setName(bo.getDeviceName());
                dbUtils.save(deviceInfoRemoteDBModel);
            }
        } catch (DbException e) {
            HikLog.errorLog("dbUtils", e.getMessage());
        }
    }
}
