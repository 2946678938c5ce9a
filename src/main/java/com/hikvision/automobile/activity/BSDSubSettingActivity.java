/*
 * Shows and edits the settings of one blind-spot alarm type on channel 1. onCreate wires every
 * control. initViewByCapabilities then shows only the rows that the cached capability data lists
 * for this type and sets each slider's range. getBsdSetting fills the controls from the device's
 * current values. setBsdSetting rebuilds the full request from the controls, so the slider
 * minimums, the speed text and the mBsdSettingBO read earlier feed every write. The speed is
 * edited in ParamsInputActivity and comes back through onActivityResult, which only updates the
 * text until the next write.
 */
package com.hikvision.automobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calverel.library.api.AdasApi;
import com.calverel.library.enums.IntelligentCapability.BsdType;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.AreaModel;
import com.calverel.library.model.BsdParamInfoModel;
import com.calverel.library.model.BsdTypeInfoModel;
import com.calverel.library.model.ClipParamModel;
import com.calverel.library.model.SnapshotParamModel;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetBsdSettingBO;
import com.calverel.library.model.bo.GetIntelligentBSDCapabilitiesBO;
import com.calverel.library.model.dto.GetBsdSettingDTO;
import com.calverel.library.model.dto.SetBsdSettingDTO;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.PreferencesUtils;

import java.util.ArrayList;

/**
 * Screen for one blind-spot alarm type, picked by the PARAM_TYPE extra. Each toggle flip, slider
 * release or commit tap sends the whole parameter set to the calverel at once.
 */
public class BSDSubSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Type codes taken from the PARAM_TYPE extra. They choose the title and the speed key passed
     * to the input screen. Through BsdType.getValue they also give the type sent when reading and
     * the type matched against the capability list.
     */
    public static final int TYPE_LEFT = 0;
    public static final int TYPE_RIGHT = 1;
    public static final int TYPE_LEFT_LEVEL_2 = 2;
    public static final int TYPE_RIGHT_LEVEL_2 = 3;
    public static final int TYPE_GLOBAL = 4;

    /**
     * Private extra key, written by buildIntent and read in onCreate.
     */
    private static final String PARAM_TYPE = "param:type";

    private RelativeLayout rlSpeed;
    private RelativeLayout rlCalibrationArea;

    private LinearLayout llParamsSetting;
    private LinearLayout llSensitivity;
    private LinearLayout llAngle;
    private LinearLayout llEventCaptureControl;
    private LinearLayout llEventVideoControl;

    private TextView tvSpeed;
    private TextView tvSensitivity;
    private TextView tvAngle;

    private ToggleButton tbAlarm;
    private ToggleButton tbVolume;

    private ToggleButton tbEventCaptureSave; // 是否抓拍存储到SD卡
    private ToggleButton tbEventCaptureUpload; // 是否抓拍上传到平台

    private ToggleButton tbEventVideoSave; // 是否视频存储到SD卡
    private ToggleButton tbEventVideoUpload; // 是否视频上传到平台

    private SeekBar sbSensitivity;
    private SeekBar sbAngle;
    private SeekBar sbVolume;

    /**
     * Lower bounds reported by the capabilities. Each slider runs from 0 to max minus min, so the
     * real value is progress plus this minimum. They stay 0 when no capability entry matches.
     */
    private int mVolumeMin;
    private int mSensitivityMin;
    private int mAngleMin;

    private int mType;

    /**
     * 记录经过校准的区域信息
     */
    private ArrayList<AreaModel> mAreaModelList;
    /**
     * First parameter entry from the last successful read. It is null until then and is passed as
     * is to the speed input screen.
     */
    private BsdParamInfoModel mBsdParamInfoModel;
    // The whole feature's voice switch and volume as read, sent back unchanged.
    private GetBsdSettingBO mBsdSettingBO = new GetBsdSettingBO();

    /**
     * Request code for the speed input screen, checked again in onActivityResult.
     */
    private final int REQUEST_CODE_SET_INPUT_PARAM = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bsd_sub_setting);

        // With no extra the screen falls back to TYPE_LEFT; an unknown value leaves the title and
        // hint empty.
        mType = getIntent().getIntExtra(PARAM_TYPE, TYPE_LEFT);

        String title = "";
        String hint = "";
        switch (mType) {
            case TYPE_LEFT:
                title = getString(R.string.bsd_left);
                hint = getString(R.string.bsd_left);
                break;
            case TYPE_LEFT_LEVEL_2:
                title = getString(R.string.bsd_left_level_2);
                hint = getString(R.string.bsd_left_level_2);
                break;
            case TYPE_RIGHT:
                title = getString(R.string.bsd_right);
                hint = getString(R.string.bsd_right);
                break;
            case TYPE_RIGHT_LEVEL_2:
                title = getString(R.string.bsd_right_level_2);
                hint = getString(R.string.bsd_right_level_2);
                break;
            case TYPE_GLOBAL:
                title = getString(R.string.bsd_global);
                hint = getString(R.string.bsd_global);
                break;
            default:
                break;
        }

        initTitleBar(title);

        findViewById(R.id.btn_commit).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_alarm_type)).setText(title);
        tbAlarm = (ToggleButton) findViewById(R.id.tb_alarm);
        ((TextView) findViewById(R.id.tv_alarm_hint)).setText(hint);
        // Flipping the alarm toggle shows or hides the parameter section and writes at once.
        // llParamsSetting is assigned further down, and clicks only arrive after onCreate has
        // finished.
        tbAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llParamsSetting.setVisibility(tbAlarm.isChecked() ? View.VISIBLE : View.GONE);

                setBsdSetting();
            }
        });

        llParamsSetting = (LinearLayout) findViewById(R.id.ll_params_setting);

        tbVolume = (ToggleButton) findViewById(R.id.tb_volume);
        tbVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBsdSetting();
            }
        });
        sbVolume = (SeekBar) findViewById(R.id.sb_volume);
        // Volume is written only when the finger lifts; no label tracks it while dragging.
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setBsdSetting();
            }
        });

        llSensitivity = (LinearLayout) findViewById(R.id.ll_sensitivity);
        tvSensitivity = (TextView) findViewById(R.id.tv_sensitivity);
        sbSensitivity = (SeekBar) findViewById(R.id.sb_sensitivity);
        sbSensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows the real value, not the progress: progress 4 with a minimum of 1
                // reads 5.
                tvSensitivity.setText(String.valueOf(progress + mSensitivityMin));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setBsdSetting();
            }
        });

        rlSpeed = (RelativeLayout) findViewById(R.id.rl_speed);
        rlSpeed.setOnClickListener(this);
        tvSpeed = (TextView) findViewById(R.id.tv_speed);

        llAngle = (LinearLayout) findViewById(R.id.ll_angle);
        sbAngle = (SeekBar) findViewById(R.id.sb_angle);
        // tvAngle is looked up after this listener is set; its label first changes when
        // getBsdSetting moves the slider.
        sbAngle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvAngle.setText(String.valueOf(progress + mAngleMin));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setBsdSetting();
            }
        });
        tvAngle = (TextView) findViewById(R.id.tv_angle);

        llEventCaptureControl = (LinearLayout) findViewById(R.id.ll_event_capture_control);
        tbEventCaptureSave = (ToggleButton) findViewById(R.id.tb_save_to_sd);
        tbEventCaptureUpload = (ToggleButton) findViewById(R.id.tb_upload_to_platform);

        llEventVideoControl = (LinearLayout) findViewById(R.id.ll_event_video_control);
        tbEventVideoSave = (ToggleButton) findViewById(R.id.tb_video_save_to_sd);
        tbEventVideoUpload = (ToggleButton) findViewById(R.id.tb_video_upload_to_platform);

        rlCalibrationArea = (RelativeLayout) findViewById(R.id.rl_calibration_area);
        rlCalibrationArea.setOnClickListener(this);

        // Capabilities are applied before values are read, because getBsdSetting subtracts the
        // minimums set here and checks whether the alarm toggle row was hidden.
        initViewByCapabilities();
        getBsdSetting();
    }

    private void initViewByCapabilities() {
        // Capabilities come from a preference entry keyed by the firmware info and
        // "bsd_capabilities". If nothing is cached or it has no type list, every row keeps its
        // layout visibility and the minimums stay 0.
        GetIntelligentBSDCapabilitiesBO getIntelligentBSDCapabilitiesBO
                = (GetIntelligentBSDCapabilitiesBO) PreferencesUtils.getObjFromSp(BSDSubSettingActivity.this,
                FirmwareUtil.getInstance(BSDSubSettingActivity.this).getFirmInfo(), "bsd_capabilities");
        if (getIntelligentBSDCapabilitiesBO == null) {
            return;
        }

        BsdTypeInfoModel[] bsdTypeInfos = getIntelligentBSDCapabilitiesBO.getBsdTypeInfos();
        if (bsdTypeInfos == null) {
            return;
        }
        for (BsdTypeInfoModel bsdTypeInfoModel : bsdTypeInfos) {
            // Only the first entry whose type matches is applied; the return below skips the rest.
            if (bsdTypeInfoModel.getType() == BsdType.getValue(mType)) {
                ((View) tbAlarm.getParent()).setVisibility(bsdTypeInfoModel.hasEnable() ? View.VISIBLE : View.GONE);
                findViewById(R.id.tv_alarm_hint).setVisibility(bsdTypeInfoModel.hasEnable() ? View.VISIBLE : View.GONE);

                ((View) tbVolume.getParent()).setVisibility(bsdTypeInfoModel.hasVolumeEnable() ? View.VISIBLE : View.GONE);
                if (null != bsdTypeInfoModel.getVolume()) {
                    ((View) sbVolume.getParent()).setVisibility(View.VISIBLE);

                    mVolumeMin = bsdTypeInfoModel.getVolume().getMin();
                    int max = bsdTypeInfoModel.getVolume().getMax();
                    // Example: a range of 1 to 10 gives a slider max of 9, and a stored value of 5
                    // is shown as progress 4.
                    sbVolume.setMax(max - mVolumeMin);
                } else {
                    ((View) sbVolume.getParent()).setVisibility(View.GONE);
                }

                if (null != bsdTypeInfoModel.getSensitivity()) {
                    llSensitivity.setVisibility(View.VISIBLE);

                    mSensitivityMin = bsdTypeInfoModel.getSensitivity().getMin();
                    int max = bsdTypeInfoModel.getSensitivity().getMax();
                    sbSensitivity.setMax(max - mSensitivityMin);
                }

                if (null != bsdTypeInfoModel.getSpeed()) {
                    rlSpeed.setVisibility(View.VISIBLE);
                }

                if (null != bsdTypeInfoModel.getAngle()) {
                    llAngle.setVisibility(View.VISIBLE);

                    mAngleMin = bsdTypeInfoModel.getAngle().getMin();
                    int max = bsdTypeInfoModel.getAngle().getMax();
                    sbAngle.setMax(max - mAngleMin);
                }

                // The calibration row appears only when the capability reports a positive area
                // value.
                if (bsdTypeInfoModel.getArea() > 0) {
                    rlCalibrationArea.setVisibility(View.VISIBLE);
                }

                if (null != bsdTypeInfoModel.getSnapshot()) {
                    llEventCaptureControl.setVisibility(View.VISIBLE);
                }

                if (null != bsdTypeInfoModel.getClip()) {
                    llEventVideoControl.setVisibility(View.VISIBLE);
                }

                return;
            }
        }
    }

    private void getBsdSetting() {
        GetBsdSettingDTO getBsdSettingDTO = new GetBsdSettingDTO();
        // Reads use channel 1 and the type code mapped through BsdType, the same value
        // initViewByCapabilities compared against.
        getBsdSettingDTO.setChanNo(1);
        getBsdSettingDTO.setType(BsdType.getValue(mType));
        AdasApi.getBsdSetting(getBsdSettingDTO, new CalverelResponseListener<GetBsdSettingBO>() {
            @Override
            public void onCalverelResponseSuccess(final GetBsdSettingBO calverelRes) {
                // The whole reply is kept before the parameter check. That way the feature-wide
                // voice switch and volume are available to setBsdSetting and the speed screen even
                // when no parameter entry came back.
                mBsdSettingBO = calverelRes;
                BsdParamInfoModel[] paramInfos = calverelRes.getParamInfos();
                if (paramInfos == null || paramInfos.length <= 0 || paramInfos[0] == null) {
                    return;
                }
                mBsdParamInfoModel = paramInfos[0];

                // 不存在，则显示
                tbAlarm.setChecked(mBsdParamInfoModel.isEnable());
                // When the device offers no enable switch for this type, the toggle row is hidden
                // and the parameter section is shown whatever the stored enable flag says.
                if (View.GONE == ((View) tbAlarm.getParent()).getVisibility()) {
                    llParamsSetting.setVisibility(View.VISIBLE);
                } else {
                    llParamsSetting.setVisibility(tbAlarm.isChecked() ? View.VISIBLE : View.GONE);
                }
                tbVolume.setChecked(mBsdParamInfoModel.isVolumeEnable());
                // Stored values are shifted down by the capability minimums to become slider
                // progress.
                sbVolume.setProgress(mBsdParamInfoModel.getVolume() - mVolumeMin);
                sbSensitivity.setProgress(mBsdParamInfoModel.getSensitivity() - mSensitivityMin);
                tvSpeed.setText(String.valueOf(mBsdParamInfoModel.getSpeed()));
                sbAngle.setProgress(mBsdParamInfoModel.getAngle() - mAngleMin);

                // The cast requires the returned list to be an ArrayList, the type this field
                // holds and hands to the calibration screen.
                mAreaModelList = (ArrayList<AreaModel>) mBsdParamInfoModel.getAreas();

                // The save and upload toggles keep their layout state when the reply has no
                // snapshot or clip block.
                if (null != mBsdParamInfoModel.getSnapshot()) {
                    tbEventCaptureSave.setChecked(mBsdParamInfoModel.getSnapshot().isSave());
                    tbEventCaptureUpload.setChecked(mBsdParamInfoModel.getSnapshot().isUpload());
                }

                if (null != mBsdParamInfoModel.getClip()) {
                    tbEventVideoSave.setChecked(mBsdParamInfoModel.getClip().isSave());
                    tbEventVideoUpload.setChecked(mBsdParamInfoModel.getClip().isUpload());
                }
            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                // A failed read shows the error and closes the screen rather than leaving default
                // values on display.
                showToastFailure(BSDSubSettingActivity.this, baseBO.getErrorMsg());
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.rl_speed:
                intent = new Intent(BSDSubSettingActivity.this, ParamsInputActivity.class);
                intent.putExtra("param_title", getString(R.string.speed_threshold));
                // The current speed text is sent as the starting value. The type key below comes
                // back in the result and tells onActivityResult which field to update.
                intent.putExtra("param_param", tvSpeed.getText().toString());
                switch (mType) {
                    case TYPE_LEFT:
                        intent.putExtra("param_type", "left_speed");
                        break;
                    case TYPE_RIGHT:
                        intent.putExtra("param_type", "right_speed");
                        break;
                    case TYPE_LEFT_LEVEL_2:
                        intent.putExtra("param_type", "left_level_2_speed");
                        break;
                    case TYPE_RIGHT_LEVEL_2:
                        intent.putExtra("param_type", "right_level_2_speed");
                        break;
                    case TYPE_GLOBAL:
                        intent.putExtra("param_type", "global_speed");
                        break;
                    default:
                        break;
                }
                // The parameter entry and the feature-wide voice settings travel along with the
                // speed. mBsdParamInfoModel is null if no read has returned an entry.
                intent.putExtra("param_bsd_obj", mBsdParamInfoModel);
                intent.putExtra("param_volume_enable", mBsdSettingBO.isVolumeEnable());
                intent.putExtra("param_volume", mBsdSettingBO.getVolume());

                startActivityForResult(intent, REQUEST_CODE_SET_INPUT_PARAM);
                break;
            case R.id.rl_calibration_area:
                intent = new Intent(BSDSubSettingActivity.this, BSDCalibrationAreaActivity.class);
                // Areas from the last read are passed for display. This screen is started without
                // a request code, so nothing comes back through onActivityResult.
                intent.putExtra("param_area", mAreaModelList);
                startActivity(intent);
                break;
            case R.id.btn_commit:
                // Commit sends the same full request as the toggle and slider handlers.
                setBsdSetting();
                break;
            default:
                break;
        }
    }

    private void setBsdSetting() {
        SetBsdSettingDTO setBsdSettingDTO = new SetBsdSettingDTO();
        setBsdSettingDTO.setChanNo(1);
        // The feature-level enable is always sent as true, and its voice switch and volume are
        // echoed from the last read; only this type's entry carries the screen's edits.
        setBsdSettingDTO.setEnable(true);
        setBsdSettingDTO.setVolumeEnable(mBsdSettingBO.isVolumeEnable());
        setBsdSettingDTO.setVolume(mBsdSettingBO.getVolume());


        BsdParamInfoModel bsdParamInfo = new BsdParamInfoModel();
        bsdParamInfo.setType(mType);
        bsdParamInfo.setEnable(tbAlarm.isChecked());
        bsdParamInfo.setVolumeEnable(tbVolume.isChecked());
        // Progress plus minimum turns slider positions back into device values, the reverse of the
        // shift in getBsdSetting.
        bsdParamInfo.setVolume(sbVolume.getProgress() + mVolumeMin);
        bsdParamInfo.setSensitivity(sbSensitivity.getProgress() + mSensitivityMin);
        // Speed is taken from the label text, which must parse as a decimal integer or parseInt
        // throws NumberFormatException.
        bsdParamInfo.setSpeed(Integer.parseInt(tvSpeed.getText().toString()));
        bsdParamInfo.setAngle(sbAngle.getProgress() + mAngleMin);

        // Snapshot and clip blocks are always sent, even when their rows are hidden, carrying
        // whatever the toggles hold.
        SnapshotParamModel snapshot = new SnapshotParamModel();
        snapshot.setSave(tbEventCaptureSave.isChecked());
        snapshot.setUpload(tbEventCaptureUpload.isChecked());
        bsdParamInfo.setSnapshot(snapshot);
        ClipParamModel clip = new ClipParamModel();
        clip.setSave(tbEventVideoSave.isChecked());
        clip.setUpload(tbEventVideoUpload.isChecked());
        bsdParamInfo.setClip(clip);

        setBsdSettingDTO.setParamInfos(new BsdParamInfoModel[]{bsdParamInfo});

        // Each write shows its own success or failure toast; the controls are not re-read
        // afterwards.
        AdasApi.setBsdSetting(setBsdSettingDTO, new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO baseBO) {
                showToastSuccess(BSDSubSettingActivity.this, getString(R.string.setting_success));
            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                showToastFailure(BSDSubSettingActivity.this, baseBO.getErrorMsg());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results leave the speed unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (null == data) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_SET_INPUT_PARAM:
                String type = data.getStringExtra("param_type");
                String param = data.getStringExtra("param_param");
                // All five speed keys set the same label, since the screen handles one type at a
                // time; an unknown key is ignored.
                switch (type) {
                    case "left_speed":
                    case "right_speed":
                    case "left_level_2_speed":
                    case "right_level_2_speed":
                    case "global_speed":
                        // Only the label changes here; the new speed reaches the device with the
                        // next setBsdSetting call, such as a commit tap.
                        tvSpeed.setText(param);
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
     * Builds the start Intent carrying the private PARAM_TYPE extra; pass one of the TYPE_
     * constants.
     */
    public static Intent buildIntent(Context context, int type) {
        Intent intent = new Intent(context, BSDSubSettingActivity.class);
        intent.putExtra(PARAM_TYPE, type);

        return intent;
    }

    @Override
    public void disconnectShutdown() {
        // After the base class handles the disconnect, the screen closes.
        super.disconnectShutdown();
        finish();
    }
}
