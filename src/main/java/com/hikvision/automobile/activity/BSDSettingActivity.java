/*
 * Builds the BSD settings screen for a connected device and keeps it in sync with the device over
 * AdasApi. On creation it wires the controls, shows or hides rows using capability data cached in
 * preferences under the firmware info, and then loads the current settings into the controls.
 * Changing the alarm toggle, the volume toggle or the volume slider sends enable, volume-enable
 * and volume together in one request. Each type row opens BSDSubSettingActivity with an index. The
 * slider stores the volume as an offset from mVolumeMin, so the capabilities must be read before
 * settings are shown or sent.
 */
package com.hikvision.automobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.calverel.library.api.AdasApi;
import com.calverel.library.enums.IntelligentCapability.BsdType;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.MaxAndMinModel;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetBsdSettingBO;
import com.calverel.library.model.bo.GetIntelligentBSDCapabilitiesBO;
import com.calverel.library.model.dto.GetBsdSettingDTO;
import com.calverel.library.model.dto.SetBsdSettingDTO;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PreferencesUtils;

public class BSDSettingActivity extends BaseActivity implements View.OnClickListener {


    private ToggleButton tbAlarm;
    private LinearLayout llSubSetting;
    private ToggleButton tbVolume;
    private SeekBar sbVolume;
    private RelativeLayout rlLeft;
    private RelativeLayout rlRight;
    private RelativeLayout rlLeftLevel2;
    private RelativeLayout rlRightLevel2;
    private RelativeLayout rlGlobal;
    /**
     * Lower bound of the device volume range, and the offset between the slider's progress and the
     * real volume. For example, a range of 2..10 gives a slider max of 8, and a volume of 5 shows
     * as progress 3. It stays 0 when no capabilities or no volume range are cached, so progress
     * then equals the raw volume.
     */
    private int mVolumeMin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bsd_setting);
        initTitleBar(getString(R.string.bsd_setting));
        tbAlarm = findViewById(R.id.tb_alarm);
        tbAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBsdEnable();
            }
        });
        llSubSetting = findViewById(R.id.ll_sub_setting);
        tbVolume = findViewById(R.id.tb_volume);
        tbVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBsdVolume();
            }
        });
        sbVolume = findViewById(R.id.sb_volume);
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A request is sent only when the touch is released, so a drag produces one
                // request rather than one per progress step.
                setBsdVolume();
            }
        });

        rlLeft = findViewById(R.id.rl_left);
        rlLeft.setOnClickListener(this);
        rlRight = findViewById(R.id.rl_right);
        rlRight.setOnClickListener(this);
        rlLeftLevel2 = findViewById(R.id.rl_left_level_2);
        rlLeftLevel2.setOnClickListener(this);
        rlRightLevel2 = findViewById(R.id.rl_right_level_2);
        rlRightLevel2.setOnClickListener(this);
        rlGlobal = findViewById(R.id.rl_global);
        rlGlobal.setOnClickListener(this);
        // initViewByCapabilities runs synchronously before the fetch is issued, so mVolumeMin is
        // set before the success callback subtracts it.
        initViewByCapabilities();
        getBsdSetting();
    }

    private void initViewByCapabilities() {
        GetIntelligentBSDCapabilitiesBO bsdCapabilitiesBO = (GetIntelligentBSDCapabilitiesBO)
                PreferencesUtils.getObjFromSp(this, FirmwareUtil.getInstance(this).getFirmInfo(), "bsd_capabilities");
        // Without cached capabilities the method returns early, so every row keeps the visibility
        // set in the layout and mVolumeMin stays 0.
        if (bsdCapabilitiesBO == null) {
            HikLog.infoLog(TAG, "bsdCapabilitiesBO == null");
            return;
        }
        ((View) tbAlarm.getParent()).setVisibility(bsdCapabilitiesBO.hasEnable() ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_hint).setVisibility(bsdCapabilitiesBO.hasEnable() ? View.VISIBLE : View.GONE);
        ((View) tbVolume.getParent()).setVisibility(bsdCapabilitiesBO.hasVolumeEnable() ? View.VISIBLE : View.GONE);
        MaxAndMinModel volume = bsdCapabilitiesBO.getVolume();
        if (volume != null) {
            mVolumeMin = volume.getMin();
            // The slider always starts at 0, so its max is the width of the range rather than the
            // upper bound.
            sbVolume.setMax(volume.getMax() - volume.getMin());
            ((View) sbVolume.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) sbVolume.getParent()).setVisibility(View.GONE);
        }
        // Only rows for listed types are made visible. Rows for unlisted types keep whatever
        // visibility the layout gives them.
        for (BsdType bsdType : bsdCapabilitiesBO.getSupportTypes()) {
            if (BsdType.LEFT == bsdType) {
                rlLeft.setVisibility(View.VISIBLE);
            } else if (BsdType.RIGHT == bsdType) {
                rlRight.setVisibility(View.VISIBLE);
            } else if (BsdType.LEFT_LEVEL_2 == bsdType) {
                rlLeftLevel2.setVisibility(View.VISIBLE);
            } else if (BsdType.RIGHT_LEVEL_2 == bsdType) {
                rlRightLevel2.setVisibility(View.VISIBLE);
            } else if (BsdType.GLOBAL == bsdType) {
                rlGlobal.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 获取雷达设置
     */
    private void getBsdSetting() {
        GetBsdSettingDTO dto = new GetBsdSettingDTO();
        // Reads channel 1 for all types, matching the channel that the set requests write.
        dto.setChanNo(1);
        dto.setType(BsdType.ALL);
        AdasApi.getBsdSetting(dto, new CalverelResponseListener<GetBsdSettingBO>() {
            @Override
            public void onCalverelResponseSuccess(GetBsdSettingBO getBsdSettingBO) {
                tbAlarm.setChecked(getBsdSettingBO.isEnable());
                // When the alarm row is hidden because the device has no enable capability, the
                // sub-settings are always shown. Otherwise they follow the alarm toggle's loaded
                // state.
                llSubSetting.setVisibility(View.GONE == ((View)tbAlarm.getParent()).getVisibility() ? View.VISIBLE : (tbAlarm.isChecked() ? View.VISIBLE : View.GONE));
                tbVolume.setChecked(getBsdSettingBO.isVolumeEnable());
                // Converts the device volume back to slider progress by subtracting the range
                // minimum.
                sbVolume.setProgress(getBsdSettingBO.getVolume() - mVolumeMin);
            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                showToastFailure(BSDSettingActivity.this, baseBO.getErrorMsg());
            }
        });
    }

    /**
     * 设置雷达
     */
    private void setBsdEnable() {
        // Visibility follows the toggle before the request is sent. A failed request only shows a
        // toast and leaves the toggle and visibility as the user set them.
        llSubSetting.setVisibility(tbAlarm.isChecked() ? View.VISIBLE : View.GONE);
        SetBsdSettingDTO dto = new SetBsdSettingDTO();
        dto.setChanNo(1);
        // All three values are sent from the current control states, so a change to one setting
        // also re-sends the others as displayed.
        dto.setEnable(tbAlarm.isChecked());
        dto.setVolumeEnable(tbVolume.isChecked());
        // Adds mVolumeMin back to turn slider progress into a device volume, for example progress
        // 3 with minimum 2 sends 5.
        dto.setVolume(sbVolume.getProgress() + mVolumeMin);
        AdasApi.setBsdSetting(dto, new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO baseBO) {
                showToastSuccess(BSDSettingActivity.this, getString(R.string.setting_success));
            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                showToastFailure(BSDSettingActivity.this, baseBO.getErrorMsg());
            }
        });
    }

    /**
     * 设置雷达语音
     */
    private void setBsdVolume() {
        // Sends the same full request as setBsdEnable but does not touch the sub-settings
        // visibility. It is called from the volume toggle and from slider release.
        SetBsdSettingDTO dto = new SetBsdSettingDTO();
        dto.setChanNo(1);
        dto.setEnable(tbAlarm.isChecked());
        dto.setVolumeEnable(tbVolume.isChecked());
        dto.setVolume(sbVolume.getProgress() + mVolumeMin);
        AdasApi.setBsdSetting(dto, new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO baseBO) {
                showToastSuccess(BSDSettingActivity.this, getString(R.string.setting_success));
            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                showToastFailure(BSDSettingActivity.this, baseBO.getErrorMsg());
            }
        });
    }

    /**
     * 断连关闭当前页面
     */
    @Override
    public void disconnectShutdown() {
        super.disconnectShutdown();
        // Closes the screen after the base class has handled the disconnect, so no further
        // requests go to the lost device.
        finish();
    }

    @Override
    public void onClick(View v) {
        // Maps each row to the index passed to BSDSubSettingActivity: left 0, right 1, left level
        // 2 gives 2, right level 2 gives 3, global 4.
        int i = v.getId();
        if (i == R.id.rl_left) {
            startActivity(BSDSubSettingActivity.buildIntent(this, 0));
        } else if (i == R.id.rl_right) {
            startActivity(BSDSubSettingActivity.buildIntent(this, 1));
        } else if (i == R.id.rl_left_level_2) {
            startActivity(BSDSubSettingActivity.buildIntent(this, 2));
        } else if (i == R.id.rl_right_level_2) {
            startActivity(BSDSubSettingActivity.buildIntent(this, 3));
        } else if (i == R.id.rl_global) {
            startActivity(BSDSubSettingActivity.buildIntent(this, 4));
        }
    }
}
