/*
 * Edits the device's ADAS alarm settings: master enable, voice enable and volume, plus entry rows
 * to the FCW, LDW, PCW and HMW sub-screens and to calibration. onCreate wires the controls, shows
 * or hides them from capabilities cached per firmware version, and then reads the current settings
 * of all types on channel 1. Every toggle click and every finished volume drag sends one full
 * SetAdasSettingDTO built from the present state of all three controls. Volume is kept on the seek
 * bar as an offset from the capability minimum, so the bar always starts at zero.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.calverel.library.api.AdasApi;
import com.calverel.library.enums.IntelligentCapability.AdasType;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.MaxAndMinModel;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetAdasSettingBO;
import com.calverel.library.model.bo.GetIntelligentADASCapabilitiesBO;
import com.calverel.library.model.dto.GetAdasSettingDTO;
import com.calverel.library.model.dto.SetAdasSettingDTO;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PreferencesUtils;

/**
 * ADAS
 */

public class ADASSettingActivity extends BaseActivity implements View.OnClickListener {

    private ToggleButton tbAlarm;
    private LinearLayout llSubSetting;
    private ToggleButton tbVolume;
    private SeekBar sbVolume;
    private RelativeLayout rlFCW;
    private RelativeLayout rlLDW;
    private RelativeLayout rlPcw;
    private RelativeLayout rlHmw;
    private RelativeLayout rlCalibration;
    /**
     * The lowest device volume from the capabilities. Seek bar progress equals device volume minus
     * this value. It stays 0 when no capabilities or no volume range are cached, and then progress
     * equals device volume.
     */
    private int mVolumeMin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adas_setting);
        initTitleBar(getString(R.string.adas_settting));
        tbAlarm = (ToggleButton) findViewById(R.id.tb_alarm);
        tbAlarm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ToggleButton flips its checked state before the click listener runs, so
                // setAdasEnable reads the new state.
                setAdasEnable();
            }
        });

        llSubSetting = (LinearLayout) findViewById(R.id.ll_sub_setting);
        tbVolume = (ToggleButton) findViewById(R.id.tb_volume);
        tbVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAdasVolume();
            }
        });

        sbVolume = (SeekBar) findViewById(R.id.sb_volume);
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The volume is sent only when the user releases the bar, not on every progress step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setAdasVolume();
            }
        });

        rlFCW = (RelativeLayout) findViewById(R.id.rl_fcw);
        rlFCW.setOnClickListener(this);
        rlLDW = (RelativeLayout) findViewById(R.id.rl_ldw);
        rlLDW.setOnClickListener(this);
        rlPcw = (RelativeLayout) findViewById(R.id.rl_pcw);
        rlPcw.setOnClickListener(this);
        rlHmw = (RelativeLayout) findViewById(R.id.rl_hmw);
        rlHmw.setOnClickListener(this);
        rlCalibration = (RelativeLayout) findViewById(R.id.rl_camera_setting);
        rlCalibration.setOnClickListener(this);
        initViewByCapabilities();
        getAdasSetting();
    }

    //根据智能ADAS能力集合显示隐藏View
    private void initViewByCapabilities() {
        String firmwareVersion = FirmwareUtil.getInstance(this).getFirmInfo();
        GetIntelligentADASCapabilitiesBO adasCapabilitiesBO = (GetIntelligentADASCapabilitiesBO) PreferencesUtils.getObjFromSp(this, firmwareVersion, "adas_capabilities");
        if (adasCapabilitiesBO == null) {
            HikLog.infoLog(TAG, "adasCapabilitiesBO == null");
            return;
        }

        ((View) tbAlarm.getParent()).setVisibility(adasCapabilitiesBO.hasEnable() ? View.VISIBLE : View.GONE);
        // The hint follows the same hasEnable test as the alarm row hidden or shown just above.
        findViewById(R.id.tv_hint).setVisibility(adasCapabilitiesBO.hasEnable() ? View.VISIBLE : View.GONE);

        ((View) tbVolume.getParent()).setVisibility(adasCapabilitiesBO.hasVolumeEnable() ? View.VISIBLE : View.GONE);

        // Example: a range of min 1 and max 15 gives setMax(14). A device volume of 8 then shows
        // as progress 7, and sending progress 7 gives back volume 8.
        MaxAndMinModel volume = adasCapabilitiesBO.getVolume();
        if (volume != null) {
            mVolumeMin = volume.getMin();
            sbVolume.setMax(volume.getMax() - mVolumeMin);
            ((View) sbVolume.getParent()).setVisibility(View.VISIBLE);
        } else
            ((View) sbVolume.getParent()).setVisibility(View.GONE);


        // Each supported type makes its entry row visible. Types that are not listed keep their
        // layout visibility.
        for (AdasType adasType : adasCapabilitiesBO.getSupportTypes()) {
            if (AdasType.FCW == adasType) {
                rlFCW.setVisibility(View.VISIBLE);
            } else if (AdasType.LDW == adasType) {
                rlLDW.setVisibility(View.VISIBLE);
            } else if (AdasType.HMW == adasType) {
                rlHmw.setVisibility(View.VISIBLE);
            } else if (AdasType.PCW == adasType) {
                rlPcw.setVisibility(View.VISIBLE);
            }
        }

        // The calibration row is shown only when the capabilities include a calibration object,
        // which ADASCalibrationActivity also reads.
        if (adasCapabilitiesBO.getCalibration() != null)
            rlCalibration.setVisibility(View.VISIBLE);
    }

    //获取ADAS设置
    private void getAdasSetting() {
        GetAdasSettingDTO getAdasSettingDTO = new GetAdasSettingDTO();
        // Asks for the settings of all ADAS types at once, for channel 1.
        getAdasSettingDTO.setChanNo(1);
        getAdasSettingDTO.setType(AdasType.ALL);
        AdasApi.getAdasSetting(getAdasSettingDTO, new CalverelResponseListener<GetAdasSettingBO>() {
            @Override
            public void onCalverelResponseSuccess(GetAdasSettingBO adasSettingBO) {
                tbAlarm.setChecked(adasSettingBO.isEnable());
                // If the alarm row is hidden because the device offers no enable switch, the
                // sub-settings are always shown; otherwise they follow the toggle. This depends on
                // initViewByCapabilities having set the row's visibility first.
                if (View.GONE == ((View) tbAlarm.getParent()).getVisibility()) {
                    llSubSetting.setVisibility(View.VISIBLE);
                } else {
                    llSubSetting.setVisibility(tbAlarm.isChecked() ? View.VISIBLE : View.GONE);
                }

                tbVolume.setChecked(adasSettingBO.isVolumeEnable());
                // Converts device volume to bar progress using the same minimum offset, for
                // example volume 8 with min 1 gives progress 7.
                sbVolume.setProgress(adasSettingBO.getVolume() - mVolumeMin);
            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                showToastFailure(ADASSettingActivity.this, baseBO.getErrorMsg());
            }
        });
    }

    //设置智能ADAS使能状态
    private void setAdasEnable() {
        // The sub-settings show or hide from the local toggle right away, without waiting for the
        // device to answer.
        llSubSetting.setVisibility(tbAlarm.isChecked() ? View.VISIBLE : View.GONE);
        SetAdasSettingDTO setAdasSettingDTO = new SetAdasSettingDTO();
        setAdasSettingDTO.setChanNo(1);
        // All fields are sent together, so the voice switch and the volume are re-sent as they
        // stand along with the enable change.
        setAdasSettingDTO.setEnable(tbAlarm.isChecked());
        setAdasSettingDTO.setVolumeEnable(tbVolume.isChecked());
        setAdasSettingDTO.setVolume(sbVolume.getProgress() + mVolumeMin);
        AdasApi.setAdasSetting(setAdasSettingDTO, new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO baseBO) {
                showToastSuccess(ADASSettingActivity.this, getString(R.string.setting_success));
            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                showToastFailure(ADASSettingActivity.this, baseBO.getErrorMsg());
            }
        });
    }

    //设置智能ADAS声音
    private void setAdasVolume() {
        // Builds the same full DTO as setAdasEnable. The only difference is that it leaves the
        // sub-settings' visibility alone.
        SetAdasSettingDTO setAdasSettingDTO = new SetAdasSettingDTO();
        setAdasSettingDTO.setChanNo(1);
        setAdasSettingDTO.setEnable(tbAlarm.isChecked());
        setAdasSettingDTO.setVolumeEnable(tbVolume.isChecked());
        setAdasSettingDTO.setVolume(sbVolume.getProgress() + mVolumeMin);
        AdasApi.setAdasSetting(setAdasSettingDTO, new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO baseBO) {
                showToastSuccess(ADASSettingActivity.this, getString(R.string.setting_success));
            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                showToastFailure(ADASSettingActivity.this, baseBO.getErrorMsg());
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_fcw) {
            // Index passed per row: FCW 0, LDW 1, HMW 2, PCW 3. The branch order differs from the
            // index order, so each row must stay paired with its own number.
            startActivity(ADASSubSettingActivity.buildIntent(this, 0));
        } else if (id == R.id.rl_ldw) {
            startActivity(ADASSubSettingActivity.buildIntent(this, 1));
        } else if (id == R.id.rl_pcw) {
            startActivity(ADASSubSettingActivity.buildIntent(this, 3));
        } else if (id == R.id.rl_hmw) {
            startActivity(ADASSubSettingActivity.buildIntent(this, 2));
        } else if (id == R.id.rl_camera_setting) {
            startActivity(new Intent(this, ADASCalibrationActivity.class));
        }
    }


    @Override
    public void disconnectShutdown() {
        // On device disconnect, the base class handling runs first and then this screen closes.
        super.disconnectShutdown();
        finish();
    }

}
