/*
 * Android screen that collects one of five multi-field settings and applies it to a connected
 * device: the device access point name and password, locking an SD card with a password, unlocking
 * it, checking a password before formatting, or platform connection details. The PARAM_TYPE extra
 * chosen in onCreate decides which ViewStub setViewToShow inflates and which handler onClick calls
 * when the commit button is pressed. Each action has two paths, picked by
 * CalverelApi.isNewProtocol(). The new path calls the typed API classes and handles the result in
 * their listener callbacks. The legacy path sends numbered AmbaUtil requests, and the replies come
 * back through receiverMessage and handleMessage. Both paths end in the same *Success methods,
 * which dismiss the progress dialog and usually finish the activity.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverel.library.CalverelApi;
import com.calverel.library.api.NetworkApi;
import com.calverel.library.api.PlatformApi;
import com.calverel.library.api.StorageApi;
import com.calverel.library.api.SystemSettingApi;
import com.calverel.library.api.TimeApi;
import com.calverel.library.enums.PlatformType;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetPlatformConnInfoBO;
import com.calverel.library.model.bo.GetSDLetterBO;
import com.calverel.library.model.bo.SetSettingBO;
import com.calverel.library.model.dto.GetPlatformConnInfoDTO;
import com.calverel.library.model.dto.SetAPParamDTO;
import com.calverel.library.model.dto.SetPlatformConnInfoDTO;
import com.calverel.library.model.dto.SetSDLockStatusDTO;
import com.calverel.library.model.dto.SetSettingDTO;
import com.calverel.library.model.dto.SetTimeZoneDTO;
import com.calverel.library.util.CalverelLog;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.model.DeviceInfoDBModel;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.DBUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.TranslateUtil;
import com.hikvision.automobile.utils.WeakReferenceHandler;
import com.hikvision.automobile.utils.WifiManagerHelper;
import com.hikvision.encryptelibrary.AESUtils;
import com.hikvision.secretkey.SecretKeyUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class ParamsMultiInputActivity extends BaseActivity implements AmbaListener, WeakReferenceHandler.IHandler, View.OnClickListener{

    /**
     * Intent extra keys. The platform-type picker in getPlatformInfoSuccess writes the same
     * literal strings into its bundle, so these values and those literals must stay equal.
     */
    public static final String PARAM_TITLE = "param_title";
    public static final String PARAM_TYPE = "param_type";
    public static final String PARAM_PARAM = "param_param";

    /**
     * Values of the PARAM_TYPE extra. Both setViewToShow and onClick switch on them, so a new mode
     * must be added to both switches.
     */
    public static final String PARAM_SET_WIFI_AP = "set_wifi_ap";
    public static final String PARAM_SET_SD_PSD = "set_sd_psd";
    public static final String PARAM_INPUT_SD_PSD = "input_sd_psd";
    public static final String PARAM_FORMAT_SD = "format_sd";
    public static final String PARAM_SET_PLATFORM_INFO = "set_platform_info";

    private final String TAG = ParamsMultiInputActivity.class.getSimpleName();
    /**
     * Legacy replies are queued through this handler so that handleMessage, not receiverMessage,
     * touches the views.
     */
    private WeakReferenceHandler<ParamsMultiInputActivity> mHandler = new WeakReferenceHandler<>(this);

    /**
     * Stubs are looked up in onCreate, and only the one matching mType is inflated. The matching
     * *View field stays null for every other mode.
     */
    private ViewStub vsSetWifiAp;
    private ViewStub vsSetSDPsd;
    private ViewStub vsInputSDPsd;

    private View setWifiApView;
    private View setSDPsdView;
    private View inputSDPsdView;

    /**
     * Mode read once from PARAM_TYPE in onCreate. It is also echoed back in result intents so the
     * caller can tell which action finished.
     */
    private String mType;
    /**
     * Request code for the platform-type picker. onActivityResult acts only on this code.
     */
    private final int REQUEST_CODE_SET_SINGLE_PARAM = 1;

    /**
     * Guards setViewToShow so it runs only on the first onResume. ViewStub.inflate() can succeed
     * just once because the stub removes itself from its parent, so a second call would throw when
     * the activity resumes again.
     */
    private boolean isInflate = false;

    /**
     * Overwritten from the current locale in setDateTimeWithTimezone before use. The initial value
     * matters only until then.
     */
    private String mCountry = "CN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_params_multi_input);

        // The single commit button drives every mode. onClick routes it by mType.
        findViewById(R.id.btn_commit).setOnClickListener(this);

        String title = getIntent().getStringExtra(PARAM_TITLE);
        initTitleBar(title);

        mType = getIntent().getStringExtra(PARAM_TYPE);

        // Only the lookups happen here. Inflating is deferred to setViewToShow in onResume, after
        // the subscription for legacy replies is in place.
        vsSetWifiAp = (ViewStub) findViewById(R.id.vs_set_wifi_ap);
        vsSetSDPsd = (ViewStub) findViewById(R.id.vs_set_sd_psd);
        vsInputSDPsd = (ViewStub) findViewById(R.id.vs_input_sd_psd);
        vsSetPlatformInfo = (ViewStub) findViewById(R.id.vs_set_platform_info);
    }

    @Override
    protected void onResume() {
        // The legacy listener is registered on every resume and removed on every pause, so replies
        // that arrive while paused are not delivered to this screen.
        super.onResume();

        if (!CalverelApi.getInstance().isNewProtocol()) {
            addSubscribeList();
        }

        if (!isInflate) {
            setViewToShow();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Must use the same TAG key as registerAmbaListener in addSubscribeList for the removal to
        // match.
        if (!CalverelApi.getInstance().isNewProtocol()) {
            AmbaUtil.getInstance().removeAmbaListener(TAG);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void addSubscribeList() {
        // handleMessage has a case for each of these six ids. A new legacy request whose reply
        // must be handled needs its id both here and in that switch.
        List<Integer> sub = new ArrayList<>();;
        sub.add(1554);
        sub.add(102);
        sub.add(104);
        sub.add(1537);
        sub.add(2050);
        sub.add(2049);
        AmbaUtil.getInstance().registerAmbaListener(TAG, sub, this);
    }

    private void setViewToShow() {
        // Set before the switch so a resume during loading cannot inflate the same stub twice.
        isInflate = true;
        switch (mType) {
            case PARAM_SET_WIFI_AP:
                vsSetWifiAp.inflate();
                setWifiApView = findViewById(R.id.inflate_set_wifi_ap);

                TextView tv1 = (TextView) setWifiApView.findViewById(R.id.tv_hint_1);
                TextView tv2 = (TextView) setWifiApView.findViewById(R.id.tv_hint_2);
                // The two hint lines show only while MainActivity.DEVICE_ACTIVATED is false.
                if (MainActivity.DEVICE_ACTIVATED) {
                    tv1.setVisibility(View.GONE);
                    tv2.setVisibility(View.GONE);
                } else {
                    tv1.setVisibility(View.VISIBLE);
                    tv2.setVisibility(View.VISIBLE);
                }

                // The name field is filled with the SSID the phone is currently joined to.
                // setWifiAp later sends that displayed text as the new access point name.
                TextView tvWifiName = (TextView) setWifiApView.findViewById(R.id.tv_wifi_name);
                String name = NetworkUtil.getCurrentSsid(this);
                tvWifiName.setText(name);
                break;

            case PARAM_SET_SD_PSD:
                vsSetSDPsd.inflate();
                setSDPsdView = findViewById(R.id.inflate_set_sd_psd);
                break;

            case PARAM_INPUT_SD_PSD:
                vsInputSDPsd.inflate();
                inputSDPsdView = findViewById(R.id.inflate_input_sd_psd);
                break;

            // Formatting reuses the unlock layout, because both only ask for the current password.
            // onClick then routes to formatSDCard instead of unlockSDCard.
            case PARAM_FORMAT_SD:
                vsInputSDPsd.inflate();
                inputSDPsdView = findViewById(R.id.inflate_input_sd_psd);
                break;

            case PARAM_SET_PLATFORM_INFO:
                // The dialog stays up until getPlatformInfoSuccess or the failure callback
                // dismisses it. The failure text is passed for the dialog's own timeout handling.
                showCustomProgressDialog(getString(R.string.get_param_loading), 15000, false, getString(R.string.get_data_failed));
                vsSetPlatformInfo.inflate();
                setPlatformInfoView = findViewById(R.id.inflate_set_platform_info);

                if (CalverelApi.getInstance().isNewProtocol()) {
                    getPlatformConnInfo();
                } else {
                    // Legacy fetch. The reply arrives as id 2050 in handleMessage, which parses
                    // the JSON and calls getPlatformInfoSuccess with the same argument order used
                    // here.
                    AmbaUtil.getInstance().sendRequest(2050, null, null);
                }
                break;
        }
    }

    // 平台连接信息
    private ViewStub vsSetPlatformInfo;
    // 平台连接信息
    private View setPlatformInfoView;

    /**
     * Reads the current platform connection settings over the new protocol and forwards each field
     * to getPlatformInfoSuccess. The enum's getType() turns the platform type into the int that
     * method expects.
     */
    private void getPlatformConnInfo() {
        GetPlatformConnInfoDTO dto = new GetPlatformConnInfoDTO();
        dto.setType(1);

        PlatformApi.getPlatformConnInfo(dto, new CalverelResponseListener<GetPlatformConnInfoBO>() {
            @Override
            public void onCalverelResponseSuccess(GetPlatformConnInfoBO getPlatformConnInfoBO) {
                getPlatformInfoSuccess(getPlatformConnInfoBO.isEnabled(),
                        getPlatformConnInfoBO.getIp(),
                        getPlatformConnInfoBO.getPort(),
                        getPlatformConnInfoBO.getId(),
                        getPlatformConnInfoBO.getPlatformType().getType(),
                        getPlatformConnInfoBO.getUserName(),
                        getPlatformConnInfoBO.getPassword()
                        );
            }

            @Override
            public void onCalverelResponseFailure(BaseBO errorBO) {
                dismissCustomDialog();
                showToastFailure(ParamsMultiInputActivity.this, errorBO.getErrorMsg());
            }
        });
    }

    /**
     * Fills the platform form from either protocol's reply. A type of 0 or less hides the type
     * row, as the legacy path does with -1 when the reply has no "type" key. Empty user name or
     * password hides those fields, which is always the case on the legacy path because it passes
     * "".
     */
    private void getPlatformInfoSuccess(boolean enabled, String ip, int port, String id,
                                        int platformType, String userName, String password) {
        dismissCustomDialog();

        ToggleButton tbPlatformEnable = (ToggleButton) setPlatformInfoView.findViewById(R.id.platform_enable);
        EditText etPlatformIp = (EditText) setPlatformInfoView.findViewById(R.id.platform_ip);
        EditText etPlatformPort = (EditText) setPlatformInfoView.findViewById(R.id.platform_port);
        EditText etPlatformId = (EditText) setPlatformInfoView.findViewById(R.id.platform_id);
        RelativeLayout rlPlatformType = (RelativeLayout) setPlatformInfoView.findViewById(R.id.rl_platform_type);
        final TextView tvPlatformType = (TextView) setPlatformInfoView.findViewById(R.id.tv_platform_type);
        EditText etPlatformUserName = (EditText) setPlatformInfoView.findViewById(R.id.platform_username);
        EditText etPlatformPassword = (EditText) setPlatformInfoView.findViewById(R.id.platform_password);

        tbPlatformEnable.setChecked(enabled);
        etPlatformIp.setText(ip);
        etPlatformPort.setText(String.valueOf(port));
        etPlatformId.setText(id);
        if (platformType > 0) {
            rlPlatformType.setVisibility(View.VISIBLE);
            // Types other than 1 and 2 show the row but leave its label as laid out in XML.
            switch (platformType) {
                case 1:
                    tvPlatformType.setText(getString(R.string.platform_type_ehome));
                    break;

                case 2:
                    tvPlatformType.setText(getString(R.string.platform_type_telematics));
                    break;
            }
            // Opens ParamsListActivity with parallel arrays of values and labels, and passes the
            // current label as the preselected value. The chosen text comes back in
            // onActivityResult.
            rlPlatformType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CharSequence[] options = {"1", "2"};
                    CharSequence[] optionShows = {getString(R.string.platform_type_ehome), getString(R.string.platform_type_telematics)};

                    Bundle bundle = new Bundle();
                    bundle.putCharSequenceArray("param_options_show", optionShows);
                    bundle.putCharSequenceArray("param_options_request", options);
                    bundle.putString("param_title", getString(R.string.platform_type));
                    bundle.putString("param_param", tvPlatformType.getText().toString());
                    bundle.putString("param_type", "type_platform_type");
                    Intent intent = new Intent(ParamsMultiInputActivity.this, ParamsListActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE_SET_SINGLE_PARAM);
                }
            });
        } else {
            rlPlatformType.setVisibility(View.GONE);
        }

        // Fields hidden here are still read by setPlatformInfo, and their text is then empty.
        if (!TextUtils.isEmpty(userName)) {
            etPlatformUserName.setVisibility(View.VISIBLE);
            etPlatformUserName.setText(userName);
        } else {
            etPlatformUserName.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(password)) {
            etPlatformPassword.setVisibility(View.VISIBLE);
            etPlatformPassword.setText(password);
        } else {
            etPlatformPassword.setVisibility(View.GONE);
        }
    }

    /**
     * Validates the new access point password in order: not empty, at least 8 characters after
     * trimming, confirmation present, confirmation equal. The first failure shows its own toast
     * and stops. For example, "  abc12345 " trims to 8 characters and passes the length check. The
     * SSID is not edited here; it is the phone's current network name shown by setViewToShow.
     */
    private void setWifiAp() {
        TextView tvWifiName = (TextView) setWifiApView.findViewById(R.id.tv_wifi_name);
        EditText etWifiPassword = (EditText) setWifiApView.findViewById(R.id.et_wifi_password);
        EditText etWifiPassword2 = (EditText) setWifiApView.findViewById(R.id.et_wifi_password_second);

        String ssid = tvWifiName.getText().toString().trim();
        final String password =  etWifiPassword.getText().toString().trim();
        String password2 = etWifiPassword2.getText().toString().trim();

        if (TextUtils.isEmpty(password)) {
            showToastWarning(this, getString(R.string.toast_psd_empty));
            return;
        }

        if (password.length() < 8) {
            showToastWarning(this, getString(R.string.toast_password_less));
            return;
        }

        if (TextUtils.isEmpty(password2)) {
            showToastWarning(this, getString(R.string.toast_psd_empty_2));
            return;
        }

        if (!password.equals(password2)) {
            showToastWarning(this, getString(R.string.psd_different_hint));
            return;
        }

        // On the new protocol the device clock and time zone are pushed first, and setAPParam is
        // chained from their callbacks. The legacy request replies as id 1554, which goes to
        // setAPParamSuccess.
        if (CalverelApi.getInstance().isNewProtocol()) {
            setDateTimeWithTimezone(ssid, password);
        } else {
            AmbaUtil.getInstance().sendRequestForWifi(ssid, password);
        }
    }

    /**
     * Sends time zone, then date-time, then the access point parameters, strictly in that order
     * through nested callbacks. setAPParam runs whether either time step succeeds or fails, so a
     * time sync failure never blocks the password change. Only an exception thrown while building
     * the requests stops the chain.
     */
    private void setDateTimeWithTimezone(final String wifiName, final String wifiPassword) {
        mCountry = getResources().getConfiguration().locale.getCountry();
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            // Subtracting the zone and DST offsets and then formatting in the default zone
            // produces UTC wall-clock time. For example, 14:00 local at GMT+8 with no DST becomes
            // "06:00:00" of the same day.
            calendar.add(Calendar.MILLISECOND, -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)));
            long time = calendar.getTime().getTime();
            CalverelLog.infoLog(TAG, "auto sync time");
            final String newTime = format.format(time);

            SetTimeZoneDTO dto = new SetTimeZoneDTO();
            // A short name without "GMT", such as an abbreviation, is replaced by the numeric form
            // built in getTimeZone. The country code is then appended after a comma, giving for
            // example "GMT+08:00,CN".
            String timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
            if (!timezone.contains("GMT")) {
                timezone = getTimeZone(false);
            }
            timezone += "," + mCountry;
            dto.setTimeZone(timezone);

            TimeApi.setTimeZone(dto, new CalverelResponseListener<BaseBO>() {

                @Override
                public void onCalverelResponseFailure(BaseBO errorBO) {
                    setAPParam(wifiName, wifiPassword);
                }

                @Override
                public void onCalverelResponseSuccess(BaseBO baseBO) {
                    SetSettingDTO dto = new SetSettingDTO();
                    dto.setType("dateTime");
                    dto.setParam(newTime);
                    SystemSettingApi.setSetting(dto, new CalverelResponseListener<SetSettingBO>() {
                        @Override
                        public void onCalverelResponseSuccess(SetSettingBO setSettingBO) {
                            setAPParam(wifiName, wifiPassword);
                        }

                        @Override
                        public void onCalverelResponseFailure(BaseBO errorBO) {
                            setAPParam(wifiName, wifiPassword);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取当前时区
     */
    private String getTimeZone(boolean daylight){
        TimeZone tz = TimeZone.getDefault();
        String symbol = "+";
        int offset;
        if (daylight) {
            offset = tz.getOffset(System.currentTimeMillis()) / 60000;
        } else {
            offset = tz.getRawOffset() / 60000;
        }

        if (offset < 0) {
            symbol = "-";
            offset = -offset;
        }

        StringBuilder timeZoneBuilder = new StringBuilder(9);
        timeZoneBuilder.append("GMT").append(symbol);

        String hours = Integer.toString(offset / 60);
        for (int i = 0; i < 2 - hours.length(); ++i) {
            timeZoneBuilder.append('0');
        }
        timeZoneBuilder.append(hours);
        timeZoneBuilder.append(':');

        String minutes = Integer.toString(offset % 60);
        timeZoneBuilder.append(minutes);
        for (int i = 0; i < 2 - minutes.length(); ++i) {
            timeZoneBuilder.append('0');
        }
        return timeZoneBuilder.toString();
    }

    /**
     * Final step of the new-protocol chain. Success goes to setAPParamSuccess, the same method the
     * legacy reply 1554 reaches.
     */
    private void setAPParam(String wifiName, final String wifiPassword) {
        SetAPParamDTO dto = new SetAPParamDTO();
        dto.setSsid(wifiName);
        dto.setPassword(wifiPassword);

        NetworkApi.setAPParam(dto, new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO baseBO) {
                setAPParamSuccess();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO errorBO) {
                dismissCustomDialog();
                showToastFailure(ParamsMultiInputActivity.this, errorBO.getErrorMsg());
            }
        });
    }

    /**
     * Shared completion for both protocols after the access point changes. It clears the saved
     * password for the first database row with this SSID and asks the device to restart its Wi-Fi.
     * It stores the new password AES-encrypted under ssid + "_AES", replacing the plain ssid key.
     * One second later it disables that network on the phone, then closes the screen. The SSID and
     * password are re-read from the views.
     */
    private void setAPParamSuccess() {
        dismissCustomDialog();

        // The phone is about to lose the old connection, so the global flag is cleared before the
        // network is dropped.
        GlobalConfiguration.sAppHasConnectedDevice = false;

        TextView tvWifiName = (TextView) setWifiApView.findViewById(R.id.tv_wifi_name);
        EditText etWifiPassword = (EditText) setWifiApView.findViewById(R.id.et_wifi_password);

        final String ssid = tvWifiName.getText().toString();
        final String password =  etWifiPassword.getText().toString();

        // 清除数据库中保存的旧密码
        final DbManager dbUtils = DBUtil.getDbManager();
        try {
            // Only the first matching row is updated, and only its password column, so other saved
            // fields for the device stay intact.
            List<DeviceInfoDBModel> list = dbUtils.selector(DeviceInfoDBModel.class).where("ssid", "=", ssid).findAll();
            if (list != null && list.size() > 0) {
                DeviceInfoDBModel model = list.get(0);
                model.setPassword("");
                dbUtils.update(model, "password");
            }
        } catch (DbException e) {
            HikLog.errorLog("dbUtils", e.getMessage());
        }

        String msg = getString(R.string.toast_wifi_success);
        showToastSuccess(this, msg);

        if (CalverelApi.getInstance().isNewProtocol()) {
            restartWifi();
        } else {
            // 发送重启wifi命令
            AmbaUtil.getInstance().sendRequest(1537, null, null);
        }

        final String encryptPassword = AESUtils.AESEncrypt(password, SecretKeyUtil.getAESPublicKey());
        PreferencesUtils.removeKey(ParamsMultiInputActivity.this, ssid);
        PreferencesUtils.putString(ParamsMultiInputActivity.this, ssid + "_AES", encryptPassword);

        // This runnable holds only the SSID, so it still runs after finish() below closes the
        // activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                WifiManagerHelper.getInstance().disableCertainNetwork(ssid);
            }
        }, 1000);

        finish();
    }

    /**
     * Failures are toasted. Success needs no handling because setAPParamSuccess has already
     * finished the screen.
     */
    private void restartWifi() {
        NetworkApi.restartWifi(new CalverelResponseListener<BaseBO>() {

            @Override
            public void onCalverelResponseFailure(BaseBO errorBO) {
                showToastFailure(ParamsMultiInputActivity.this, errorBO.getErrorMsg());
            }

            @Override
            public void onCalverelResponseSuccess(BaseBO baseBO) {

            }
        });
    }

    /**
     * Requires at least 6 untrimmed characters and a matching confirmation. The password is
     * encrypted with TranslateUtil.psdEncrypt before either protocol sends it. The legacy request
     * replies as id 104, which goes to setSDLockedSuccess.
     */
    private void setSDPsd() {
        EditText etPsd = (EditText) setSDPsdView.findViewById(R.id.et_psd);
        EditText etPsd2 = (EditText) setSDPsdView.findViewById(R.id.et_psd_2);

        String psd = etPsd.getText().toString();
        String psd2 = etPsd2.getText().toString();

        if (TextUtils.isEmpty(psd)) {
            showToastWarning(this, getString(R.string.toast_psd_empty));
            return;
        }

        if (psd.length() < 6) {
            showToastWarning(this, getString(R.string.psd_enter_hint));
            return;
        }

        if (TextUtils.isEmpty(psd2)) {
            showToastWarning(this, getString(R.string.toast_psd_empty_2));
            return;
        }

        if (!psd.equals(psd2)) {
            showToastWarning(this, getString(R.string.psd_different_hint));
            return;
        }

        showCustomProgressDialog(getString(R.string.sd_locking), 15000, false, getString(R.string.sd_lock_failed));

        String encryptPsd = TranslateUtil.psdEncrypt(psd);
        if (CalverelApi.getInstance().isNewProtocol()) {
            setSDLocked(encryptPsd);
        } else {
            AmbaUtil.getInstance().sendRequestForPassword(encryptPsd);
        }
    }

    private void setSDLocked(String encryptPsd) {
        SetSDLockStatusDTO dto = new SetSDLockStatusDTO();
        dto.setSDStatus("locked");
        dto.setSDPassword(encryptPsd);
        // Reset is false, so this request only changes the lock status with the given password.
        dto.setReset(false);

        StorageApi.setSDLockStatus(dto, new CalverelResponseListener<GetSDLetterBO>() {
            @Override
            public void onCalverelResponseSuccess(GetSDLetterBO getSDLetterBO) {
                setSDLockedSuccess();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO errorBO) {
                dismissCustomDialog();
                showToastFailure(ParamsMultiInputActivity.this, errorBO.getErrorMsg());
            }
        });
    }

    /**
     * Reached from the new-protocol callback or legacy reply 104. RESULT_OK with PARAM_TYPE lets
     * the caller tell which SD action completed.
     */
    private void setSDLockedSuccess() {
        dismissCustomDialog();

        Intent data = new Intent();
        data.putExtra(PARAM_TYPE, mType);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * On the legacy path the password is checked here by encrypting it and comparing it with the
     * encrypted value the caller passed in PARAM_PARAM. A mismatch toasts and stops before any
     * request. The new path skips this local comparison and sends the encrypted password in
     * setSDUnlocked instead.
     */
    private void unlockSDCard() {
        String psd = ((EditText)inputSDPsdView.findViewById(R.id.et_psd)).getText().toString();

        if (TextUtils.isEmpty(psd)) {
            showToastWarning(this, getString(R.string.toast_psd_empty));
            return;
        }

        if (psd.length() < 6) {
            showToastWarning(this, getString(R.string.psd_enter_hint));
            return;
        }

        String currentPassword = psd;
        if (CalverelApi.getInstance().isNewProtocol()) {
        } else {
            currentPassword = TranslateUtil.psdEncrypt(currentPassword);
            //验证密码是否一致
            if (currentPassword.equals(getIntent().getStringExtra(PARAM_PARAM))) {
            } else {
                showToastFailure(this, getString(R.string.psd_error_hint));
                return;
            }
        }

        showCustomProgressDialog(getString(R.string.sd_unlocking), 15000, false, getString(R.string.sd_unlock_failed));

        if (CalverelApi.getInstance().isNewProtocol()) {
            setSDUnlocked(TranslateUtil.psdEncrypt(psd));
        } else {
            // The legacy unlock sends only the status strings, not the password, because the
            // password was already checked locally above. The reply arrives as id 102.
            AmbaUtil.getInstance().sendRequestForStatus("unlocked", "false");
        }
    }

    private void setSDUnlocked(String encryptPsd) {
        SetSDLockStatusDTO dto = new SetSDLockStatusDTO();
        dto.setSDStatus("unlocked");
        dto.setReset(false);
        dto.setSDPassword(encryptPsd);

        StorageApi.setSDLockStatus(dto, new CalverelResponseListener<GetSDLetterBO>() {
            @Override
            public void onCalverelResponseSuccess(GetSDLetterBO getSDLetterBO) {
                setSDUnlockedSuccess();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO errorBO) {
                dismissCustomDialog();
                showToastFailure(ParamsMultiInputActivity.this, errorBO.getErrorMsg());
            }
        });
    }

    private void setSDUnlockedSuccess() {
        dismissCustomDialog();

        Intent data = new Intent();
        data.putExtra(PARAM_TYPE, mType);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Sends nothing to the device. After the same length check and legacy-only password comparison
     * as unlockSDCard, it returns the plain entered password in PARAM_PARAM, and the caller
     * performs the format.
     */
    private void formatSDCard() {
        String psd = ((EditText)inputSDPsdView.findViewById(R.id.et_psd)).getText().toString();

        if (TextUtils.isEmpty(psd)) {
            showToastWarning(this, getString(R.string.toast_psd_empty));
            return;
        }

        if (psd.length() < 6) {
            showToastWarning(this, getString(R.string.psd_enter_hint));
            return;
        }

        String currentPassword = psd;
        if (CalverelApi.getInstance().isNewProtocol()) {
        } else {
            currentPassword = TranslateUtil.psdEncrypt(currentPassword);
            //验证密码是否一致
            if (currentPassword.equals(getIntent().getStringExtra(PARAM_PARAM))) {
            } else {
                showToastFailure(this, getString(R.string.psd_error_hint_2));
                return;
            }
        }

        Intent data = new Intent();
        data.putExtra(PARAM_TYPE, mType);
        data.putExtra(PARAM_PARAM, psd);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Port and device code must be non-empty; the IP is sent as typed. The type label is mapped
     * back to 1 or 2 by case-insensitive comparison with the two label strings. Any other text,
     * such as a hidden row's XML default, yields -1.
     */
    private void setPlatformInfo() {
        ToggleButton tbPlatformEnable = (ToggleButton) setPlatformInfoView.findViewById(R.id.platform_enable);
        String isEnable = tbPlatformEnable.isChecked() ? "on" : "off";
        EditText etPlatformIp = (EditText) setPlatformInfoView.findViewById(R.id.platform_ip);
        final String ip = etPlatformIp.getText().toString();
        final EditText etPlatformPort = (EditText) setPlatformInfoView.findViewById(R.id.platform_port);
        final String platformPort = etPlatformPort.getText().toString().trim();
        if (TextUtils.isEmpty(platformPort)) {
            showToastWarning(this, getString(R.string.input_port));
            return;
        }
        EditText etPlatformId = (EditText) setPlatformInfoView.findViewById(R.id.platform_id);
        final String id = etPlatformId.getText().toString().trim();
        if (TextUtils.isEmpty(id)) {
            showToastWarning(this, getString(R.string.input_device_code));
            return;
        }
        TextView tvPlatformType = (TextView) setPlatformInfoView.findViewById(R.id.tv_platform_type);
        int platformType = -1;
        if (getString(R.string.platform_type_ehome).equalsIgnoreCase(tvPlatformType.getText().toString())) {
            platformType = 1;
        } else if (getString(R.string.platform_type_telematics).equalsIgnoreCase(tvPlatformType.getText().toString())) {
            platformType = 2;
        } else {
        }
        EditText etPlatformUserName = (EditText) setPlatformInfoView.findViewById(R.id.platform_username);
        final String userName = etPlatformUserName.getText().toString();
        EditText etPlatformPassword = (EditText) setPlatformInfoView.findViewById(R.id.platform_password);
        final String password = etPlatformPassword.getText().toString();

        if (CalverelApi.getInstance().isNewProtocol()) {
            setPlatformConnInfo(tbPlatformEnable.isChecked(), ip, Integer.parseInt(platformPort), id, platformType, userName, password);
        } else {
            // parseInt failures on the legacy path are caught here and only logged, so no request
            // is sent and no message appears.
            try {
                // Without a known type the request that omits the type field is used. Both legacy
                // requests reply as id 2049, which goes to setPlatformInfoSuccess.
                if (platformType == -1) {
                    AmbaUtil.getInstance().sendRequestForSetPlatform(isEnable, ip, Integer.parseInt(platformPort), id);
                } else {
                    AmbaUtil.getInstance().sendRequestForSetPlatformWithType(isEnable, ip, Integer.parseInt(platformPort), id, platformType);
                }
            } catch (Exception e) {
                HikLog.debugLog(TAG, e.toString());
            }
        }
    }

    private void setPlatformConnInfo(boolean enabled, String ip, int port, String id, int platformType, String userName, String password) {
        SetPlatformConnInfoDTO dto = new SetPlatformConnInfoDTO();
        dto.setEnabled(enabled);
        dto.setIp(ip);
        dto.setPort(port);
        dto.setId(id);
        // The int from setPlatformInfo, possibly -1, is converted through PlatformType.getValue.
        dto.setPlatformType(PlatformType.getValue(platformType));
        dto.setUserName(userName);
        dto.setPassword(password);

        PlatformApi.setPlatformConnInfo(dto, new CalverelResponseListener<BaseBO>() {

            @Override
            public void onCalverelResponseFailure(BaseBO errorBO) {
                dismissCustomDialog();
                showToastFailure(ParamsMultiInputActivity.this, errorBO.getErrorMsg());
            }

            @Override
            public void onCalverelResponseSuccess(BaseBO baseBO) {
                setPlatformInfoSuccess();
            }
        });
    }

    /**
     * Shared end point for the new-protocol success and legacy reply 2049.
     */
    private void setPlatformInfoSuccess() {
        dismissCustomDialog();

        showToastSuccess(this, getString(R.string.setting_success));
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only btn_commit is registered with this listener, so other views never reach the mode
        // switch.
        if (v.getId() == R.id.btn_commit) {
            switch (mType) {
                case PARAM_SET_WIFI_AP:
                    setWifiAp();
                    break;

                case PARAM_SET_SD_PSD:
                    setSDPsd();
                    break;

                case PARAM_INPUT_SD_PSD:
                    unlockSDCard();
                    break;

                case PARAM_FORMAT_SD:
                    formatSDCard();
                    break;

                case PARAM_SET_PLATFORM_INFO:
                    setPlatformInfo();
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null intent, for example when the picker is left with Back, returns before the request
        // code is checked.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_SET_SINGLE_PARAM:
                if (resultCode == RESULT_OK) {
                    String param = data.getStringExtra(PARAM_PARAM);

                    // The returned text becomes the visible label. setPlatformInfo later turns it
                    // back into a type number, so it must equal one of the two label strings to
                    // keep its type.
                    TextView tvPlatformType = (TextView) setPlatformInfoView.findViewById(R.id.tv_platform_type);
                    tvPlatformType.setText(param);
                }
                break;
        }
    }

    @Override
    public void receiverMessage(int cmd, String xmlMessage) {

        Message message = Message.obtain();
        message.what = cmd;
        message.obj = xmlMessage;
        mHandler.sendMessage(message);
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        String xmlMessage;
        // A missing payload becomes "", so preHandleMessage and the JSON parsing for 2050 receive
        // a String rather than null.
        if (msg.obj == null){
            xmlMessage = "";
        }else {
            xmlMessage = msg.obj.toString();
        }

        // The base activity's preHandleMessage decides whether the reply is acted on. Rejected
        // replies are dropped with no dialog change here.
        if(!preHandleMessage(xmlMessage)){
            return;
        }

        switch (what) {
            case 1554:
                setAPParamSuccess();
                break;

            case 104:
                setSDLockedSuccess();
                break;

            case 102:
                setSDUnlockedSuccess();
                break;

            case 1537:
                dismissCustomDialog();
                break;

            case 2050:
                // The legacy platform reply is JSON with "enable" as "on"/"off". "type" may be
                // absent, which keeps -1 and hides the type row. User name and password are passed
                // as "" because this reply does not carry them.
                JSONObject json = JSON.parseObject(xmlMessage);
                boolean enabled = "on".equalsIgnoreCase(json.getString("enable"));
                int type = -1;
                if (json.containsKey("type")) {
                    type = json.getInteger("type");
                }
                getPlatformInfoSuccess(enabled,
                        json.getString("ip"),
                        json.getInteger("port"),
                        json.getString("id"),
                        type,
                        "",
                        ""
                );
                break;

            case 2049:
                setPlatformInfoSuccess();
                break;
        }
    }

    @Override
    public void disconnectShutdown() {
        super.disconnectShutdown();
        finish();
    }
}
