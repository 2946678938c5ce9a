/*
 * Shows and edits the device's parking-surveillance settings for channel 1. Capabilities cached in
 * preferences, keyed by firmware info, decide which rows are revealed once the device's current
 * settings arrive. The two toggles write their new state to the device straight away and flip back
 * if the write fails. The voltage row (behind a password dialog) and the mode row open
 * ParamsListActivity with option arrays built from the capability lists. The chosen value comes
 * back through onActivityResult and replaces the row text. mOptionList and mOptionListCN are
 * shared scratch lists, rebuilt on every launch.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calverel.library.api.SystemSettingApi;
import com.calverel.library.enums.IntelligentCapability.ParkingSurveillanceVoltageType;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetAllCurrentSettingsBO;
import com.calverel.library.model.bo.GetIntelligentSensorCapabilitiesBO;
import com.calverel.library.model.bo.SetSettingBO;
import com.calverel.library.model.dto.BaseChannelDTO;
import com.calverel.library.model.dto.SetSettingDTO;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.fragment.InputPasswordDialogFragment;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.TranslateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 停车监测设置
 */
public class ParkingSurveillanceSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Compared with the dialog input in showInputPasswordDialog; only an exact, case-sensitive
     * match opens the voltage option list.
     */
    private static final String VOLTAGE_PASS = "HXJ8888"; // 停车监控电压密码

    /**
     * Both option-list launches share this code, so onActivityResult tells them apart by the
     * returned "param_type" extra.
     */
    private static final int REQUEST_CODE_SET_SINGLE_PARAM = 1;

    private ToggleButton tbParkMonitor; // 停车监测

    private RelativeLayout rlParkMonitorThreshold; // 停车监测移动触发阈值
    private TextView tvParkMonitorThreshold;

    private RelativeLayout rlParkingSurveillanceVoltage; // 停车监控电压
    private TextView tvParkingSurveillanceVoltage;

    private RelativeLayout rlParkingSurveillanceMode; // 停车监控模式
    private TextView tvParkingSurveillanceMode;

    private ToggleButton tbParkSurveillanceCollisionAlert; // 停车监测碰撞预警

    /**
     * Read once in getAllCurrentSettings and stays null when nothing is cached; in that case
     * setAllCurrentSettings reveals and fills no row.
     */
    private GetIntelligentSensorCapabilitiesBO mIntelligentSensorCapabilities;

    /**
     * Raw option values sent as "param_options_request"; entry i of mOptionListCN is the display
     * text for entry i here, so both lists must be rebuilt together to keep indexes aligned.
     */
    private List<String> mOptionList = new ArrayList<>();
    private List<String> mOptionListCN = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_monitor_setting);
        initTitleBar(getString(R.string.park_monitor));

        tbParkMonitor = (ToggleButton) findViewById(R.id.tb_park_monitor);
        tbParkMonitor.setOnClickListener(this);
        rlParkMonitorThreshold = (RelativeLayout) findViewById(R.id.rl_park_monitor_threshold);
        tvParkMonitorThreshold = (TextView) findViewById(R.id.tv_park_monitor_threshold);
        rlParkingSurveillanceVoltage = (RelativeLayout) findViewById(R.id.rl_parking_surveillance_voltage);
        tvParkingSurveillanceVoltage = (TextView) findViewById(R.id.tv_parking_surveillance_voltage);
        rlParkingSurveillanceVoltage.setOnClickListener(this);
        rlParkingSurveillanceMode = (RelativeLayout) findViewById(R.id.rl_parking_surveillance_mode);
        tvParkingSurveillanceMode = (TextView) findViewById(R.id.tv_parking_surveillance_mode);
        rlParkingSurveillanceMode.setOnClickListener(this);
        tbParkSurveillanceCollisionAlert = (ToggleButton) findViewById(R.id.tb_parking_surveillance_collision_alert);
        tbParkSurveillanceCollisionAlert.setOnClickListener(this);

        // Dismissed in setAllCurrentSettings on success or in the failure callback of
        // getAllCurrentSettings.
        showCustomProgressDialog(getString(R.string.get_param_loading));
        getAllCurrentSettings();
    }

    /**
     * The capabilities are assigned before the settings request is issued, so
     * setAllCurrentSettings can rely on the field having been read when the response is handled.
     */
    private void getAllCurrentSettings() {
        // 获取智能传感器能力
        mIntelligentSensorCapabilities = (GetIntelligentSensorCapabilitiesBO) PreferencesUtils.getObjFromSp(
                this, FirmwareUtil.getInstance(ParkingSurveillanceSettingActivity.this).getFirmInfo(),
                "sensor_capabilities");
        if (mIntelligentSensorCapabilities == null) {
            HikLog.infoLog(TAG, "mIntelligentSensorCapabilities == null");
        }

        BaseChannelDTO baseChannelDTO = new BaseChannelDTO();
        // Every read and write in this activity targets channel 1.
        baseChannelDTO.setChanNo(1);
        SystemSettingApi.getAllCurrentSettings(baseChannelDTO, new CalverelResponseListener<GetAllCurrentSettingsBO>() {
            @Override
            public void onCalverelResponseSuccess(GetAllCurrentSettingsBO response) {
                setAllCurrentSettings(response);
            }

            @Override
            public void onCalverelResponseFailure(BaseBO response) {
                dismissCustomDialog();
                showToastFailure(ParkingSurveillanceSettingActivity.this, response.getErrorMsg());
            }
        });
    }

    private void setAllCurrentSettings(GetAllCurrentSettingsBO response) {
        dismissCustomDialog();
        // With no cached capabilities the progress dialog still closes, but none of the rows is
        // made visible or filled from the response.
        if (mIntelligentSensorCapabilities != null) {
            // 能力集存在，需要筛选参数显示
            if (mIntelligentSensorCapabilities.hasParkingSurveillance()) {
                // 停车监测
                ((View) tbParkMonitor.getParent()).setVisibility(View.VISIBLE);
                tbParkMonitor.setChecked(response.getParkingSurveillance());
            }
            if (mIntelligentSensorCapabilities.getParkingMonitorThreshold() != null) {
                // 停车监测移动触发阈值
                rlParkMonitorThreshold.setVisibility(View.VISIBLE);
                tvParkMonitorThreshold.setText(response.getParkingMonitorThreshold());
            }
            if (mIntelligentSensorCapabilities.getParkingSurveillanceVoltage() != null) {
                // 停车监控电压类型
                rlParkingSurveillanceVoltage.setVisibility(View.VISIBLE);
                // The device's enum value is shown through its description run through
                // translateToCN; gotoParkingSurveillanceVoltageList builds its display options the
                // same way, so the shown text and the options use one form.
                tvParkingSurveillanceVoltage.setText(TranslateUtil.translateToCN(
                        response.getParkingSurveillanceVoltage().getDescription(ParkingSurveillanceSettingActivity.this), this));
            }
            if (mIntelligentSensorCapabilities.getParkingSurveillanceMode() != null) {
                // 停车监控模式
                rlParkingSurveillanceMode.setVisibility(View.VISIBLE);
                tvParkingSurveillanceMode.setText(TranslateUtil.translateToCN(
                        response.getParkingSurveillanceMode().getDescription(), this));
            }
            if (mIntelligentSensorCapabilities.hasParkingSurveillanceCollisionAlert()) {
                // 停车监测碰撞预警
                ((View) tbParkSurveillanceCollisionAlert.getParent()).setVisibility(View.VISIBLE);
                tbParkSurveillanceCollisionAlert.setChecked(response.getParkingSurveillanceCollisionAlert());
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tb_park_monitor) {
            // 停车监测
            setParkingMonitorSwitch();
        } else if (id == R.id.rl_parking_surveillance_voltage) {
            // 停车监控电压
            showInputPasswordDialog();
        } else if (id == R.id.rl_parking_surveillance_mode) {
            // 停车监控模式
            gotoParkingSurveillanceModeList();
        } else if (id == R.id.tb_parking_surveillance_collision_alert) {
            // 停车监测碰撞预警
            setParkingSurveillanceCollisionAlertSwitch();
        }
    }

    /**
     * 显示输入密码框
     */
    private void showInputPasswordDialog() {
        // On a wrong password the dialog stays open for another try; it is dismissed only after
        // the voltage list has been launched.
        final InputPasswordDialogFragment inputPasswordDialogFragment = new InputPasswordDialogFragment();
        inputPasswordDialogFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.dialog_confirm) { // 确定
                    if (VOLTAGE_PASS.equals(inputPasswordDialogFragment.getPassword())) {
                        gotoParkingSurveillanceVoltageList();
                        inputPasswordDialogFragment.dismissAllowingStateLoss();
                    } else {
                        showToastFailure(ParkingSurveillanceSettingActivity.this,
                                getString(R.string.toast_failure_voltage_psd_error));
                    }
                }
            }
        });
        inputPasswordDialogFragment.showAllowingStateLoss(getSupportFragmentManager());
    }

    /**
     * 设置停车监测开关
     */
    private void setParkingMonitorSwitch() {
        SetSettingDTO setDTO = new SetSettingDTO();
        setDTO.setChanNo(1);
        setDTO.setType("parkingSurveillance");
        // The device takes the switch as the string "1" for on and "0" for off.
        setDTO.setParam(tbParkMonitor.isChecked() ? "1" : "0");
        SystemSettingApi.setSetting(setDTO, new CalverelResponseListener<SetSettingBO>() {
            @Override
            public void onCalverelResponseSuccess(SetSettingBO response) {
                // Nothing else changes on success, because the toggle already shows the state that
                // was sent.
                showToastSuccess(ParkingSurveillanceSettingActivity.this,
                        getString(R.string.setting_success));
            }

            @Override
            public void onCalverelResponseFailure(BaseBO response) {
                dismissCustomDialog();
                showToastFailure(ParkingSurveillanceSettingActivity.this, response.getErrorMsg());
                // Restores the state from before the click, so the toggle keeps matching the
                // device after a failed write.
                tbParkMonitor.setChecked(!tbParkMonitor.isChecked());
            }
        });
    }

    /**
     * 跳转停车监控电压参数选择界面
     */
    private void gotoParkingSurveillanceVoltageList() {
        // Each voltage type gives its description as the request value, and entry i of
        // mOptionListCN is its translation; with three capability types, both arrays hold three
        // entries and position 1 of the shown array is the text for position 1 of the request
        // array.
        mOptionList = new ArrayList<>();
        for (ParkingSurveillanceVoltageType type : mIntelligentSensorCapabilities.getParkingSurveillanceVoltage()) {
            mOptionList.add(type.getDescription(ParkingSurveillanceSettingActivity.this));
        }
        // The CN list is reused across launches, so it is cleared first; otherwise entries from an
        // earlier launch would pile up and break the index pairing.
        mOptionListCN.clear();
        for (int i = 0; i < mOptionList.size(); i++){
            mOptionListCN.add(TranslateUtil.translateToCN(mOptionList.get(i), this));
        }
        CharSequence[] optionsRequest = mOptionList.toArray(new CharSequence[mOptionList.size()]);
        CharSequence[] optionsShow = mOptionListCN.toArray(new CharSequence[mOptionListCN.size()]);

        Bundle bundle = new Bundle();
        bundle.putCharSequenceArray("param_options_show", optionsShow);
        bundle.putCharSequenceArray("param_options_request", optionsRequest);
        bundle.putString("param_title",
                TranslateUtil.translateToCN("parkingSurveillanceVoltage", this));
        // The current row text, run through translateToCN again, is passed as the current value.
        bundle.putString("param_param",
                TranslateUtil.translateToCN(tvParkingSurveillanceVoltage.getText().toString(), this));
        bundle.putString("param_type",
                "parkingSurveillanceVoltage");
        Intent intent = new Intent(ParkingSurveillanceSettingActivity.this, ParamsListActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_SET_SINGLE_PARAM);
    }

    /**
     * 跳转停车监控模式参数选择界面
     */
    private void gotoParkingSurveillanceModeList() {
        // The mode capability list is used as the request values as it stands, with no description
        // step.
        mOptionList = mIntelligentSensorCapabilities.getParkingSurveillanceMode();
        mOptionListCN.clear();
        for (int i = 0; i < mOptionList.size(); i++){
            mOptionListCN.add(TranslateUtil.translateToCN(mOptionList.get(i), this));
        }
        CharSequence[] optionsRequest = mOptionList.toArray(new CharSequence[mOptionList.size()]);
        CharSequence[] optionsShow = mOptionListCN.toArray(new CharSequence[mOptionListCN.size()]);

        Bundle bundle = new Bundle();
        bundle.putCharSequenceArray("param_options_show", optionsShow);
        bundle.putCharSequenceArray("param_options_request", optionsRequest);
        bundle.putString("param_title",
                TranslateUtil.translateToCN("parkingSurveillanceMode", this));
        bundle.putString("param_param",
                TranslateUtil.translateToCN(tvParkingSurveillanceMode.getText().toString(), this));
        bundle.putString("param_type",
                "parkingSurveillanceMode");
        Intent intent = new Intent(ParkingSurveillanceSettingActivity.this, ParamsListActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_SET_SINGLE_PARAM);
    }

    /**
     * 设置停车监测碰撞预警开关
     */
    private void setParkingSurveillanceCollisionAlertSwitch() {
        SetSettingDTO setDTO = new SetSettingDTO();
        setDTO.setChanNo(1);
        setDTO.setType("parkingSurveillanceCollisionAlert");
        // Same "1"/"0" encoding as the parking-monitor switch, built from the already flipped
        // checked state.
        setDTO.setParam(tbParkSurveillanceCollisionAlert.isChecked() ? "1" : "0");
        SystemSettingApi.setSetting(setDTO, new CalverelResponseListener<SetSettingBO>() {
            @Override
            public void onCalverelResponseSuccess(SetSettingBO response) {
                showToastSuccess(ParkingSurveillanceSettingActivity.this,
                        getString(R.string.setting_success));
            }

            @Override
            public void onCalverelResponseFailure(BaseBO response) {
                dismissCustomDialog();
                showToastFailure(ParkingSurveillanceSettingActivity.this, response.getErrorMsg());
                // Flips the toggle back so it matches the device after a failed write.
                tbParkSurveillanceCollisionAlert.setChecked(!tbParkSurveillanceCollisionAlert.isChecked());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, for example when the list screen closes without setting a result, leaves
        // both rows unchanged.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_SET_SINGLE_PARAM: // 设置单个参数
                // Results other than RESULT_OK are ignored, so the row keeps its previous text.
                if (resultCode != RESULT_OK) {
                    return;
                }
                String fieldName = data.getStringExtra("param_type");
                String choice = data.getStringExtra("param_param");
                // fieldName echoes the "param_type" placed in the launch bundle; any other value
                // matches no case and changes nothing.
                switch (fieldName) {
                    case "parkingSurveillanceVoltage": // 停车监控电压类型
                        tvParkingSurveillanceVoltage.setText(choice);
                        break;
                    case "parkingSurveillanceMode": // 停车监控模式
                        tvParkingSurveillanceMode.setText(choice);
                        break;
                }
                break;
            default:
                break;
        }
    }
}
