/*
 * Shows and edits the settings of one ADAS warning sub-type on a device, chosen by the int type
 * that buildIntent puts in the launching Intent. onCreate binds the views and wires the listeners.
 * initViewByCapabilities then shows only the rows the stored capabilities allow and sets each
 * SeekBar range, and getAdasSetting reads the current values from the device into the views. The
 * alarm and voice toggles, each SeekBar release and the commit button call setAdasSetting, which
 * does nothing until the first read succeeds and then rebuilds one full parameter record from the
 * views and sends it. Speed, collision time and sensitivity level are edited on child screens;
 * their results come back through onActivityResult into text views that the next save reads.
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
import com.calverel.library.enums.IntelligentCapability.AdasType;
import com.calverel.library.enums.IntelligentCapability.SensitivityType;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.AdasParamInfoModel;
import com.calverel.library.model.AdasTypeInfoModel;
import com.calverel.library.model.ClipParamModel;
import com.calverel.library.model.SnapshotParamModel;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetAdasSettingBO;
import com.calverel.library.model.bo.GetIntelligentADASCapabilitiesBO;
import com.calverel.library.model.dto.GetAdasSettingDTO;
import com.calverel.library.model.dto.SetAdasSettingDTO;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.TranslateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * ADAS子功能设置界面，可以设置四个子功能
 */
public class ADASSubSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These four values are the only ones recognised by the switches in onCreate and in the speed
     * branch of onClick. Any other value leaves the title and hint empty and sends no speed
     * param_type.
     */
    public static final int TYPE_FCW = 0; // 前车碰撞预警
    public static final int TYPE_LDW = 1; // 车道偏离预警
    public static final int TYPE_HMW = 2; // 车头间距预警
    public static final int TYPE_PCW = 3; // 行人碰撞预警
    /**
     * buildIntent writes this extra and onCreate reads it with a default of 0, so a launch without
     * it opens the TYPE_FCW screen.
     */
    private static final String PARAM_TYPE = "param:type"; // 参数所对应ADAS子类型，0-前车碰撞预警，1-车道偏离预警，2-车头间距预警，3-行人碰撞预警
    /**
     * The request codes tell onActivityResult which child screen answered: 0x01 is the list screen
     * for sensitivity level, 0x02 the input screen for speed or collision time.
     */
    private static final int REQUEST_CODE_SET_SINGLE_PARAM = 0x01;
    private static final int REQUEST_CODE_SET_INPUT_PARAM = 0x02;

    private int mType; // ADAS子类型，0-前车碰撞预警，1-车道偏离预警，2-车头间距预警，3-行人碰撞预警
    private ToggleButton tbAlarm; // 是否开启预警
    private ToggleButton tbVolume; // 是否开启语音播报
    private SeekBar sbVolume; // 声音大小
    /**
     * A SeekBar always starts at 0, so each device range is stored as an offset: progress = value
     * - min on read and value = progress + min on save. For example, a range of 1..10 gives max 9,
     * and a device value of 4 shows as progress 3.
     */
    private int mVolumeMin; // 声音大小SeekBar设备支持的最小值
    private TextView tvSensitivity; // 报警灵敏度
    private SeekBar sbSensitivity; // 报警灵敏度
    /**
     * Uses the same offset scheme as mVolumeMin. It stays 0 when the capabilities give no
     * sensitivity range, so the progress then equals the raw value.
     */
    private int mSensitivityMin; // 报警灵敏度SeekBar设备支持的最小值
    private LinearLayout llParamsSetting; // 语音播报、报警灵敏度设置区域
    private LinearLayout llSensitivity; // 报警灵敏度设置区域
    private RelativeLayout rlSensitivityLevel; // 灵敏度类型
    private TextView tvSensitivityLevel; // 灵敏度类型的值
    /**
     * Raw level names from the capabilities. The list stays empty when none are reported, and the
     * list screen then gets no options.
     */
    private List<String> mSensitivityLevelList = new ArrayList<>(); // 灵敏度类型集合
    /**
     * Translated names in the same order as mSensitivityLevelList, so a position in one list names
     * the same level in the other. It is rebuilt each time the list screen opens.
     */
    private List<String> mSensitivityLevelCNList = new ArrayList<>(); // 灵敏度类型中文集合
    private RelativeLayout rlSpeed; // 速度阈值(km/h)
    private TextView tvSpeed; // 速度阈值(km/h)的值
    private RelativeLayout rlTtc; // 碰撞时间(s)
    private TextView tvTtc; // 碰撞时间(s)的值
    private LinearLayout llConfidence; // 置信度区域
    private TextView tvConfidence; // 置信度
    private SeekBar sbConfidence; // 置信度
    /**
     * Uses the same offset scheme as mVolumeMin, applied to sbConfidence and its label.
     */
    private int mConfidenceMin; // 置信度SeekBar设备支持的最小值

    private LinearLayout llEventCaptureControl; // 事件抓拍参数设置区域
    private ToggleButton tbEventCaptureSave; // 存储至录像SD
    private ToggleButton tbEventCaptureUpload; // 上传到平台

    private LinearLayout llEventVideoControl; // 事件录像参数设置区域
    private ToggleButton tbEventVideoSave; // 存储至录像SD
    private ToggleButton tbEventVideoUpload; // 上传到平台

    /**
     * The first parameter record of the last successful read. It is forwarded to the child screens
     * as param_adas_obj and is null until that read completes.
     */
    private AdasParamInfoModel mAdasParamInfoModel;
    // The whole feature's voice switch and volume as read, sent back unchanged.
    private GetAdasSettingBO mAdasSettingBO = new GetAdasSettingBO();
    /**
     * setAdasSetting checks this flag. Before the read arrives, a save would send view defaults
     * the device never reported, together with empty voice settings for the feature.
     */
    private boolean mAdasSettingLoaded; // 是否已读取到设备设置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adas_sub_setting);
        // A missing extra falls back to 0, which is TYPE_FCW.
        mType = getIntent().getIntExtra(PARAM_TYPE, 0);
        String title = "";
        String subTitle = "";
        // Picks the title and hint for the sub-type. The default branch keeps both empty strings.
        switch (mType) {
            case TYPE_FCW:
                title = getString(R.string.fcw);
                subTitle = getString(R.string.fcw_function_hint);
                break;
            case TYPE_LDW:
                title = getString(R.string.ldw);
                subTitle = getString(R.string.ldw_function_hint);
                break;
            case TYPE_HMW:
                title = getString(R.string.hmw);
                subTitle = getString(R.string.hmw_function_hint);
                break;
            case TYPE_PCW:
                title = getString(R.string.pcw);
                subTitle = getString(R.string.pcw_function_hint);
                break;
            default:
        }

        initTitleBar(title);
        // The commit button goes through onClick, which routes its id to setAdasSetting.
        findViewById(R.id.btn_commit).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_alarm_type)).setText(title);

        tbAlarm = (ToggleButton) findViewById(R.id.tb_alarm);
        ((TextView) findViewById(R.id.tv_alarm_hint)).setText(subTitle);
        // llParamsSetting is assigned a few lines below. The listener reads it only on a click,
        // which comes after onCreate has finished. Each click shows or hides the area and saves at
        // once.
        tbAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llParamsSetting.setVisibility(tbAlarm.isChecked() ? View.VISIBLE : View.GONE);
                setAdasSetting();
            }
        });

        llParamsSetting = (LinearLayout) findViewById(R.id.ll_params_setting);
        // 语音播报
        tbVolume = (ToggleButton) findViewById(R.id.tb_volume);
        tbVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAdasSetting();
            }
        });
        sbVolume = (SeekBar) findViewById(R.id.sb_volume);
        // Volume has no label to update, and it saves only when the thumb is released, so one drag
        // sends one request instead of one per step.
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // do nothing
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setAdasSetting();
            }
        });
        // 报警灵敏度
        llSensitivity = (LinearLayout) findViewById(R.id.ll_sensitivity);
        tvSensitivity = (TextView) findViewById(R.id.tv_sensitivity);
        sbSensitivity = (SeekBar) findViewById(R.id.sb_sensitivity);
        // The label shows the device value (progress + min) while dragging, and the save waits for
        // release.
        sbSensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvSensitivity.setText(String.valueOf(progress + mSensitivityMin));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setAdasSetting();
            }
        });
        // 灵敏度类型
        rlSensitivityLevel = (RelativeLayout) findViewById(R.id.rl_sensitivity_level);
        // The speed, collision time and level rows share the Activity's onClick, which dispatches
        // on the view id.
        rlSensitivityLevel.setOnClickListener(this);
        tvSensitivityLevel = (TextView) findViewById(R.id.tv_sensitivity_level);
        // 速度阈值(km/h)
        rlSpeed = (RelativeLayout) findViewById(R.id.rl_speed);
        rlSpeed.setOnClickListener(this);
        tvSpeed = (TextView) findViewById(R.id.tv_speed);
        // 碰撞时间(s)
        rlTtc = (RelativeLayout) findViewById(R.id.rl_ttc);
        rlTtc.setOnClickListener(this);
        tvTtc = (TextView) findViewById(R.id.tv_ttc);
        // 置信度
        llConfidence = (LinearLayout) findViewById(R.id.ll_confidence);
        tvConfidence = (TextView) findViewById(R.id.tv_confidence);
        sbConfidence = (SeekBar) findViewById(R.id.sb_confidence);
        // Works the same way as sensitivity: a live label with the min offset, and a save on
        // release.
        sbConfidence.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvConfidence.setText(String.valueOf(progress + mConfidenceMin));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setAdasSetting();
            }
        });
        // 事件抓拍参数设置区域
        llEventCaptureControl = (LinearLayout) findViewById(R.id.ll_event_capture_control);
        // The capture and recording toggles have no listener. Their state is read only when a save
        // runs.
        tbEventCaptureSave = (ToggleButton) findViewById(R.id.tb_save_to_sd);
        tbEventCaptureUpload = (ToggleButton) findViewById(R.id.tb_upload_to_platform);
        // 事件录像参数设置区域
        llEventVideoControl = (LinearLayout) findViewById(R.id.ll_event_video_control);
        tbEventVideoSave = (ToggleButton) findViewById(R.id.tb_video_save_to_sd);
        tbEventVideoUpload = (ToggleButton) findViewById(R.id.tb_video_upload_to_platform);

        // The mins and maxes set here are subtracted when the read response fills the seek bars.
        // That is why the capabilities are applied before the read is started.
        initViewByCapabilities(); // 根据能力集设置UI展示
        getAdasSetting();
    }

    /**
     * 根据能力集设置UI展示
     */
    private void initViewByCapabilities() {
        // Capabilities are looked up in preferences under a key from the firmware info, plus the
        // name adas_capabilities. If nothing is stored, the loop is skipped, the layout's default
        // visibility stays and every min stays 0.
        String firmInfo = FirmwareUtil.getInstance(this).getFirmInfo();
        GetIntelligentADASCapabilitiesBO getIntelligentADASCapabilitiesBO =
                (GetIntelligentADASCapabilitiesBO) PreferencesUtils.getObjFromSp(this, firmInfo, "adas_capabilities");

        int max;
        if (getIntelligentADASCapabilitiesBO != null && getIntelligentADASCapabilitiesBO.getAdasTypeInfos() != null) {
            for (AdasTypeInfoModel adasTypeInfoModel : getIntelligentADASCapabilitiesBO.getAdasTypeInfos()) {
                // Compares the entry's type with AdasType.getValue of the current sub-type. Only
                // the first match is applied, because of the break at the end.
                if (adasTypeInfoModel.getType() == AdasType.getValue(mType)) {
                    // 报警开关
                    ((View) tbAlarm.getParent()).setVisibility(adasTypeInfoModel.hasEnable() ? View.VISIBLE : View.GONE);
                    findViewById(R.id.tv_alarm_hint).setVisibility(adasTypeInfoModel.hasEnable() ? View.VISIBLE : View.GONE);
                    // 语音播报开关
                    ((View) tbVolume.getParent()).setVisibility(adasTypeInfoModel.hasVolumeEnable() ? View.VISIBLE : View.GONE);
                    // 声音大小
                    if (adasTypeInfoModel.getVolume() != null) {
                        ((View) sbVolume.getParent()).setVisibility(View.VISIBLE);
                        // Example: a volume range of 0..15 gives max 15 and min 0, and progress
                        // equals the value.
                        mVolumeMin = adasTypeInfoModel.getVolume().getMin();
                        max = adasTypeInfoModel.getVolume().getMax();
                        sbVolume.setMax(max - mVolumeMin);
                    } else {
                        ((View) sbVolume.getParent()).setVisibility(View.GONE);
                    }
                    // 报警灵敏度
                    if (adasTypeInfoModel.getSensitivity() != null) {
                        // Unlike the voice row, the sensitivity, level, speed, collision time,
                        // confidence, capture and recording areas are only made visible here. A
                        // missing capability leaves their layout visibility as it is.
                        llSensitivity.setVisibility(View.VISIBLE);
                        mSensitivityMin = adasTypeInfoModel.getSensitivity().getMin();
                        max = adasTypeInfoModel.getSensitivity().getMax();
                        sbSensitivity.setMax(max - mSensitivityMin);
                    }
                    // 灵敏度类型
                    if (adasTypeInfoModel.getSensitivityList() != null) {
                        rlSensitivityLevel.setVisibility(View.VISIBLE);
                        // These raw names feed the list screen and are used to map the shown text
                        // back to a SensitivityType on save.
                        mSensitivityLevelList = adasTypeInfoModel.getSensitivityList();
                    }
                    // 速度阈值(km/h)
                    if (adasTypeInfoModel.getSpeed() != null) {
                        rlSpeed.setVisibility(View.VISIBLE);
                    }
                    // 碰撞时间(s)
                    if (adasTypeInfoModel.getTtc() != null) {
                        rlTtc.setVisibility(View.VISIBLE);
                    }
                    // 置信度
                    if (adasTypeInfoModel.getConfidence() != null) {
                        llConfidence.setVisibility(View.VISIBLE);
                        mConfidenceMin = adasTypeInfoModel.getConfidence().getMin();
                        max = adasTypeInfoModel.getConfidence().getMax();
                        sbConfidence.setMax(max - mConfidenceMin);
                    }
                    // 事件抓拍参数设置区域
                    if (adasTypeInfoModel.getSnapshot() != null) {
                        llEventCaptureControl.setVisibility(View.VISIBLE);
                    }
                    // 事件录像参数设置区域
                    if (adasTypeInfoModel.getClip() != null) {
                        llEventVideoControl.setVisibility(View.VISIBLE);
                    }
                    // Ends the search after the matching entry, so any later entry with the same
                    // type is ignored.
                    break;
                }
            }
        }
    }

    /**
     * Reads channel 1 for the current sub-type. On success it stores the whole response and fills
     * the views from the first record. On failure it shows the error and closes the screen,
     * because it cannot save without a read.
     */
    private void getAdasSetting() {
        GetAdasSettingDTO getAdasSettingDTO = new GetAdasSettingDTO();
        getAdasSettingDTO.setChanNo(1);
        getAdasSettingDTO.setType(AdasType.getValue(mType));
        AdasApi.getAdasSetting(getAdasSettingDTO, new CalverelResponseListener<GetAdasSettingBO>() {
            @Override
            public void onCalverelResponseSuccess(GetAdasSettingBO responseBody) {
                // Kept so that every save and child screen sends back the feature-level voice
                // switch and volume the device reported.
                mAdasSettingBO = responseBody;
                mAdasSettingLoaded = true;
                AdasParamInfoModel[] adasParamInfos = responseBody.getParamInfos();
                // With a null or empty array, the loaded flag is still true, but the views keep
                // their defaults and mAdasParamInfoModel stays null.
                if (adasParamInfos != null && adasParamInfos.length > 0) {
                    if (adasParamInfos[0] != null) {
                        mAdasParamInfoModel = adasParamInfos[0];
                        tbAlarm.setChecked(mAdasParamInfoModel.isEnable()); // 报警开关
                        // If the alarm row was hidden because the capabilities report no enable
                        // switch, the parameter area is always shown. Otherwise it follows the
                        // toggle.
                        if (View.GONE == ((View) tbAlarm.getParent()).getVisibility()) {
                            llParamsSetting.setVisibility(View.VISIBLE);
                        } else {
                            llParamsSetting.setVisibility(tbAlarm.isChecked() ? View.VISIBLE : View.GONE);
                        }
                        // 语音播报
                        tbVolume.setChecked(mAdasParamInfoModel.isVolumeEnable());
                        // Example: a volume of 6 with min 1 gives progress 5. For sensitivity and
                        // confidence, a changed progress also calls onProgressChanged, which fills
                        // their labels.
                        sbVolume.setProgress(mAdasParamInfoModel.getVolume() - mVolumeMin);
                        // 报警灵敏度
                        sbSensitivity.setProgress(mAdasParamInfoModel.getSensitivity() - mSensitivityMin);
                        // 灵敏度类型
                        if (mAdasParamInfoModel.getSensitivityLevel() != null) {
                            // The shown text is the translation of the level's description, and it
                            // is the text that setAdasSetting later searches for.
                            tvSensitivityLevel.setText(TranslateUtil.translateToCN(adasParamInfos[0].getSensitivityLevel().getDescription(), ADASSubSettingActivity.this));
                        }
                        // 速度阈值(km/h)
                        tvSpeed.setText(String.valueOf(mAdasParamInfoModel.getSpeed()));
                        // 碰撞时间(s)
                        tvTtc.setText(String.valueOf(mAdasParamInfoModel.getTtc()));
                        // 置信度
                        sbConfidence.setProgress(mAdasParamInfoModel.getConfidence() - mConfidenceMin);
                        // 事件抓拍参数设置区域
                        if (mAdasParamInfoModel.getSnapshot() != null) {
                            tbEventCaptureSave.setChecked(mAdasParamInfoModel.getSnapshot().isSave());
                            tbEventCaptureUpload.setChecked(mAdasParamInfoModel.getSnapshot().isUpload());
                        }
                        // 事件录像参数设置区域
                        if (mAdasParamInfoModel.getClip() != null) {
                            tbEventVideoSave.setChecked(mAdasParamInfoModel.getClip().isSave());
                            tbEventVideoUpload.setChecked(mAdasParamInfoModel.getClip().isUpload());
                        }
                    }
                }
            }

            @Override
            public void onCalverelResponseFailure(BaseBO errorResponse) {
                showToastFailure(ADASSubSettingActivity.this, errorResponse.getErrorMsg());
                // The error toast comes first, then the screen closes.
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The input-screen Intent is built first and carries the feature's voice settings. Only
        // the speed and collision-time branches use it; commit and level ignore it.
        Intent intent = new Intent(this, ParamsInputActivity.class);
        intent.putExtra("param_volume_enable", mAdasSettingBO.isVolumeEnable());
        intent.putExtra("param_volume", mAdasSettingBO.getVolume());

        switch (v.getId()) {
            // 速度阈值(km/h)
            case R.id.rl_speed:
                intent.putExtra("param_title", getString(R.string.speed_threshold));
                intent.putExtra("param_param", tvSpeed.getText().toString());
                // The param_type tag names the sub-type's speed field. onActivityResult maps all
                // four tags back to tvSpeed.
                switch (mType) {
                    case ADASSubSettingActivity.TYPE_FCW:
                        intent.putExtra("param_type", "fcw_speed");
                        break;
                    case ADASSubSettingActivity.TYPE_LDW:
                        intent.putExtra("param_type", "ldw_speed");
                        break;
                    case ADASSubSettingActivity.TYPE_HMW:
                        intent.putExtra("param_type", "hmw_speed");
                        break;
                    case ADASSubSettingActivity.TYPE_PCW:
                        intent.putExtra("param_type", "pcw_speed");
                        break;
                    default:
                }
                // Passes the current record so the child screen sees the other values. It is null
                // if the read returned no record.
                intent.putExtra("param_adas_obj", mAdasParamInfoModel);
                startActivityForResult(intent, REQUEST_CODE_SET_INPUT_PARAM);
                break;
            // 碰撞时间(s)
            case R.id.rl_ttc:
                // Collision time is always tagged fcw_ttc, whatever mType is, and this is the only
                // tag onActivityResult routes to tvTtc.
                intent.putExtra("param_type", "fcw_ttc");
                intent.putExtra("param_title", getString(R.string.ttc_time));
                intent.putExtra("param_param", tvTtc.getText().toString());
                intent.putExtra("param_adas_obj", mAdasParamInfoModel);
                startActivityForResult(intent, REQUEST_CODE_SET_INPUT_PARAM);
                break;
            case R.id.btn_commit:
                setAdasSetting();
                break;
            // 灵敏度类型
            case R.id.rl_sensitivity_level:
                gotoSensitivityLevelList();
                break;
            default:
        }
    }

    /**
     * 跳转到灵敏度类型列表选择界面
     */
    private void gotoSensitivityLevelList() {
        // The translated list is rebuilt from the raw list every time, so both lists have the same
        // length and order.
        mSensitivityLevelCNList.clear();
        for (int i = 0; i < mSensitivityLevelList.size(); i++) {
            mSensitivityLevelCNList.add(TranslateUtil.translateToCN(mSensitivityLevelList.get(i), this));
        }

        // Raw names go out as param_options_request and translated names as param_options_show,
        // position for position. Position 1 in one array names the same level as position 1 in the
        // other.
        CharSequence[] key = new CharSequence[mSensitivityLevelList.size()];
        mSensitivityLevelList.toArray(key);

        CharSequence[] value = new CharSequence[mSensitivityLevelCNList.size()];
        mSensitivityLevelCNList.toArray(value);

        Bundle bundle = new Bundle();
        bundle.putCharSequenceArray("param_options_show", value);
        bundle.putCharSequenceArray("param_options_request", key);
        bundle.putString("param_title", getString(R.string.sensitivity));
        // The current translated text is sent as the preselected option.
        bundle.putString("param_param", tvSensitivityLevel.getText().toString());
        bundle.putString("param_type", "type_sensitivity_level");
        bundle.putBoolean("param_volume_enable", mAdasSettingBO.isVolumeEnable());
        bundle.putInt("param_volume", mAdasSettingBO.getVolume());
        bundle.putSerializable("param_adas_obj", mAdasParamInfoModel);
        Intent intent = new Intent(this, ParamsListActivity.class);
        intent.putExtras(bundle);
        // The choice returns through onActivityResult with REQUEST_CODE_SET_SINGLE_PARAM and is
        // written to tvSensitivityLevel.
        startActivityForResult(intent, REQUEST_CODE_SET_SINGLE_PARAM);
    }

    /**
     * Builds the whole request from the current view state rather than from the stored record, so
     * every visible and hidden field is sent on every save.
     */
    private void setAdasSetting() {
        if (!mAdasSettingLoaded) {
            return;
        }
        SetAdasSettingDTO adasSettingDTO = new SetAdasSettingDTO();
        adasSettingDTO.setChanNo(1);
        // The feature-level enable is always sent as true. The voice switch and volume come from
        // the read response.
        adasSettingDTO.setEnable(true);
        adasSettingDTO.setVolumeEnable(mAdasSettingBO.isVolumeEnable());
        adasSettingDTO.setVolume(mAdasSettingBO.getVolume());
        // The single-element array means only the current sub-type's record is sent.
        AdasParamInfoModel[] adasParamInfoModels = new AdasParamInfoModel[1];

        AdasParamInfoModel adasParamInfoModel = new AdasParamInfoModel();
        adasParamInfoModel.setType(mType);
        adasParamInfoModel.setEnable(tbAlarm.isChecked());
        adasParamInfoModel.setVolumeEnable(tbVolume.isChecked());
        // This reverses the offset: progress 5 with min 1 sends 6. The same rule applies to
        // sensitivity and confidence.
        adasParamInfoModel.setVolume(sbVolume.getProgress() + mVolumeMin);
        adasParamInfoModel.setSensitivity(sbSensitivity.getProgress() + mSensitivityMin);
        if (rlSensitivityLevel.getVisibility() == View.VISIBLE) {
            // tvSensitivityLevel holds the translated text, so it is looked up in the translated
            // list. The raw name at the position found selects the SensitivityType.
            // mSensitivityLevelCNList is only filled when the list screen is opened. Until then
            // the index is -1 and no level is sent.
            int index = mSensitivityLevelCNList.indexOf(tvSensitivityLevel.getText().toString());
            if (index != -1) {
                String level = mSensitivityLevelList.get(index);
                // Checks every SensitivityType description against the raw name. If none matches,
                // the level is left unset.
                for (SensitivityType sensitivityType : SensitivityType.values()) {
                    if (sensitivityType.getDescription().equals(level)) {
                        adasParamInfoModel.setSensitivityLevel(sensitivityType);
                    }
                }
            }
        }
        // Speed and collision time are parsed from their text views, which hold the device values
        // or whatever the input screen returned.
        adasParamInfoModel.setSpeed(Integer.parseInt(tvSpeed.getText().toString()));
        adasParamInfoModel.setTtc(Integer.parseInt(tvTtc.getText().toString()));
        adasParamInfoModel.setConfidence(sbConfidence.getProgress() + mConfidenceMin);

        // The capture and recording records are sent even when their areas are hidden. Their
        // toggles then keep the read values or the layout defaults.
        SnapshotParamModel snapshot = new SnapshotParamModel(); // 事件抓拍参数
        snapshot.setSave(tbEventCaptureSave.isChecked());
        snapshot.setUpload(tbEventCaptureUpload.isChecked());
        adasParamInfoModel.setSnapshot(snapshot);

        ClipParamModel clip = new ClipParamModel(); // 事件录像参数
        clip.setSave(tbEventVideoSave.isChecked());
        clip.setUpload(tbEventVideoUpload.isChecked());
        adasParamInfoModel.setClip(clip);
        adasParamInfoModels[0] = adasParamInfoModel;
        adasSettingDTO.setParamInfos(adasParamInfoModels);
        // Either result only shows a toast. The views are not read again, so they keep the user's
        // values even when the device rejects them.
        AdasApi.setAdasSetting(adasSettingDTO, new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO responseBody) {
                showToastSuccess(ADASSubSettingActivity.this, getString(R.string.setting_success));
            }

            @Override
            public void onCalverelResponseFailure(BaseBO errorResponse) {
                showToastFailure(ADASSubSettingActivity.this, errorResponse.getErrorMsg());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or a missing result Intent leaves every view unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        String type = data.getStringExtra("param_type");
        String value = data.getStringExtra("param_param");
        switch (requestCode) {
            case REQUEST_CODE_SET_SINGLE_PARAM: // 灵敏度类型
                // The returned text is stored as given. setAdasSetting finds its position in
                // mSensitivityLevelCNList.
                tvSensitivityLevel.setText(value);
                break;
            case REQUEST_CODE_SET_INPUT_PARAM:  // 速度阈值或碰撞时间
                // The tag set in onClick decides which text view receives the value. An
                // unrecognised tag changes nothing.
                switch (type) {
                    case "fcw_speed":
                    case "ldw_speed":
                    case "hmw_speed":
                    case "pcw_speed":
                        tvSpeed.setText(value);
                        break;
                    case "fcw_ttc":
                        tvTtc.setText(value);
                        break;
                    default:
                }
                break;
        }
    }


    /**
     * Packs the sub-type under PARAM_TYPE, the key that onCreate reads back.
     */
    public static Intent buildIntent(Context context, int type) {
        Intent intent = new Intent(context, ADASSubSettingActivity.class);
        intent.putExtra(PARAM_TYPE, type);
        return intent;
    }

    @Override
    public void disconnectShutdown() {
        super.disconnectShutdown();
        // After the base class handles the lost connection, the screen closes, since it cannot
        // read or save without the device.
        finish();
    }
}
