/*
 * Edits one driving-behaviour alarm type's settings on the connected device, with the type taken
 * from the launching intent. onCreate binds the views and then calls getDbaCapabilities, which
 * reads a cached capability set for the current firmware to show optional rows and set slider
 * ranges. It then calls getDbaSetting, which asks the device for the current values and fills the
 * widgets. Sliders store offsets from per-capability minimums, so the capability step must run
 * before values arrive or progress is miscomputed. The speed and TTC rows open ParamsInputActivity
 * for a result that onActivityResult writes back, and commit sends the widget state through
 * setDbaSetting.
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
import com.calverel.library.enums.IntelligentCapability.DbaType;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.ClipParamModel;
import com.calverel.library.model.DbaParamInfoModel;
import com.calverel.library.model.DbaTypeInfoModel;
import com.calverel.library.model.SnapshotParamModel;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetDbaSettingBO;
import com.calverel.library.model.bo.GetIntelligentDBACapabilitiesBO;
import com.calverel.library.model.dto.GetDbaSettingDTO;
import com.calverel.library.model.dto.SetDbaSettingDTO;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.PreferencesUtils;

public class DBASubSettingActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Intent extra key written by buildIntent and read in onCreate to choose the alarm type.
     */
    private static final String PARAM_TYPE = "param:type";
    
    /** 参数列表类型：疲劳驾驶 */
    public static final int TYPE_FATIGUE_DRIVING = 0;
    
    /**
     * Alarm type index from the intent, defaulting to fatigue driving; it picks the title, the
     * capability entry and the type sent in both device requests.
     */
    private int mType;
    
    private ToggleButton tbAlarm;
    
    private LinearLayout llParamsSetting;
    
    private LinearLayout llAlarmSound;
    
    private ToggleButton tbSoundSwitch;
    
    private RelativeLayout rlVolume;
    
    private TextView tvVolumeLevel;
    
    private SeekBar sbVolume;
    
    private LinearLayout llSensitivity;
    
    private TextView tvSensitivity;
    
    private SeekBar sbSensitivity;
    
    private RelativeLayout rlSpeed;
    
    private TextView tvSpeed;
    
    private RelativeLayout rlTtc;
    
    private TextView tvTtc;
    
    private LinearLayout llConfidence;
    
    private TextView tvConfidence;
    
    private SeekBar sbConfidence;
    
    private LinearLayout llEventCaptureControl;
    
    private ToggleButton tbEventCaptureSave;
    
    private ToggleButton tbEventCaptureUpload;
    
    private LinearLayout llEventVideoControl;
    
    private ToggleButton tbEventVideoSave;
    
    private ToggleButton tbEventVideoUpload;
    
    /**
     * Shared by the speed and TTC rows; onActivityResult tells their results apart by the returned
     * param_type, not by this code.
     */
    private final int REQUEST_CODE_SET_INPUT_PARAM = 2;
    
    /**
     * Lowest real volume; a SeekBar starts at 0, so progress = volume - mVolumeMin. Stays 0 when
     * no capability sets it.
     */
    private int mVolumeMin;
    
    /**
     * Lowest real sensitivity; same offset rule as mVolumeMin and also used by getSensitivityText
     * for its band limits.
     */
    private int mSensitivityMin;
    
    /**
     * Offset for the confidence slider; only read here, never assigned, so it stays 0.
     */
    private int mConfidenceMin;
    
    // The whole feature's voice switch and volume as read, sent back unchanged.
    private GetDbaSettingBO mDbaSettingBO = new GetDbaSettingBO();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dba_sub_setting);
        //Title
        mType = getIntent().getIntExtra(PARAM_TYPE, TYPE_FATIGUE_DRIVING);
        String title = "";
        switch(mType)
        {
            case TYPE_FATIGUE_DRIVING:
                title = getString(R.string.fatigue_driving);
                break;
            default:
                break;
        }
        initTitleBar(title);
        //Commit
        findViewById(R.id.btn_commit).setOnClickListener(this);
        //Alarm type
        TextView tvAlarmType = (TextView)findViewById(R.id.tv_alarm_type);
        tvAlarmType.setText(title);
        //Params setting
        tbAlarm = (ToggleButton)findViewById(R.id.tb_alarm);
        TextView tvAlarmHint = (TextView)findViewById(R.id.tv_alarm_hint);
        tvAlarmHint.setText("");
        // Shows the parameter rows only while the alarm is on; getDbaSetting applies the same rule
        // after loading.
        tbAlarm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                llParamsSetting.setVisibility(tbAlarm.isChecked() ? View.VISIBLE : View.GONE);
            }
        });
        // The click listener above reads this field only when clicked, so assigning it after
        // registration is fine.
        llParamsSetting = (LinearLayout)findViewById(R.id.ll_params_setting);
        //Alarm sound
        llAlarmSound = (LinearLayout)findViewById(R.id.ll_alarm_sound);
        tbSoundSwitch = (ToggleButton)findViewById(R.id.tb_volume);
        //Volume
        rlVolume = (RelativeLayout)findViewById(R.id.rl_volume);
        sbVolume = (SeekBar)findViewById(R.id.sb_volume);
        // Progress is the offset from the minimum, so the label shows progress + mVolumeMin, e.g.
        // min 1 and progress 4 shows 5.
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                setVolume(progress + mVolumeMin);
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                //Ignore
            }
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                //Ignore
            }
        });
        tvVolumeLevel = (TextView)findViewById(R.id.tv_volume);
        //Sensitivity
        llSensitivity = (LinearLayout)findViewById(R.id.ll_sensitivity);
        tvSensitivity = (TextView)findViewById(R.id.tv_sensitivity);
        sbSensitivity = (SeekBar)findViewById(R.id.sb_sensitivity);
        // Turns the slider offset back into the real value before banding it as low, middle or
        // high.
        sbSensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                tvSensitivity.setText(getSensitivityText(progress + mSensitivityMin));
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                //Ignore
            }
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                //Ignore
            }
        });
        //Speed
        rlSpeed = (RelativeLayout)findViewById(R.id.rl_speed);
        // Clicks on this row reach onClick, which opens the numeric input screen.
        rlSpeed.setOnClickListener(this);
        tvSpeed = (TextView)findViewById(R.id.tv_speed);
        //TTC
        rlTtc = (RelativeLayout)findViewById(R.id.rl_ttc);
        rlTtc.setOnClickListener(this);
        tvTtc = (TextView)findViewById(R.id.tv_ttc);
        //Confidence
        llConfidence = (LinearLayout)findViewById(R.id.ll_confidence);
        tvConfidence = (TextView)findViewById(R.id.tv_confidence);
        sbConfidence = (SeekBar)findViewById(R.id.sb_confidence);
        // Labels confidence with getSensitivityText, whose band limits come from the sensitivity
        // slider's range and minimum.
        sbConfidence.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                tvConfidence.setText(getSensitivityText(progress + mConfidenceMin));
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                //Ignore
            }
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                //Ignore
            }
        });
        //Event capture control
        llEventCaptureControl = (LinearLayout)findViewById(R.id.ll_event_capture_control);
        tbEventCaptureSave = (ToggleButton)findViewById(R.id.tb_save_to_sd);
        tbEventCaptureUpload = (ToggleButton)findViewById(R.id.tb_upload_to_platform);
        //Event video control
        llEventVideoControl = (LinearLayout)findViewById(R.id.ll_event_video_control);
        tbEventVideoSave = (ToggleButton)findViewById(R.id.tb_video_save_to_sd);
        tbEventVideoUpload = (ToggleButton)findViewById(R.id.tb_video_upload_to_platform);
        // Capabilities are read first, so the minimums and slider maxima are set before
        // getDbaSetting converts device values to progress.
        getDbaCapabilities();
        getDbaSetting();
    }
    
    /**
     * 报警音量设置
     * 
     * @param progress 音量值
     */
    private void setVolume(int progress)
    {
        // Only updates the label; the volume sent on commit is read back from the slider progress.
        tvVolumeLevel.setText(String.valueOf(progress));
    }
    
    /**
     * 根据条件获取敏感度文本信息
     * 
     * @param value 敏感度值
     * @return 获取的敏感度文本，低、中、高
     */
    private String getSensitivityText(int value)
    {
        // The top of the real range is rebuilt as slider max + minimum, then split in thirds with
        // integer division. For range 1..10 the max is 9, the top is 10 and a third is 3: values
        // 0..3 are low, 7..10 are high (above 6), and 4..6 are middle. Negative or out-of-range
        // values fall through to middle.
        int sensitivity = sbSensitivity.getMax() + mSensitivityMin;
        int oneThirdSensitivity = sensitivity / 3;
        String strSensitivity = value >= 0 && value <= oneThirdSensitivity ? getString(R.string.low)
            : (oneThirdSensitivity * 2 < value && value <= sensitivity) ? getString(R.string.high) : getString(R.string.middle);
        return strSensitivity;
    }
    
    /**
     * 获取当前固件版本的智能驾驶的能力集
     */
    private void getDbaCapabilities()
    {
        // Capabilities are cached in preferences keyed by the firmware info. When none are cached,
        // every optional row keeps its layout visibility and all minimums stay 0.
        GetIntelligentDBACapabilitiesBO capabilitiesBO = (GetIntelligentDBACapabilitiesBO)PreferencesUtils.getObjFromSp(
            DBASubSettingActivity.this,
            FirmwareUtil.getInstance(this).getFirmInfo(),
            "dba_capabilities");
        if (null == capabilitiesBO)
        {
            return;
        }
        DbaTypeInfoModel[] dbaTypeInfos = capabilitiesBO.getDbaTypeInfos();
        if (null != dbaTypeInfos)
        {
            for (DbaTypeInfoModel dbaTypeInfoModel : dbaTypeInfos)
            {
                // Only the entry for this screen's type is applied, and the loop breaks after the
                // first match.
                if (dbaTypeInfoModel.getType() != DbaType.getValue(mType))
                {
                    continue;
                }
                // 设备是否支持报警声音开关
                if (dbaTypeInfoModel.hasVolumeEnable())
                {
                    llAlarmSound.setVisibility(View.VISIBLE);
                }
                // 如果设备支持具体的音量值设置，就需要进行声音滑杆设置处理
                if (null != dbaTypeInfoModel.getVolume())
                {
                    rlVolume.setVisibility(View.VISIBLE);
                    mVolumeMin = dbaTypeInfoModel.getVolume().getMin();
                    int volumeMax = dbaTypeInfoModel.getVolume().getMax();
                    // The slider covers the width of the range, e.g. volume 1..10 gives max 9.
                    sbVolume.setMax(volumeMax - mVolumeMin);
                }
                // 如果设备支持具体的敏感度值设置，需要进行敏感度滑杆设置处理
                if (null != dbaTypeInfoModel.getSensitivity())
                {
                    llSensitivity.setVisibility(View.VISIBLE);
                    mSensitivityMin = dbaTypeInfoModel.getSensitivity().getMin();
                    int sensitivityMax = dbaTypeInfoModel.getSensitivity().getMax();
                    sbSensitivity.setMax(sensitivityMax - mSensitivityMin);
                }
                // 如果设备支持车速阈值设置，显示车速设置项
                if (null != dbaTypeInfoModel.getSpeed())
                {
                    // Speed has no range here; its value is typed in through ParamsInputActivity.
                    rlSpeed.setVisibility(View.VISIBLE);
                }
                // 设备支持事件抓拍时显示抓拍控制
                if (null != dbaTypeInfoModel.getSnapshot())
                {
                    llEventCaptureControl.setVisibility(View.VISIBLE);
                }
                // 设备支持事件录像时显示录像控制
                if (null != dbaTypeInfoModel.getClip())
                {
                    llEventVideoControl.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }
    
    /**
     * 获取DBA的当前取值
     */
    private void getDbaSetting()
    {
        GetDbaSettingDTO getDbaSettingDTO = new GetDbaSettingDTO();
        // Channel 1 is always queried; setDbaSetting writes to the same channel.
        getDbaSettingDTO.setChanNo(1);
        getDbaSettingDTO.setType(DbaType.getValue(mType));
        AdasApi.getDbaSetting(getDbaSettingDTO, new CalverelResponseListener<GetDbaSettingBO>()
        {
            @Override
            public void onCalverelResponseSuccess(GetDbaSettingBO responseObj)
            {
                // Kept so setDbaSetting can send the feature-wide voice switch and volume back.
                // Until this arrives, the default empty object is used.
                mDbaSettingBO = responseObj;
                DbaParamInfoModel[] dbaParamInfos = responseObj.getParamInfos();
                // Only the first parameter entry is read; with none, the widgets keep their layout
                // defaults.
                if (null != dbaParamInfos && dbaParamInfos.length > 0 && null != dbaParamInfos[0])
                {
                    tbAlarm.setChecked(dbaParamInfos[0].isEnable());
                    llParamsSetting.setVisibility(tbAlarm.isChecked() ? View.VISIBLE : View.GONE);
                    tbSoundSwitch.setChecked(dbaParamInfos[0].isVolumeEnable());
                    // Device values become slider offsets. Setting progress fires the listeners
                    // above, which refresh the labels when the value changes.
                    sbVolume.setProgress(dbaParamInfos[0].getVolume() - mVolumeMin);
                    sbSensitivity.setProgress(dbaParamInfos[0].getSensitivity() - mSensitivityMin);
                    // Kept as text because setDbaSetting later parses it with Integer.parseInt.
                    tvSpeed.setText(String.valueOf(dbaParamInfos[0].getSpeed()));
                    SnapshotParamModel snapshot = dbaParamInfos[0].getSnapshot();
                    if (null != snapshot)
                    {
                        tbEventCaptureSave.setChecked(snapshot.isSave());
                        tbEventCaptureUpload.setChecked(snapshot.isUpload());
                    }
                    ClipParamModel clip = dbaParamInfos[0].getClip();
                    if (null != clip)
                    {
                        tbEventVideoSave.setChecked(clip.isSave());
                        tbEventVideoUpload.setChecked(clip.isUpload());
                    }
                }
            }
            
            @Override
            public void onCalverelResponseFailure(BaseBO responseObj)
            {
                showToastFailure(DBASubSettingActivity.this, responseObj.getErrorMsg());
                // The screen closes on a read failure, so it never commits defaults that were
                // never loaded.
                finish();
            }
        });
    }
    
    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent(this, ParamsInputActivity.class);
        switch(v.getId())
        {
            case R.id.rl_speed:
                intent.putExtra("param_title", getString(R.string.speed_threshold));
                intent.putExtra("param_param", tvSpeed.getText().toString());
                // Only fatigue driving tags the request; onActivityResult routes fcw_speed to the
                // speed label.
                if (mType == TYPE_FATIGUE_DRIVING)
                {
                    intent.putExtra("param_type", "fcw_speed");
                }
                startActivityForResult(intent, REQUEST_CODE_SET_INPUT_PARAM);
                break;
            case R.id.rl_ttc:
                intent.putExtra("param_type", "fcw_ttc");
                intent.putExtra("param_title", getString(R.string.ttc_time));
                intent.putExtra("param_param", tvTtc.getText().toString());
                startActivityForResult(intent, REQUEST_CODE_SET_INPUT_PARAM);
                break;
            // Commit sends the whole form in one request.
            case R.id.btn_commit:
                setDbaSetting();
                break;
            default:
                break;
        }
    }
    
    /**
     * 设置智能驾驶操作参数协议
     */
    private void setDbaSetting()
    {
        SetDbaSettingDTO setDbaSettingDTO = new SetDbaSettingDTO();
        setDbaSettingDTO.setChanNo(1);
        // The top-level switch is always sent as on; the per-type switch comes from tbAlarm.
        setDbaSettingDTO.setEnable(true);
        // Feature-wide voice settings are sent back as they were read and are not editable here.
        setDbaSettingDTO.setVolumeEnable(mDbaSettingBO.isVolumeEnable());
        setDbaSettingDTO.setVolume(mDbaSettingBO.getVolume());
        DbaParamInfoModel[] dbaParamInfos = new DbaParamInfoModel[1];
        DbaParamInfoModel dbaParamInfo = new DbaParamInfoModel();
        // The raw type index is sent here, while getDbaSetting sends DbaType.getValue(mType).
        dbaParamInfo.setType(mType);
        dbaParamInfo.setEnable(tbAlarm.isChecked());
        dbaParamInfo.setVolumeEnable(tbSoundSwitch.isChecked());
        // Slider offsets are turned back into real values by adding each minimum, the reverse of
        // getDbaSetting.
        dbaParamInfo.setVolume(sbVolume.getProgress() + mVolumeMin);
        dbaParamInfo.setSensitivity(sbSensitivity.getProgress() + mSensitivityMin);
        // Integer.parseInt throws NumberFormatException when the label is not a whole number, such
        // as an empty label.
        int speed = Integer.parseInt(tvSpeed.getText().toString());
        dbaParamInfo.setSpeed(speed);
        // Snapshot and clip blocks are always sent, even when their rows were hidden for lack of
        // capability.
        SnapshotParamModel snapshotParam = new SnapshotParamModel();
        snapshotParam.setSave(tbEventCaptureSave.isChecked());
        snapshotParam.setUpload(tbEventCaptureUpload.isChecked());
        dbaParamInfo.setSnapshot(snapshotParam);
        ClipParamModel clipParam = new ClipParamModel();
        clipParam.setSave(tbEventVideoSave.isChecked());
        clipParam.setUpload(tbEventVideoUpload.isChecked());
        dbaParamInfo.setClip(clipParam);
        dbaParamInfos[0] = dbaParamInfo;
        setDbaSettingDTO.setParamInfos(dbaParamInfos);
        AdasApi.setDbaSetting(setDbaSettingDTO, new CalverelResponseListener<BaseBO>()
        {
            @Override
            public void onCalverelResponseSuccess(BaseBO responseObj)
            {
                showToastSuccess(DBASubSettingActivity.this, getString(R.string.setting_success));
                // Only success closes the screen; on failure the user stays with their edits and
                // can commit again.
                finish();
            }
            
            @Override
            public void onCalverelResponseFailure(BaseBO responseObj)
            {
                showToastFailure(DBASubSettingActivity.this, responseObj.getErrorMsg());
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled input screen or a result without data leaves the labels unchanged.
        if (RESULT_OK != resultCode || null == data)
        {
            return;
        }
        String paramType = "";
        String param = "";
        if (requestCode == REQUEST_CODE_SET_INPUT_PARAM)
        {
            paramType = data.getStringExtra("param_type");
            param = data.getStringExtra("param_param");
            // All speed tags update the single speed label; unknown tags are ignored.
            switch(paramType)
            {
                case "fcw_ttc":
                    tvTtc.setText(param);
                    break;
                case "fcw_speed":
                case "pcw_speed":
                case "ldw_speed":
                case "hmw_speed":
                    tvSpeed.setText(param);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Use this to open the screen, so the type extra uses the key that onCreate reads.
     */
    public static Intent buildIntent(Context context, int type)
    {
        Intent intent = new Intent(context, DBASubSettingActivity.class);
        intent.putExtra(DBASubSettingActivity.PARAM_TYPE, type);
        return intent;
    }
    
    @Override
    public void disconnectShutdown()
    {
        // Losing the device connection closes the screen, because its values can no longer be read
        // or sent.
        super.disconnectShutdown();
        finish();
    }
}
