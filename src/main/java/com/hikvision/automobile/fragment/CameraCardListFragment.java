/*
 * Keeps the list of locally known camera devices as pages of a view pager. Page 0 is always a
 * placeholder, and each later page is a card built from one database row, with rows read in
 * descending "last" order. Building the list first moves any device list still held in shared
 * preferences into the database, then removes that preference key. The shared mCurrentIndex ties a
 * pager page to a database row, with row = page − 1 because of the placeholder. The class also
 * posts every stored device to the platform at most once while the global upload flag stays false.
 */
package com.hikvision.automobile.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.base.BaseCameraCardListFragment;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.model.DeviceInfoDBModel;
import com.hikvision.automobile.model.DeviceInfoPO;
import com.hikvision.automobile.utils.DBUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.SSLUtil;

import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CameraCardListFragment extends BaseCameraCardListFragment {
    public static final String TAG = "CameraCardListFragment";

    @Override
    public void onResume() {
        super.onResume();
        // The SSID is read on every resume, even though it is only used when a new-device
        // connection is flagged.
        String ssid = NetworkUtil.getCurrentSsid(mActivity);

        if (GlobalConfiguration.sConnectNewDevice) {
            // The pager only jumps when the phone is on a device Wi-Fi and that SSID already has a
            // card; otherwise the current page stays as it is.
            if (NetworkUtil.isDeviceWifiConnected(mActivity)
                    && NetworkUtil.isCurrentSsidExistedInCard(mActivity, ssid)) {
                setCameraCardIndex(ssid);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_modify_name) {
            // The query uses the same "last" ordering as initCameraCardList, so page i maps to row
            // i − 1; for example, mCurrentIndex 2 reads row 1.
            DbManager dbUtils = DBUtil.getDbManager();
            List<DeviceInfoDBModel> deviceDBList = null;
            try {
                deviceDBList = dbUtils.selector(DeviceInfoDBModel.class)
                        .orderBy("last", true)
                        .findAll();
            } catch (DbException e) {
                HikLog.errorLog("dbUtils", e.getMessage());
            }

            // The serial stays empty when the query failed, the table is empty, the placeholder
            // page 0 is shown, or the index is past the last row.
            String serialNum = "";
            if (deviceDBList != null && mCurrentIndex >= 1
                    && deviceDBList.size() > mCurrentIndex - 1) {
                DeviceInfoDBModel deviceModel = deviceDBList.get(mCurrentIndex - 1);
                serialNum = deviceModel.getSerialNum();
            }

            Fragment targetFragment = mFragmentList.get(mCurrentIndex);
            // Only an attached CameraCardFragment gets the rename request, so the placeholder page
            // is skipped by the type check.
            if (targetFragment != null && targetFragment.isAdded()
                    && targetFragment instanceof CameraCardFragment) {
                CameraCardFragment cameraCardFragment = (CameraCardFragment) targetFragment;
                cameraCardFragment.startModifyDeviceNameActivity(serialNum);
            }
        } else if (id == R.id.ib_back) {
            // Back only closes the screen when the host is a live MainActivity.
            if (isParentActivityAlive(mActivity, MainActivity.class)) {
                ((MainActivity) mActivity).finishSelf();
            }
        }
    }

    @Override
    public void initCameraCardList() {
        // Clearing first makes each call rebuild the pages from scratch instead of appending to
        // them.
        mFragmentList.clear();
        List<DeviceInfoPO> deviceList =
                (List<DeviceInfoPO>) PreferencesUtils.getObjFromSp(mActivity, "device_info");

        // Migration only runs for a non-empty stored list, and because the key is removed
        // afterwards it runs at most once.
        if (deviceList != null && deviceList.size() > 0) {
            moveDeviceListToDatabase(deviceList);
        }

        DbManager dbUtils = DBUtil.getDbManager();
        List<DeviceInfoDBModel> deviceDBList = null;
        try {
            // A read failure is only logged, which leaves the list null and falls through to the
            // empty layout.
            deviceDBList = dbUtils.selector(DeviceInfoDBModel.class).orderBy("last", true).findAll();
        } catch (DbException e) {
            HikLog.infoLog("dbUtils", e.getMessage());
        }

        if (deviceDBList != null && deviceDBList.size() > 0) {
            HikLog.infoLog("dbUtils", "deviceDBList not null " + deviceDBList.size());
            // The placeholder takes page 0 so that device cards start at page 1.
            mFragmentList.add(new CameraNotConnectedFragment());
            for (int i = 0; i < deviceDBList.size(); i++) {
                DeviceInfoDBModel deviceModel = deviceDBList.get(i);
                Bundle extras = new Bundle();
                extras.putString("param_device_name", deviceModel.getName());
                extras.putString("param_device_ssid", deviceModel.getSsid());
                extras.putString("param_device_password", deviceModel.getPassword());
                extras.putString("param_device_model", deviceModel.getModel());
                extras.putString("param_device_language", deviceModel.getLanguage());
                extras.putString("param_device_version", deviceModel.getVersion());
                extras.putLong("param_device_last", deviceModel.getLast());

                CameraCardFragment cameraCardFragment = new CameraCardFragment();
                cameraCardFragment.setArguments(extras);
                mFragmentList.add(cameraCardFragment);
            }

            // After a deletion (isDelete) the previous page is kept; otherwise the first device
            // card, page 1, is shown.
            mCurrentIndex = isDelete ? mCurrentIndex : 1;
            ibModifyName.setVisibility(View.VISIBLE);
            ibBack.setImageResource(R.drawable.selector_publicnav_btn_cancel);
        } else {
            HikLog.infoLog("dbUtils", "deviceDBList is null");
            // With no devices there is a single page, so the index is forced to 0 and the rename
            // button is hidden.
            mFragmentList.add(new CameraNotConnected2Fragment());
            mCurrentIndex = 0;
            ibModifyName.setVisibility(View.GONE);
            ibBack.setImageResource(R.drawable.publicnav_btn_cancel_p);
        }

        // The pager and radio group are built only after mFragmentList is filled, and the page is
        // selected last so it refers to existing pages.
        initViewPager();
        initRadioGroup();
        vpCameraCard.setCurrentItem(mCurrentIndex);
    }

    /**
     * 数据库操作，将之前的deviceList迁移到"数据库"中
     * 即向DeviceInfoDBModel插入从"SharePreferences"中取出的数据
     */
    private void moveDeviceListToDatabase(List<DeviceInfoPO> deviceList) {
        // Within the try block, dropping the table first means the database ends up holding only
        // the migrated entries, saved in list order.
        DbManager dbUtils = DBUtil.getDbManager();

        try {
            dbUtils.dropTable(DeviceInfoDBModel.class); // 删表
            for (int i = 0; i < deviceList.size(); i++) {
                DeviceInfoPO deviceInfoPO = deviceList.get(i);
                DeviceInfoDBModel deviceInfoDBModel = new DeviceInfoDBModel();
                deviceInfoDBModel.setSsid(deviceInfoPO.getSsid());
                deviceInfoDBModel.setPassword(deviceInfoPO.getPassword());
                deviceInfoDBModel.setName(deviceInfoPO.getName());
                deviceInfoDBModel.setLast(deviceInfoPO.getLast());
                deviceInfoDBModel.setModel(deviceInfoPO.getModel());
                deviceInfoDBModel.setVersion(deviceInfoPO.getVersion());
                deviceInfoDBModel.setLanguage(deviceInfoPO.getLanguage());
                dbUtils.save(deviceInfoDBModel);
                HikLog.infoLog("dbUtils", "move to database " + i);
            }
        } catch (DbException e) {
            HikLog.errorLog("dbUtils", e.getMessage());
        }

        // The key is removed whether or not saving succeeded, so the migration is never attempted
        // again for this data.
        PreferencesUtils.removeKey(mActivity, "device_info", "device_info");
        HikLog.infoLog("dbUtils", "set SharedPreferences deviceList to null");
    }

    public void setCurrentWifiSsid() {
        String ssid = NetworkUtil.getCurrentSsid(mActivity);
        // The loop starts at 1 to skip the placeholder and casts every other page to
        // CameraCardFragment. In the empty layout the size is 1, so the body never runs.
        for (int i = 1; i < mFragmentList.size(); i++) {
            ((CameraCardFragment) mFragmentList.get(i)).setCurrentWifi(ssid);
        }
    }

    /**
     * 根据ssid设定当前显示的设备列表卡片
     *
     * @param ssid 连接车机的ssid
     */
    public void setCameraCardIndex(String ssid) {
        // The card index counts devices only, so 1 is added for the placeholder; for example, card
        // index 0 maps to pager page 1.
        int targetIndex = NetworkUtil.getCardIndexBySsid(mActivity, ssid);
        vpCameraCard.setCurrentItem(targetIndex + 1);
        rgCameraCard.check(0);
        rgCameraCard.check(targetIndex + 1);
    }

    /**
     * 将本地数据库中的设备列表上传到平台
     */
    public void uploadDeviceListToPlatform() {
        // The method returns early while detached, because it needs mActivity for SSL setup and
        // preferences.
        if (!isAdded()) {
            return;
        }

        if (GlobalConfiguration.sDeviceListHasUploaded) {
            return;
        }
        // The process-wide flag is set before the database read and the request, so an empty table
        // or a failed post still counts as uploaded until the flag is reset elsewhere.
        GlobalConfiguration.sDeviceListHasUploaded = true;

        RequestParams params = new RequestParams(GlobalConfiguration.sPlatform1Url
                + "/app/device/uploadDeviceInfo.go");
        SSLSocketFactory sslSocketFactory =
                SSLUtil.getSSLSocketFactory(mActivity);
        // The custom SSL factory is applied only when one can be built; otherwise the request uses
        // the library's default.
        if (sslSocketFactory != null) {
            params.setSslSocketFactory(sslSocketFactory);
        }

        DbManager dbUtils = DBUtil.getDbManager();
        List<DeviceInfoDBModel> deviceDBList = null;
        try {
            // No ordering is needed here because the platform receives every row as a set.
            deviceDBList = dbUtils.selector(DeviceInfoDBModel.class).findAll();
            if (deviceDBList == null) {
                return;
            }

            if (deviceDBList.size() <= 0) {
                return;
            }
        } catch (DbException e) {
            HikLog.infoLog("dbUtils", "DbException : " + e.getMessage());
            return;
        }

        JSONArray jsonArray = new JSONArray();
        // Each row becomes one JSON object, with its serial number sent as deviceCode alongside
        // model, firmware version and language.
        for (int i = 0; i < deviceDBList.size(); i++) {
            JSONObject jsonSingle = new JSONObject();
            jsonSingle.put("deviceCode", deviceDBList.get(i).getSerialNum());
            jsonSingle.put("deviceType", deviceDBList.get(i).getModel());
            jsonSingle.put("firmwareVersion", deviceDBList.get(i).getVersion());
            jsonSingle.put("language", deviceDBList.get(i).getLanguage());
            jsonArray.add(jsonSingle);
        }

        params.addBodyParameter("gtId", PreferencesUtils.getString(mActivity, "getui_id"), "");
        params.addBodyParameter("phoneType", "ANDROID");
        params.addBodyParameter("deviceList", jsonArray.toJSONString());

        // Serialising params for the log is guarded so that a failure there cannot stop the
        // upload.
        try {
            HikLog.infoLog("httpUtils", "upload device to platform request: " + params.toJSONString());
        } catch (Exception ex) {
            HikLog.errorLog("httpUtils", "upload device to platform request: " + ex.getMessage());
        }

        // The response is only logged; nothing is retried, and the upload flag stays set whatever
        // the result.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HikLog.infoLog("httpUtils", "upload device to platform result: " + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.errorLog("httpUtils", "upload device to platform ex: " + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
