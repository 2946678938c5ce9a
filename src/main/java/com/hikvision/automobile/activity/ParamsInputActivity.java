/*
 * Lets the user edit one device or account setting in a single text field and sends the value when
 * the commit button is pressed. onCreate reads the PARAM_TYPE extra into mType, and every later
 * step switches on it. layoutResOf picks the layout, and setInputRules sets the hint, input type
 * and length cap; for ADAS, BSD and calibration types it also loads the allowed range from cached
 * capabilities into the min/max fields that onClick's checks read before sending. Device settings
 * go through the calverel API when isNewProtocol is true, otherwise through AmbaUtil, whose reply
 * arrives via receiverMessage and handleMessage. Every success path ends in setSettingSuccess,
 * which returns the type and the field text to the caller and finishes.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calverel.library.CalverelApi;
import com.calverel.library.api.AdasApi;
import com.calverel.library.api.SystemSettingApi;
import com.calverel.library.enums.IntelligentCapability.AdasType;
import com.calverel.library.enums.IntelligentCapability.BsdType;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.AdasParamInfoModel;
import com.calverel.library.model.AdasTypeInfoModel;
import com.calverel.library.model.BsdParamInfoModel;
import com.calverel.library.model.BsdTypeInfoModel;
import com.calverel.library.model.CalibrationModel;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetAdasCalibrationBO;
import com.calverel.library.model.bo.GetIntelligentADASCapabilitiesBO;
import com.calverel.library.model.bo.GetIntelligentBSDCapabilitiesBO;
import com.calverel.library.model.bo.SetSettingBO;
import com.calverel.library.model.dto.SetAdasCalibrationDTO;
import com.calverel.library.model.dto.SetAdasSettingDTO;
import com.calverel.library.model.dto.SetBsdSettingDTO;
import com.calverel.library.model.dto.SetSettingDTO;
import com.hikvision.at.idea.IdCard;
import com.hikvision.at.mc.contract.user.UserInfoMutation;
import com.hikvision.at.mc.contract.user.Users;
import com.hikvision.at.mc.idea.user.UserInfo;
import com.hikvision.at.user.idea.Session;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.WeakReferenceHandler;
import com.hikvision.util.accessor.Accessor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Single-field editor for one calverel or user setting, chosen by the PARAM_TYPE extra. The type
 * picks the layout, the hint and input limits, the check run on commit and the request sent. On
 * success it returns RESULT_OK with the type and the entered text, then finishes.
 */
public class ParamsInputActivity extends BaseActivity implements AmbaListener, WeakReferenceHandler.IHandler, View.OnClickListener {
    /**
     * Extra with the title-bar text passed to initTitleBar.
     */
    public static final String PARAM_TITLE = "param_title";
    /**
     * Extra naming the setting to edit; it must be present, because onCreate switches on it and a
     * switch on a null String throws NullPointerException.
     */
    public static final String PARAM_TYPE = "param_type";
    /*******The constant below , to show the hint of Content.begin.*********/
    //车牌号
    public static final String PARAM_CAR_PLATE_NUM = "car_plate_num";
    /**
     * 列车车次车组信息
     */
    public static final String PARAM_TRAIN_INFO = "train_info";
    /**
     * Overspeed prompt value; the commit accepts only whole numbers from 0 to 255 inclusive.
     */
    public static final String PARAM_OVERSPEED_ALARM = "overspeed_alarm";
    /**
     * Park-monitor threshold; sent as typed, limited by setInputRules to digits and at most 9 of
     * them.
     */
    public static final String PARAM_PARK_MONITOR_THRESHOLD = "park_monitor_threshold";
    /********Below is used for getting the objects transformed from activity.begin************/
    //获取调整后的参数值
    public static final String PARAM_PARAM = "param_param";
    /**
     * 参数校准
     */
    public static final String PARAM_ADAS_CALIBRATION_OBJ = "param_adas_calibration_obj";
    /**
     * bsd 基础
     **/
    public static final String PARAM_BSD_OBJ = "param_bsd_obj";
    /**
     * 报警阈值
     **/
    public static final String PARAM_ADAS_OBJ = "param_adas_obj";
    // The feature's voice switch and volume as the caller read them, sent back unchanged.
    public static final String PARAM_VOLUME_ENABLE = "param_volume_enable";
    /**
     * Read with a default of 0 when the caller leaves it out, and put on every ADAS and BSD
     * request together with the voice switch.
     */
    public static final String PARAM_VOLUME = "param_volume";
    /**
     * The four ADAS speed keys share one commit check, checkAdasSpeed, against the range
     * setAdasSpeedHint found for the matching AdasType.
     */
    public static final String PARAM_FCW_SPEED = "fcw_speed";
    /**
     * TTC of the forward-collision warning; its range lives in mTtcMin and mTtcMax, apart from the
     * speed range.
     */
    public static final String PARAM_FCW_TTC = "fcw_ttc";
    public static final String PARAM_PCW_SPEED = "pcw_speed";
    public static final String PARAM_LDW_SPEED = "ldw_speed";
    public static final String PARAM_HMW_SPEED = "hmw_speed";
    /**
     * The five BSD speed keys are matched to BsdType entries by setBsdSpeedHint and sent by
     * setBsdSpeed.
     */
    public static final String PARAM_RIGHT_LEVEL_2_SPEED = "right_level_2_speed";
    public static final String PARAM_LEFT_LEVEL_2_SPEED = "left_level_2_speed";
    public static final String PARAM_GLOBAL_SPEED = "global_speed";
    public static final String PARAM_RIGHT_SPEED = "right_speed";
    public static final String PARAM_LEFT_SPEED = "left_speed";
    /**
     * 参数校准
     **/
    public static final String PARAM_HEADER_DISTANCE = "header_distance";
    /**
     * Each calibration key replaces one of the five values in the full calibration set that
     * setAdasCalibration sends; the field shows the cm unit for all five.
     */
    public static final String PARAM_RIGHT_WHEEL_DISTANCE = "right_wheel_distance";
    public static final String PARAM_LEFT_WHEEL_DISTANCE = "left_wheel_distance";
    public static final String PARAM_VERTICAL_DISTANCE = "vertical_distance";
    public static final String PARAM_HEADER_LINE_PERCENT = "header_line_percent";


    /**
     * Extra holding the Parcelable UserInfo that the user-type commits copy with one field
     * changed; without it those commits do nothing.
     */
    public static final String PARAM_USER_INFO = "param_user_info";
    /**
     * User keys are saved through Users.connections() with the stored session, not through the
     * device APIs.
     */
    public static final String PARAM_USER_ID = "user_id";
    public static final String PARAM_USER_NAME = "user_name";
    public static final String PARAM_USER_NICKNAME = "user_nickname";
    public static final String PARAM_USER_ADDRESS = "user_address";
    public static final String PARAM_USER_EMAIL = "user_email";
    /**
     * Key under which the legacy AmbaUtil listener is registered in onResume and removed in
     * onPause.
     */
    private static final String TAG = "ParamsInputActivity";
    /*** The constant below , to show the hint of Content end.*****/
    private String mType;
    /**
     * Shows the allowed range; made visible only for range-checked types, and given text only when
     * a matching capability entry is found.
     */
    private TextView tvHint;
    /**
     * Unit label next to the field; set here only for the calibration types.
     */
    private TextView tvUnit;
    /**
     * Allowed speed range for the current ADAS or BSD speed type. Both start as 0..999 and are
     * narrowed from cached capabilities; the commit check compares against them, so setInputRules
     * must run before any click.
     */
    private int mSpeedMax;
    private int mSpeedMin;
    /**
     * Allowed TTC range, filled only for PARAM_FCW_TTC, with the same 0..999 starting values.
     */
    private int mTtcMax;
    private int mTtcMin;
    /**
     * Allowed range for the current calibration value, filled from the capability's calibration
     * block.
     */
    private int mCalibrationMax;
    private int mCalibrationMin;
    //User info.
    private UserInfo mUserInfo;

    /**
     * Carries messages posted by receiverMessage back to this activity's handleMessage through the
     * IHandler interface.
     */
    private WeakReferenceHandler<ParamsInputActivity> mHandler = new WeakReferenceHandler<>(this);
    private EditText etInput = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mType drives everything below; a missing extra makes layoutResOf throw.
        mType = getIntent().getStringExtra(PARAM_TYPE);
        // Both layouts must contain et_input, tv_hint, tv_unit and btn_commit, since they are
        // looked up and used directly below.
        setContentView(layoutResOf(mType));
        etInput = (EditText) findViewById(R.id.et_input);
        // Prefills the field with the current value; if the user commits without editing, this
        // same text is what setSettingSuccess returns.
        etInput.setText(getIntent().getStringExtra(PARAM_PARAM));
        tvHint = (TextView) findViewById(R.id.tv_hint);
        tvUnit = (TextView) findViewById(R.id.tv_unit);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        initTitleBar(getIntent().getStringExtra(PARAM_TITLE));
        // Only the user types use this; for other types it stays null.
        mUserInfo = (UserInfo) getIntent().getParcelableExtra(PARAM_USER_INFO);
        // Runs last because it uses etInput, tvHint and tvUnit found above and fills the range
        // fields that the commit checks rely on.
        setInputRules();
    }

    /**
     * Sets up the field for mType: a hint, a LengthFilter cap, digit-only input for numeric types,
     * and, for range-checked types, a call that loads the bounds and writes them into tvHint.
     * Numeric caps are 9 digits, so the largest entry, 999999999, still fits an int (max
     * 2147483647) and parsing typed input cannot overflow.
     */
    private void setInputRules() {
        switch (mType) {
            case PARAM_CAR_PLATE_NUM:
                etInput.setHint(getString(R.string.car_plate_num_hint));
                // 12 characters at most; setCarPlateNum also rejects an empty value.
                etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                break;
            case PARAM_TRAIN_INFO:
                etInput.setHint(getString(R.string.train_info_hint));
                // 15 is exactly the longest text the pattern in setTrainInfo accepts: 6 + 1 + 2 +
                // 1 + 2 + 1 + 2 = 15.
                etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                break;
            case PARAM_FCW_SPEED:
            case PARAM_PCW_SPEED:
            case PARAM_LDW_SPEED:
            case PARAM_HMW_SPEED:
                etInput.setHint(getString(R.string.input_number_hint));
                etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                setAdasSpeedHint();
                break;
            case PARAM_FCW_TTC:
                etInput.setHint(getString(R.string.input_number_hint));
                etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                setAdasTtcHint();
                break;
            case PARAM_RIGHT_LEVEL_2_SPEED:
            case PARAM_LEFT_LEVEL_2_SPEED:
            case PARAM_GLOBAL_SPEED:
            case PARAM_RIGHT_SPEED:
            case PARAM_LEFT_SPEED:
                etInput.setHint(getString(R.string.input_number_hint));
                etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                setBsdSpeedHint();
                break;
            case PARAM_HEADER_DISTANCE:
            case PARAM_RIGHT_WHEEL_DISTANCE:
            case PARAM_LEFT_WHEEL_DISTANCE:
            case PARAM_VERTICAL_DISTANCE:
            case PARAM_HEADER_LINE_PERCENT:
                etInput.setHint(getString(R.string.input_number_hint));
                etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                // Unit label only for the calibration types; other types keep whatever tvUnit
                // shows in the layout.
                tvUnit.setText(getString(R.string.cm_unit));
                setAdasCalibrationHint();
                break;
            case PARAM_USER_ID:
                etInput.setHint(getString(R.string.user_id));
                etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
                break;
            case PARAM_USER_NAME:
                etInput.setHint(getString(R.string.user_name_hint));
                etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                break;
            case PARAM_USER_NICKNAME:
                etInput.setHint(getString(R.string.user_nickname_hint));
                etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                break;
            case PARAM_USER_ADDRESS:
                etInput.setHint(R.string.user_address_hint);
                etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                break;
           case PARAM_USER_EMAIL:
                etInput.setHint(getString(R.string.user_email));
                etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                break;
            // These two system settings get no hint or range text; of the two, only
            // setOverSpeedAlarm checks a range at commit.
            case  PARAM_PARK_MONITOR_THRESHOLD:
                etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                break;
            case  PARAM_OVERSPEED_ALARM:
                etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                break;
            // Unknown types keep the layout's defaults for hint, input type and length.
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With the legacy protocol, replies come through the AmbaUtil listener, so it is
        // registered while the screen is in front; the new protocol answers through per-request
        // callbacks instead.
        if (!CalverelApi.getInstance().isNewProtocol()) {
            addSubscribeList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!CalverelApi.getInstance().isNewProtocol()) {
            // Removed under the same TAG it was registered with, so no legacy reply reaches this
            // screen while it is paused.
            AmbaUtil.getInstance().removeAmbaListener(TAG);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Subscribes under TAG to message type 2, the same what value that handleMessage treats as a
     * finished set request.
     */
    private void addSubscribeList() {
        List<Integer> subscribeType = new ArrayList<>();
        subscribeType.add(2);
        AmbaUtil.getInstance().registerAmbaListener(TAG, subscribeType, this);
    }

    /**
     * Static, so onCreate can call it before any view exists; only the address type gets the
     * multi-line layout.
     */
    private static int layoutResOf(String type) {
        switch (type) {
            case PARAM_USER_ADDRESS:
                return R.layout.activity_params_multiline_input;
            default:
                return R.layout.activity_params_input;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the commit button is wired here; the commit is dispatched on mType to the check or
        // send step for that type.
        switch (v.getId()) {
            case R.id.btn_commit:
                switch (mType) {
                    case PARAM_CAR_PLATE_NUM:
                        setCarPlateNum();
                        break;
                    case PARAM_TRAIN_INFO:
                        setTrainInfo();
                        break;
                    case PARAM_FCW_SPEED:
                    case PARAM_PCW_SPEED:
                    case PARAM_LDW_SPEED:
                    case PARAM_HMW_SPEED:
                        checkAdasSpeed();
                        break;
                    case PARAM_FCW_TTC:
                        checkAdasTtc();
                        break;
                    case PARAM_RIGHT_LEVEL_2_SPEED:
                    case PARAM_LEFT_LEVEL_2_SPEED:
                    case PARAM_GLOBAL_SPEED:
                    case PARAM_RIGHT_SPEED:
                    case PARAM_LEFT_SPEED:
                        checkBsdSpeed();
                        break;
                    case PARAM_HEADER_DISTANCE:
                    case PARAM_RIGHT_WHEEL_DISTANCE:
                    case PARAM_LEFT_WHEEL_DISTANCE:
                    case PARAM_VERTICAL_DISTANCE:
                    case PARAM_HEADER_LINE_PERCENT:
                        checkAdasCalibration();
                        break;
                    case PARAM_USER_ID:
                        // Builds a copy of the caller's UserInfo with only the ID card replaced,
                        // so the other fields are sent back as received; nothing happens when no
                        // UserInfo was passed.
                        if (mUserInfo != null)
                            setUserInfo(UserInfo.builder(mUserInfo).idCard(IdCard.of(etInput.getText().toString())).build());
                        break;
                    case PARAM_USER_NAME:
                        // Same copy-and-replace as above, for the name.
                        if (mUserInfo != null)
                            setUserInfo(UserInfo.builder(mUserInfo).name(etInput.getText().toString()).build());
                        break;
                    case PARAM_USER_NICKNAME:
                        // Same copy-and-replace as above, for the nickname.
                        if (mUserInfo != null)
                            setUserInfo(UserInfo.builder(mUserInfo).nickname(etInput.getText().toString()).build());
                        break;
                    // Threshold and overspeed use the same system-setting path as plate and train
                    // info, with or without the new protocol.
                    case PARAM_PARK_MONITOR_THRESHOLD:
                        setParkMonitorThreshold();
                        break;
                    case PARAM_OVERSPEED_ALARM:
                        setOverSpeedAlarm();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rejects an empty plate with a warning, shows the progress dialog, then sends over the new or
     * legacy path. Both paths end in setSettingSuccess, the legacy one via handleMessage.
     */
    private void setCarPlateNum() {
        String value = etInput.getText().toString();
        if (TextUtils.isEmpty(value )) {
            showToastWarning(ParamsInputActivity.this, getString(R.string.car_plate_num_error));
            return;
        }
        showCustomProgressDialog(getString(R.string.set_param_loading));
        if (CalverelApi.getInstance().isNewProtocol()) {
            setSettingCarPlateNum(value);
        } else {
            // Legacy request with message type 2, tagged with the setting key; the reply returns
            // through receiverMessage.
            AmbaUtil.getInstance().sendRequest(2, value, PARAM_CAR_PLATE_NUM);
        }
    }

    /**
     * Sends the plate as the plateNumber system setting. Both callbacks close the progress dialog,
     * and only success finishes the screen, so after a failure the user can edit and retry.
     */
    private void setSettingCarPlateNum( String value) {
        SetSettingDTO setSettingDTO = new SetSettingDTO();
        setSettingDTO.setType("plateNumber");
        setSettingDTO.setParam(value);
        SystemSettingApi.setSetting(setSettingDTO, new CalverelResponseListener<SetSettingBO>() {
            @Override
            public void onCalverelResponseSuccess(SetSettingBO result) {
                dismissCustomDialog();
                setSettingSuccess();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO errorBO) {
                dismissCustomDialog();
                showToastFailure(ParamsInputActivity.this, errorBO.getErrorMsg());
            }
        });
    }

    /**
     * Validates the text, then sends it the same way setCarPlateNum does, under the trainInfo
     * type.
     */
    private void setTrainInfo() {
        String value = etInput.getText().toString();
        // The pattern is 1 to 6 letters or digits, a slash, then three groups of 1 to 2 joined by
        // dashes: G1234/01-02-03 passes, while G1234-01 is refused.
        boolean isVaildVaule = Pattern.matches("[a-zA-Z0-9]{1,6}/[a-zA-Z0-9]{1,2}-[a-zA-Z0-9]{1,2}-[a-zA-Z0-9]{1,2}", value);
        // Empty input skips the pattern and is sent as an empty string.
        if (!TextUtils.isEmpty(value) && !isVaildVaule) {
            showToastWarning(ParamsInputActivity.this, getString(R.string.train_info_num_error));
            return;
        }
        showCustomProgressDialog(getString(R.string.set_param_loading));
        if (CalverelApi.getInstance().isNewProtocol()) {
            setSettingTrainInfo(value);
        } else {
            AmbaUtil.getInstance().sendRequest(2, value, PARAM_TRAIN_INFO);
        }
    }

    /**
     * Same request shape and callbacks as setSettingCarPlateNum, under the trainInfo setting type.
     */
    private void setSettingTrainInfo(String value) {
        SetSettingDTO setSettingDTO = new SetSettingDTO();
        setSettingDTO.setType("trainInfo");
        setSettingDTO.setParam(value);
        SystemSettingApi.setSetting(setSettingDTO, new CalverelResponseListener<SetSettingBO>() {
            @Override
            public void onCalverelResponseSuccess(SetSettingBO result) {
                dismissCustomDialog();
                setSettingSuccess();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO errorBO) {
                dismissCustomDialog();
                showToastFailure(ParamsInputActivity.this, errorBO.getErrorMsg());
            }
        });
    }

    /**
     * 设置超速提示值
     */
    private void setOverSpeedAlarm() {
        String value = etInput.getText().toString();
        int speed;
        try {
            speed = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // Empty or non-numeric input is treated as out of range
            speed = -1;
        }
        // Example: 120 is sent, while 300, or an empty field parsed as -1, gets a failure toast
        // and no request.
        if (speed < 0 || speed > 255) {
            showToastFailure(ParamsInputActivity.this, getString(R.string.setting_failure));
        } else {
            if (CalverelApi.getInstance().isNewProtocol()) {
                setSettingOverspeedAlarm(value);
            } else {
                AmbaUtil.getInstance().sendRequest(2, value, PARAM_OVERSPEED_ALARM);
            }
        }
    }

    /**
     * No progress dialog is opened on the overspeed path, which is why these callbacks close none;
     * success finishes with the field text, and failure keeps the screen open.
     */
    private void setSettingOverspeedAlarm(String value) {
        SetSettingDTO setSettingDTO = new SetSettingDTO();
        setSettingDTO.setType("speedingPrompt");
        setSettingDTO.setParam(value);
        SystemSettingApi.setSetting(setSettingDTO, new CalverelResponseListener<SetSettingBO>() {
            @Override
            public void onCalverelResponseSuccess(SetSettingBO result) {
                setSettingSuccess();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO errorBO) {
                showToastFailure(ParamsInputActivity.this, errorBO.getErrorMsg());
            }
        });
    }

    /**
     * 设置停车监控灵敏度
     */
    private void setParkMonitorThreshold() {
        // Sends the text without a range check; setInputRules already limits it to at most 9
        // digits, and an empty field is sent as an empty string.
        String value = etInput.getText().toString();
        if (CalverelApi.getInstance().isNewProtocol()) {
            setSettingParkMonitorThreshold(value);
        } else {
            AmbaUtil.getInstance().sendRequest(2, value, PARAM_PARK_MONITOR_THRESHOLD);
        }
    }

    /**
     * Same callback pattern as setSettingOverspeedAlarm: no dialog to close, finish on success,
     * toast on failure.
     */
    private void setSettingParkMonitorThreshold(String value) {
        SetSettingDTO setSettingDTO = new SetSettingDTO();
        setSettingDTO.setType("partMontorThreshold");
        setSettingDTO.setParam(value);
        SystemSettingApi.setSetting(setSettingDTO, new CalverelResponseListener<SetSettingBO>() {
            @Override
            public void onCalverelResponseSuccess(SetSettingBO result) {
                setSettingSuccess();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO errorBO) {
                showToastFailure(ParamsInputActivity.this, errorBO.getErrorMsg());

            }
        });
    }

    /**
     * adas配置阈值
     * FCW:前向碰撞预警：速度
     *
     * PCW:行人碰撞预警：速度
     *
     * LDW:车道偏离预警：速度
     *
     * HMW:车距过近报警：速度
     *
     */
    private void setAdasSpeedHint() {
        // Starts from a wide 0..999 range and narrows it to the cached capability for the type. If
        // the cache, its type list or a matching entry is missing, the defaults stay and the
        // visible hint keeps the layout's text.
        tvHint.setVisibility(View.VISIBLE);
        mSpeedMax = 999;
        mSpeedMin = 0;
        //从本地缓存的设备能力集中读取阈值范围
        GetIntelligentADASCapabilitiesBO result = (GetIntelligentADASCapabilitiesBO) PreferencesUtils.getObjFromSp(ParamsInputActivity.this, FirmwareUtil.getInstance(this).getFirmInfo(), "adas_capabilities");
        if (result == null) {
            HikLog.errorLog(TAG, "GetIntelligentADASCapabilitiesBO == null");
            return;
        }
        final AdasTypeInfoModel[] adasTypeInfoModels = result.getAdasTypeInfos();
        if (adasTypeInfoModels == null) {
            HikLog.errorLog(TAG, "AdasTypeInfoModel == null");
            return;
        }
        // Each case scans for the first entry of its AdasType and stops there; all four reuse the
        // fcw_speed_threshold_hint text. For example, a cached FCW speed range of 10..120 makes
        // checkAdasSpeed accept 10 through 120.
        switch (mType) {
            case PARAM_HMW_SPEED:
                for (int i = 0; i < adasTypeInfoModels.length; i++) {
                    if (AdasType.HMW == adasTypeInfoModels[i].getType()) {
                        mSpeedMax = adasTypeInfoModels[i].getSpeed().getMax();
                        mSpeedMin = adasTypeInfoModels[i].getSpeed().getMin();
                        tvHint.setText(getString(R.string.fcw_speed_threshold_hint, mSpeedMin, mSpeedMax));
                        break;
                    }
                }
                break;
            case PARAM_PCW_SPEED:
                for (int i = 0; i < adasTypeInfoModels.length; i++) {
                    if (AdasType.PCW == adasTypeInfoModels[i].getType()) {
                        mSpeedMax = adasTypeInfoModels[i].getSpeed().getMax();
                        mSpeedMin = adasTypeInfoModels[i].getSpeed().getMin();
                        tvHint.setText(getString(R.string.fcw_speed_threshold_hint, mSpeedMin, mSpeedMax));
                        break;
                    }
                }
                break;
            case PARAM_LDW_SPEED:
                for (int i = 0; i < adasTypeInfoModels.length; i++) {
                    if (AdasType.LDW == adasTypeInfoModels[i].getType()) {
                        mSpeedMax = adasTypeInfoModels[i].getSpeed().getMax();
                        mSpeedMin = adasTypeInfoModels[i].getSpeed().getMin();
                        tvHint.setText(getString(R.string.fcw_speed_threshold_hint, mSpeedMin, mSpeedMax));
                        break;
                    }
                }
                break;
            case PARAM_FCW_SPEED:
                for (int i = 0; i < adasTypeInfoModels.length; i++) {
                    if (AdasType.FCW == adasTypeInfoModels[i].getType()) {
                        mSpeedMax = adasTypeInfoModels[i].getSpeed().getMax();
                        mSpeedMin = adasTypeInfoModels[i].getSpeed().getMin();
                        tvHint.setText(getString(R.string.fcw_speed_threshold_hint, mSpeedMin, mSpeedMax));
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Empty input gets a warning; otherwise the number must lie within mSpeedMin..mSpeedMax, the
     * range setAdasSpeedHint left behind.
     */
    private void checkAdasSpeed() {
        String value = etInput.getText().toString();
        if (TextUtils.isEmpty(value)) {
            showToastWarning(ParamsInputActivity.this, getString(R.string.input_number_hint));
        } else {
            // If parsing fails, the value stays 0, so it passes whenever 0 is inside the range.
            int speed = 0;
            try {
                speed = Integer.parseInt(value);
            } catch (Exception e) {
            }
            // With the default 0..999 range, 1000 fails here. An in-range value is sent only if
            // the caller passed an ADAS model.
            if (speed < mSpeedMin || speed > mSpeedMax)
                showToastFailure(ParamsInputActivity.this, getString(R.string.setting_failure));
            else if (getIntent().hasExtra(PARAM_ADAS_OBJ))
                setAdasSpeed(speed);
            else
                // Opened without an ADAS model (the DBA sub-setting): the caller takes the typed
                // speed back and sends it with its own commit.
                setSettingSuccess();

        }
    }

    /**
     * Takes the caller's ADAS model from the Intent, sets only its speed, and sends it as the sole
     * entry of an enabled setting with the caller's volume values. Success shows a toast, then
     * finishes with the typed text.
     */
    private void setAdasSpeed(int speed) {
        AdasParamInfoModel adasParamInfoModel = (AdasParamInfoModel) getIntent().getSerializableExtra(PARAM_ADAS_OBJ);
        SetAdasSettingDTO setAdasSettingDTO = new SetAdasSettingDTO();
        // Channel 1 and enable true are fixed on every ADAS and BSD request built in this class.
        setAdasSettingDTO.setChanNo(1);
        setAdasSettingDTO.setEnable(true);
        setAdasSettingDTO.setVolumeEnable(getIntent().getBooleanExtra(PARAM_VOLUME_ENABLE, false));
        setAdasSettingDTO.setVolume(getIntent().getIntExtra(PARAM_VOLUME, 0));
        adasParamInfoModel.setSpeed(speed);
        AdasParamInfoModel[] adasParamInfoModels = new AdasParamInfoModel[]{adasParamInfoModel};
        setAdasSettingDTO.setParamInfos(adasParamInfoModels);
        AdasApi.setAdasSetting(setAdasSettingDTO, new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO baseBO) {
                dismissCustomDialog();
                showToastSuccess(ParamsInputActivity.this, getString(R.string.setting_success));
                setSettingSuccess();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO errorBO) {
                dismissCustomDialog();
                showToastFailure(ParamsInputActivity.this, errorBO.getErrorMsg());
            }
        });
    }

    /**
     * FCW_TTC:前向碰撞预警：安全时间
     */
    private void setAdasTtcHint() {
        // Same fallback and cache read as setAdasSpeedHint, but fills the TTC range from the FCW
        // entry's ttc bounds; only PARAM_FCW_TTC reaches the case below.
        tvHint.setVisibility(View.VISIBLE);
        mTtcMax = 999;
        mTtcMin = 0;
        //从本地缓存的设备能力集中读取阈值范围
        GetIntelligentADASCapabilitiesBO result = (GetIntelligentADASCapabilitiesBO) PreferencesUtils.getObjFromSp(ParamsInputActivity.this, FirmwareUtil.getInstance(this).getFirmInfo(), "adas_capabilities");
        if (result == null) {
            HikLog.errorLog(TAG, "GetIntelligentADASCapabilitiesBO == null");
            return;
        }
        final AdasTypeInfoModel[] adasTypeInfoModels = result.getAdasTypeInfos();
        if (adasTypeInfoModels == null) {
            HikLog.errorLog(TAG, "AdasTypeInfoModel == null");
            return;
        }
        switch (mType) {
            case PARAM_FCW_TTC:
                for (int i = 0; i < adasTypeInfoModels.length; i++) {
                    if (AdasType.FCW == adasTypeInfoModels[i].getType()) {
                        mTtcMax = adasTypeInfoModels[i].getTtc().getMax();
                        mTtcMin = adasTypeInfoModels[i].getTtc().getMin();
                        tvHint.setText(getString(R.string.fcw_ttc_time_hint, mTtcMin, mTtcMax));
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same empty and range checks as checkAdasSpeed, against mTtcMin..mTtcMax. An in-range value
     * is always sent, which relies on the caller having passed PARAM_ADAS_OBJ.
     */
    private void checkAdasTtc() {
        String value = etInput.getText().toString();
        if (TextUtils.isEmpty(value)) {
            showToastWarning(ParamsInputActivity.this, getString(R.string.input_number_hint));
        } else {
            int speed = 0;
            try {
                speed = Integer.parseInt(value);
            } catch (Exception e) {
            }
            if (speed < mTtcMin || speed > mTtcMax)
                showToastFailure(ParamsInputActivity.this, getString(R.string.setting_failure));
            else
                setAdasTtc(speed);

        }
    }

    /**
     * Mirrors setAdasSpeed, but writes the TTC into the model instead of the speed.
     */
    private void setAdasTtc(int ttc) {
        AdasParamInfoModel adasParamInfoModel = (AdasParamInfoModel) getIntent().getSerializableExtra(PARAM_ADAS_OBJ);
        SetAdasSettingDTO setAdasSettingDTO = new SetAdasSettingDTO();
        setAdasSettingDTO.setChanNo(1);
        setAdasSettingDTO.setEnable(true);
        setAdasSettingDTO.setVolumeEnable(getIntent().getBooleanExtra(PARAM_VOLUME_ENABLE, false));
        setAdasSettingDTO.setVolume(getIntent().getIntExtra(PARAM_VOLUME, 0));
        adasParamInfoModel.setTtc(ttc);
        AdasParamInfoModel[] adasParamInfoModels = new AdasParamInfoModel[]{adasParamInfoModel};
        setAdasSettingDTO.setParamInfos(adasParamInfoModels);
        AdasApi.setAdasSetting(setAdasSettingDTO, new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO baseBO) {
                dismissCustomDialog();
                showToastSuccess(ParamsInputActivity.this, getString(R.string.setting_success));
                setSettingSuccess();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO errorBO) {
                dismissCustomDialog();
                showToastFailure(ParamsInputActivity.this, errorBO.getErrorMsg());
            }
        });
    }

    /**
     * 参数校准,阈值范围
     */
    private void setAdasCalibrationHint() {
        // Calibration bounds come from the capability's calibration block, one field per key,
        // rather than from the per-type list; the same 0..999 fallback applies when the block is
        // missing.
        tvHint.setVisibility(View.VISIBLE);
        mCalibrationMax = 999;
        mCalibrationMin = 0;
        //从本地缓存的设备能力集中读取阈值范围
        GetIntelligentADASCapabilitiesBO result = (GetIntelligentADASCapabilitiesBO) PreferencesUtils.getObjFromSp(ParamsInputActivity.this, FirmwareUtil.getInstance(this).getFirmInfo(), "adas_capabilities");
        if (result == null) {
            HikLog.errorLog(TAG, "GetIntelligentADASCapabilitiesBO == null");
            return;
        }
        CalibrationModel calibrationModel = result.getCalibration();
        if (calibrationModel == null) {
            HikLog.errorLog(TAG, "CalibrationModel == null");
            return;
        }

        // Each type uses its own hint string, filled with its min and max.
        switch (mType) {
            case PARAM_HEADER_DISTANCE:
                mCalibrationMax = calibrationModel.getHeaderDistance().getMax();
                mCalibrationMin = calibrationModel.getHeaderDistance().getMin();
                tvHint.setText(getString(R.string.header_distance_hint, mCalibrationMin, mCalibrationMax));
                break;
            case PARAM_RIGHT_WHEEL_DISTANCE:
                mCalibrationMax = calibrationModel.getRightDistance().getMax();
                mCalibrationMin = calibrationModel.getRightDistance().getMin();
                tvHint.setText(getString(R.string.right_wheel_distance_hint, mCalibrationMin, mCalibrationMax));
                break;
            case PARAM_LEFT_WHEEL_DISTANCE:
                mCalibrationMax = calibrationModel.getLeftDistance().getMax();
                mCalibrationMin = calibrationModel.getLeftDistance().getMin();
                tvHint.setText(getString(R.string.left_wheel_distance_hint, mCalibrationMin, mCalibrationMax));
                break;
            case PARAM_VERTICAL_DISTANCE:
                mCalibrationMax = calibrationModel.getVerticalDistance().getMax();
                mCalibrationMin = calibrationModel.getVerticalDistance().getMin();
                tvHint.setText(getString(R.string.vertical_distance_hint, mCalibrationMin, mCalibrationMax));
                break;
            case PARAM_HEADER_LINE_PERCENT:
                mCalibrationMax = calibrationModel.getHeaderLinePercent().getMax();
                mCalibrationMin = calibrationModel.getHeaderLinePercent().getMin();
                tvHint.setText(getString(R.string.header_line_percent_hint, mCalibrationMin, mCalibrationMax));
                break;
            default:
                break;
        }
    }

    /**
     * Same empty and range checks, against mCalibrationMin..mCalibrationMax; an in-range value is
     * always sent.
     */
    private void checkAdasCalibration() {
        String value = etInput.getText().toString();
        if (TextUtils.isEmpty(value)) {
            showToastWarning(ParamsInputActivity.this, getString(R.string.input_number_hint));
        } else {
            int speed = 0;
            try {
                speed = Integer.parseInt(value);
            } catch (Exception e) {
            }
            if (speed < mCalibrationMin || speed > mCalibrationMax)
                showToastFailure(ParamsInputActivity.this, getString(R.string.setting_failure));
            else
                setAdasCalibration(speed);

        }
    }

    /**
     * Starts from the caller's full current calibration and replaces only the edited value, so the
     * request always carries all five. For example, editing header distance to 150 sends 150 with
     * the other four as received.
     */
    private void setAdasCalibration(int value) {
        SetAdasCalibrationDTO setAdasCalibrationDTO = new SetAdasCalibrationDTO();
        // Requires the PARAM_ADAS_CALIBRATION_OBJ extra; all five of its values are copied before
        // the edited one is replaced.
        GetAdasCalibrationBO getAdasCalibrationBO = (GetAdasCalibrationBO) getIntent().getSerializableExtra(PARAM_ADAS_CALIBRATION_OBJ);
        setAdasCalibrationDTO.setVerticalDistance(getAdasCalibrationBO.getVerticalDistance());
        setAdasCalibrationDTO.setHeaderDistance(getAdasCalibrationBO.getHeaderDistance());
        setAdasCalibrationDTO.setHeaderLinePercent(getAdasCalibrationBO.getHeaderLinePercent());
        setAdasCalibrationDTO.setLeftWheelDistance(getAdasCalibrationBO.getLeftWheelDistance());
        setAdasCalibrationDTO.setRightWheelDistance(getAdasCalibrationBO.getRightWheelDistance());
        switch (mType) {
            case PARAM_HEADER_DISTANCE:
                setAdasCalibrationDTO.setHeaderDistance(value);
                break;
            case PARAM_RIGHT_WHEEL_DISTANCE:
                setAdasCalibrationDTO.setRightWheelDistance(value);
                break;
            case PARAM_LEFT_WHEEL_DISTANCE:
                setAdasCalibrationDTO.setLeftWheelDistance(value);
                break;
            case PARAM_VERTICAL_DISTANCE:
                setAdasCalibrationDTO.setVerticalDistance(value);
                break;
            case PARAM_HEADER_LINE_PERCENT:
                setAdasCalibrationDTO.setHeaderLinePercent(value);
                break;
            default:
                break;
        }
        // No dialog here; success finishes with the field text, while failure shows the error and
        // keeps the screen open.
        AdasApi.setAdasCalibration(setAdasCalibrationDTO, new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO baseBO) {
                setSettingSuccess();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO errorBO) {
                showToastFailure(ParamsInputActivity.this, errorBO.getErrorMsg());
            }
        });
    }

    /**
     * 盲区提示值
     * BsdType.LEFT 左盲区
     * BsdType.RIGHT 右盲区
     * BsdType.LEFT_LEVEL_2 左侧二级
     * BsdType.RIGHT_LEVEL_2 右侧二级
     * BsdType.GLOBAL 全局
     */
    private void setBsdSpeedHint() {
        // BSD version of setAdasSpeedHint: same 0..999 fallback and first-match scan, reading the
        // bsd_capabilities cache into the speed fields shared with ADAS. Only one of the two hint
        // methods runs for a given type, so neither overwrites the other.
        tvHint.setVisibility(View.VISIBLE);
        mSpeedMax = 999;
        mSpeedMin = 0;
        //从本地缓存的设备能力集中读取阈值范围
        GetIntelligentBSDCapabilitiesBO result = (GetIntelligentBSDCapabilitiesBO) PreferencesUtils.getObjFromSp(ParamsInputActivity.this, FirmwareUtil.getInstance(this).getFirmInfo(), "bsd_capabilities");
        if (result == null) {
            HikLog.errorLog(TAG, "GetIntelligentBSDCapabilitiesB= null");
            return;
        }
        final BsdTypeInfoModel[] bsdTypeInfoModels = result.getBsdTypeInfos();
        if (bsdTypeInfoModels == null) {
            HikLog.errorLog(TAG, "BsdTypeInfoModel == null");
            return;
        }
        switch (mType) {
            case PARAM_RIGHT_LEVEL_2_SPEED:
                for (int i = 0; i < bsdTypeInfoModels.length; i++) {
                    if (BsdType.RIGHT_LEVEL_2 == bsdTypeInfoModels[i].getType()) {
                        mSpeedMax = bsdTypeInfoModels[i].getSpeed().getMax();
                        mSpeedMin = bsdTypeInfoModels[i].getSpeed().getMin();
                        tvHint.setText(getString(R.string.fcw_speed_threshold_hint, mSpeedMin, mSpeedMax));
                        break;
                    }
                }
                break;
            case PARAM_LEFT_LEVEL_2_SPEED:
                for (int i = 0; i < bsdTypeInfoModels.length; i++) {
                    if (BsdType.LEFT_LEVEL_2 == bsdTypeInfoModels[i].getType()) {
                        mSpeedMax = bsdTypeInfoModels[i].getSpeed().getMax();
                        mSpeedMin = bsdTypeInfoModels[i].getSpeed().getMin();
                        tvHint.setText(getString(R.string.fcw_speed_threshold_hint, mSpeedMin, mSpeedMax));
                        break;
                    }
                }
                break;
            case PARAM_GLOBAL_SPEED:
                for (int i = 0; i < bsdTypeInfoModels.length; i++) {
                    if (BsdType.GLOBAL == bsdTypeInfoModels[i].getType()) {
                        mSpeedMax = bsdTypeInfoModels[i].getSpeed().getMax();
                        mSpeedMin = bsdTypeInfoModels[i].getSpeed().getMin();
                        tvHint.setText(getString(R.string.fcw_speed_threshold_hint, mSpeedMin, mSpeedMax));
                        break;
                    }
                }
                break;
            case PARAM_RIGHT_SPEED:
                for (int i = 0; i < bsdTypeInfoModels.length; i++) {
                    if (BsdType.RIGHT == bsdTypeInfoModels[i].getType()) {
                        mSpeedMax = bsdTypeInfoModels[i].getSpeed().getMax();
                        mSpeedMin = bsdTypeInfoModels[i].getSpeed().getMin();
                        tvHint.setText(getString(R.string.fcw_speed_threshold_hint, mSpeedMin, mSpeedMax));
                        break;
                    }
                }
                break;
            case PARAM_LEFT_SPEED:
                for (int i = 0; i < bsdTypeInfoModels.length; i++) {
                    if (BsdType.LEFT == bsdTypeInfoModels[i].getType()) {
                        mSpeedMax = bsdTypeInfoModels[i].getSpeed().getMax();
                        mSpeedMin = bsdTypeInfoModels[i].getSpeed().getMin();
                        tvHint.setText(getString(R.string.fcw_speed_threshold_hint, mSpeedMin, mSpeedMax));
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same checks as checkAdasSpeed against the BSD-filled speed range; an in-range value is
     * always sent as a BSD setting.
     */
    private void checkBsdSpeed() {
        String value = etInput.getText().toString();
        if (TextUtils.isEmpty(value)) {
            showToastWarning(ParamsInputActivity.this, getString(R.string.input_number_hint));
        } else {
            int speed = 0;
            try {
                speed = Integer.parseInt(value);
            } catch (Exception e) {
            }
            if (speed < mSpeedMin || speed > mSpeedMax)
                showToastFailure(ParamsInputActivity.this, getString(R.string.setting_failure));
            else
                setBsdSpeed(speed);
        }
    }

    /**
     * Mirrors setAdasSpeed with the caller's BSD model from PARAM_BSD_OBJ, sent through
     * setBsdSetting.
     */
    private void setBsdSpeed(int speed) {
        BsdParamInfoModel bsdParamInfoModel = (BsdParamInfoModel) getIntent().getSerializableExtra(PARAM_BSD_OBJ);
        SetBsdSettingDTO setBsdSettingDTO = new SetBsdSettingDTO();
        setBsdSettingDTO.setChanNo(1);
        setBsdSettingDTO.setEnable(true);
        setBsdSettingDTO.setVolumeEnable(getIntent().getBooleanExtra(PARAM_VOLUME_ENABLE, false));
        setBsdSettingDTO.setVolume(getIntent().getIntExtra(PARAM_VOLUME, 0));
        bsdParamInfoModel.setSpeed(speed);
        BsdParamInfoModel[] bsdParamInfoModels = new BsdParamInfoModel[]{bsdParamInfoModel};
        setBsdSettingDTO.setParamInfos(bsdParamInfoModels);
        AdasApi.setBsdSetting(setBsdSettingDTO, new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO baseBO) {
                dismissCustomDialog();
                showToastSuccess(ParamsInputActivity.this, getString(R.string.setting_success));
                setSettingSuccess();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO errorBO) {
                dismissCustomDialog();
                showToastFailure(ParamsInputActivity.this, errorBO.getErrorMsg());
            }
        });
    }

    /**
     * Common finish for every successful path. It returns RESULT_OK with the type and the field's
     * raw text, so the caller gets, for example, 080 as typed rather than the parsed 80.
     */
    private void setSettingSuccess() {
        Intent intent = new Intent();
        intent.putExtra(PARAM_TYPE, mType);
        intent.putExtra(PARAM_PARAM, etInput.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * AmbaListener callback for the subscribed types; it wraps what and text in a Message and
     * posts it to mHandler rather than acting directly.
     */
    @Override
    public void receiverMessage(int what, String message) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        final int what = msg.what;
        // A null payload becomes an empty string before the check. Type 2 finishes with success
        // only when preHandleMessage accepts the message.
        String message = (msg.obj == null) ? "" : msg.obj.toString();
        if (preHandleMessage(message)) {
            switch (what) {
                case 2:
                    setSettingSuccess();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * On disconnect the base handling runs first, then this screen closes without setting a
     * result, so the caller sees no RESULT_OK.
     */
    @Override
    public void disconnectShutdown() {
        super.disconnectShutdown();

        finish();
    }


    /**
     * Sends the changed UserInfo with the session id read from preferences. Success finishes via
     * setSettingSuccess; failure shows the HTTP error text and leaves the screen open for another
     * try.
     */
    private void setUserInfo(final UserInfo userInfo) {

        Session session = PreferencesUtils.readSession(this);

        Users.connections().toModifyUserInfo().sessionId(session.getId()).userInfo(userInfo).asAccessor()

                .access(new Accessor.Callback<UserInfoMutation.Result>() {

                    @Override

                    public void onResult(UserInfoMutation.Result result) {

                        setSettingSuccess();



                    }



                    @Override

                    public void onException(Exception e) {

                        showToastFailure(ParamsInputActivity.this, ErrorCodesUtil.getHttpErrorMsg(e));

                    }

                });



    }
}
