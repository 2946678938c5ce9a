/*
 * Settings screen for the device's driver-behaviour alarms. It first reads a capability set cached
 * in preferences to decide which alarm rows and the sound block appear and what range the volume
 * bar covers. It then fetches the current settings for channel 1 through AdasApi and loads them
 * into the master toggle, the sound toggle and the volume bar. Flipping either toggle, or
 * releasing the bar, sends a complete SetDbaSettingDTO built from the current state of all three
 * controls. The bar works in offsets: device volume equals progress plus mVolumeMin.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calverel.library.api.AdasApi;
import com.calverel.library.enums.IntelligentCapability.DbaType;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.MaxAndMinModel;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetDbaSettingBO;
import com.calverel.library.model.bo.GetIntelligentDBACapabilitiesBO;
import com.calverel.library.model.dto.GetDbaSettingDTO;
import com.calverel.library.model.dto.SetDbaSettingDTO;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PreferencesUtils;

import java.util.List;

public class DBASettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key under which buildResultIntent stores the state string.
     */
    private static final String RESULT_PARAM_STATE = "result:param:state";

    private static final int REQUEST_CODE_FCW = 0x1;

    private static final int REQUEST_CODE_LDW = 0x2;

    private static final int REQUEST_CODE_PCW = 0x3;

    private static final int REQUEST_CODE_HMW = 0x4;

    /**
     * Type code handed to DBASubSettingActivity.buildIntent; the fatigue-driving row sends this
     * value.
     */
    private static final int TYPE_FCW = 0x0;

    private static final int TYPE_LDW = 0x1;

    private static final int TYPE_HMW = 0x2;

    private static final int TYPE_PCW = 0x3;

    private ToggleButton tbAlarm;

    private ToggleButton tbSoundSwitch;

    /**
     * Holds the per-alarm settings and is shown only while the master alarm toggle is checked.
     */
    private LinearLayout llSubSetting;

    /**
     * Sound block whose visibility depends on the capability set, not on the device's current
     * settings.
     */
    private LinearLayout llAlarmSound;

    /**
     * Volume row, shown only while the sound switch is checked.
     */
    private RelativeLayout rlVolume;
    private SeekBar sbVolume;
    private TextView tvVolumeLevel;

    private RelativeLayout rlFatigueDriving;
    private RelativeLayout rlCallUp;
    private RelativeLayout rlSmoking;
    private RelativeLayout rlDistractedDriving;
    private RelativeLayout rlDeparture;
    private RelativeLayout rlHide;
    private RelativeLayout rlNotWearingSeatBelt;
    private RelativeLayout rlFatigueDrivingLevel2;
    private RelativeLayout rlDistractedDrivingLevel2;
    private RelativeLayout rlRapidAcceleration;
    private RelativeLayout rlRapidDeceleration;
    private RelativeLayout rlSuddenTurn;

    /**
     * Lowest device volume taken from the capability range, used to convert between bar progress
     * and device volume. It stays 0 if no capabilities are cached or they carry no volume range,
     * and then progress equals device volume.
     */
    private int mVolumeMin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dba_setting);
        initTitleBar(getString(R.string.dba_setting));

        tbAlarm = (ToggleButton) findViewById(R.id.tb_alarm);
        // A click listener fires only on user taps, not on setChecked. Loading the fetched state
        // with setChecked therefore sends no request back to the device.
        tbAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDbaEnable();
            }
        });

        llSubSetting = (LinearLayout) findViewById(R.id.ll_sub_setting);

        llAlarmSound = (LinearLayout) findViewById(R.id.ll_alarm_sound);

        tbSoundSwitch = (ToggleButton) findViewById(R.id.tb_volume);
        tbSoundSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDbaVolume();
            }
        });

        rlVolume = (RelativeLayout) findViewById(R.id.rl_volume);

        sbVolume = (SeekBar) findViewById(R.id.sb_volume);
        // onProgressChanged also fires when setProgress loads the fetched volume, so the label
        // follows both drags and device data. Only the touch release sends a request, so one drag
        // sends one update rather than one per step.
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows the device volume, not the raw progress: with min 1 and progress
                // 4 it shows 5.
                setVolume(progress + mVolumeMin);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setDbaVolume();
            }
        });

        tvVolumeLevel = (TextView) findViewById(R.id.tv_volume);

        rlFatigueDriving = (RelativeLayout) findViewById(R.id.rl_fatigue_driving);
        rlCallUp = (RelativeLayout) findViewById(R.id.rl_call_up);
        rlSmoking = (RelativeLayout) findViewById(R.id.rl_smoking);
        rlDistractedDriving = (RelativeLayout) findViewById(R.id.rl_distracted_driving);
        rlDeparture = (RelativeLayout) findViewById(R.id.rl_departure);
        rlHide = (RelativeLayout) findViewById(R.id.rl_hide);
        rlNotWearingSeatBelt = (RelativeLayout) findViewById(R.id.rl_not_wearing_seat_belt);
        rlFatigueDrivingLevel2 = (RelativeLayout) findViewById(R.id.rl_fatigue_driving_level_2);
        rlDistractedDrivingLevel2 = (RelativeLayout) findViewById(R.id.rl_distracted_driving_level_2);
        rlRapidAcceleration = (RelativeLayout) findViewById(R.id.rl_rapid_acceleration);
        rlRapidDeceleration = (RelativeLayout) findViewById(R.id.rl_rapid_deceleration);
        rlSuddenTurn = (RelativeLayout) findViewById(R.id.rl_sudden_turn);


        rlFatigueDriving.setOnClickListener(this);
        rlCallUp.setOnClickListener(this);
        rlSmoking.setOnClickListener(this);
        rlDistractedDriving.setOnClickListener(this);
        rlDeparture.setOnClickListener(this);
        rlHide.setOnClickListener(this);
        rlNotWearingSeatBelt.setOnClickListener(this);
        rlFatigueDrivingLevel2.setOnClickListener(this);
        rlDistractedDrivingLevel2.setOnClickListener(this);
        rlRapidAcceleration.setOnClickListener(this);
        rlRapidDeceleration.setOnClickListener(this);
        rlSuddenTurn.setOnClickListener(this);

        // Capabilities are applied before the device query, so mVolumeMin is set before the
        // fetched volume becomes progress.
        initViewByCapabilities();

        getDbaSetting();
    }

    //根据能力集中支持的Types，控制开关显示
    private void initViewByCapabilities() {
        // The capability object is stored per firmware info under the "dba_capabilities" key. If
        // it is absent, every row keeps the visibility given by the layout and mVolumeMin stays 0.
        GetIntelligentDBACapabilitiesBO dbaCapabilitiesBO = (GetIntelligentDBACapabilitiesBO) PreferencesUtils.getObjFromSp(this, FirmwareUtil.getInstance(this).getFirmInfo(), "dba_capabilities");

        if (dbaCapabilitiesBO == null) {
            HikLog.infoLog(TAG, "dbaCapabilitiesBO == null");
            return;
        }
        boolean hasAlarmSoundEnable = dbaCapabilitiesBO.hasVolumeEnable();
        if (hasAlarmSoundEnable) {
            llAlarmSound.setVisibility(View.VISIBLE);
        } else {
            llAlarmSound.setVisibility(View.GONE);
        }

        // The final visibility of the sound block is set here: a returned range shows it and null
        // hides it.
        MaxAndMinModel alarmSound = dbaCapabilitiesBO.getVolume();
        if (alarmSound != null) {
            mVolumeMin = alarmSound.getMin();
            // The bar runs from 0 to max minus min. For a range of 1 to 10 the max is 9, and
            // progress 0 to 9 maps to volume 1 to 10.
            sbVolume.setMax(alarmSound.getMax() - alarmSound.getMin());
            llAlarmSound.setVisibility(View.VISIBLE);
        } else {
            llAlarmSound.setVisibility(View.GONE);
        }

        // Rows are only switched to visible here and are never hidden. Types that are not listed,
        // or that match none of the branches, leave their row as the layout defines it.
        DbaType[] supportType = dbaCapabilitiesBO.getSupportTypes();
        for (DbaType type : supportType) {
            if (DbaType.FATIGUE_DRIVING == type) {
                rlFatigueDriving.setVisibility(View.VISIBLE);
            } else if (DbaType.CALL_UP == type) {
                rlCallUp.setVisibility(View.VISIBLE);
            } else if (DbaType.SMOKING == type) {
                rlSmoking.setVisibility(View.VISIBLE);
            } else if (DbaType.DISTRACTED_DRIVING == type) {
                rlDistractedDriving.setVisibility(View.VISIBLE);
            } else if (DbaType.DEPARTURE == type) {
                rlDeparture.setVisibility(View.VISIBLE);
            } else if (DbaType.HIDE == type) {
                rlHide.setVisibility(View.VISIBLE);
            } else if (DbaType.NOT_WEARING_SEATBELT == type) {
                rlNotWearingSeatBelt.setVisibility(View.VISIBLE);
            } else if (DbaType.FATIGUE_DRIVING_LEVEL_2 == type) {
                rlFatigueDrivingLevel2.setVisibility(View.VISIBLE);
            } else if (DbaType.DISTRACTED_DRIVING_LEVEL_2 == type) {
                rlDistractedDrivingLevel2.setVisibility(View.VISIBLE);
            } else if (DbaType.RAPID_ACCELERATION == type) {
                rlRapidAcceleration.setVisibility(View.VISIBLE);
            } else if (DbaType.RAPID_DECELERATION == type) {
                rlRapidDeceleration.setVisibility(View.VISIBLE);
            } else if (DbaType.SUDDEN_TURN == type) {
                rlSuddenTurn.setVisibility(View.VISIBLE);
            }
        }
    }

    private void getDbaSetting() {
        GetDbaSettingDTO dto = new GetDbaSettingDTO();
        // Channel 1 with type ALL fetches the whole setting in one request.
        dto.setChanNo(1);
        dto.setType(DbaType.ALL);
        AdasApi.getDbaSetting(dto, new CalverelResponseListener<GetDbaSettingBO>() {

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
            }

            @Override
            public void onCalverelResponseSuccess(GetDbaSettingBO baseBO) {
                // Each container's visibility is derived from its toggle right after the toggle is
                // set, so the shown blocks match the device state.
                tbAlarm.setChecked(baseBO.isEnable());
                llSubSetting.setVisibility(tbAlarm.isChecked() ? View.VISIBLE : View.GONE);
                tbSoundSwitch.setChecked(baseBO.isVolumeEnable());
                rlVolume.setVisibility(tbSoundSwitch.isChecked() ? View.VISIBLE : View.GONE);
                // The device value is turned into an offset: volume 6 with min 1 becomes progress
                // 5. The resulting progress change also updates the label.
                sbVolume.setProgress(baseBO.getVolume() - mVolumeMin);
            }

        });
    }

    private void setDbaEnable() {
        // The block is shown or hidden before the request is sent, and is changed back together
        // with the toggle if the request fails.
        llSubSetting.setVisibility(tbAlarm.isChecked() ? View.VISIBLE : View.GONE);
        // Captured as final so the failure callback reverts to the opposite of the value actually
        // sent, even if the toggle has been tapped again by then.
        final boolean enable = tbAlarm.isChecked();

        SetDbaSettingDTO dto = new SetDbaSettingDTO();
        dto.setChanNo(1);
        // All three fields are sent every time, so the device receives the current sound and
        // volume values along with the enable flag.
        dto.setEnable(tbAlarm.isChecked());
        dto.setVolumeEnable(tbSoundSwitch.isChecked());
        dto.setVolume(sbVolume.getProgress() + mVolumeMin);
        AdasApi.setDbaSetting(dto, new CalverelResponseListener<BaseBO>() {

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                // For example, switching on (enable true) and then failing unchecks the toggle and
                // hides the sub-settings again.
                tbAlarm.setChecked(!enable);
                llSubSetting.setVisibility(enable ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onCalverelResponseSuccess(BaseBO baseBO) {
            }

        });
    }

    private void setDbaVolume() {
        // Visibility follows the switch at once. The outcome of the request does not change it,
        // and neither callback rolls anything back.
        rlVolume.setVisibility(tbSoundSwitch.isChecked() ? View.VISIBLE : View.GONE);

        SetDbaSettingDTO dto = new SetDbaSettingDTO();
        dto.setChanNo(1);
        dto.setEnable(tbAlarm.isChecked());
        dto.setVolumeEnable(tbSoundSwitch.isChecked());
        // The same conversion as in the seek-bar listener turns bar progress back into a device
        // volume before sending.
        dto.setVolume(sbVolume.getProgress() + mVolumeMin);
        AdasApi.setDbaSetting(dto, new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO baseBO) {

            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {

            }
        });
    }

    /**
     * Updates only the displayed number; sending is left to setDbaVolume.
     */
    private void setVolume(int i) {
        tvVolumeLevel.setText(String.valueOf(i));
    }

    @Override
    public void onClick(View v) {
        // Only the fatigue-driving row id has a case, and it opens the sub-screen with TYPE_FCW. A
        // tap on any other row matches no case and does nothing.
        switch (v.getId()) {
            case R.id.rl_fatigue_driving:
                startActivity(DBASubSettingActivity.buildIntent(this, TYPE_FCW));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Packs the given state string under RESULT_PARAM_STATE into an Intent with no target, for use
     * as a result.
     */
    public static Intent buildResultIntent(String state) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_PARAM_STATE, state);
        return intent;
    }

    @Override
    public void disconnectShutdown() {
        super.disconnectShutdown();
        finish();
    }
}
