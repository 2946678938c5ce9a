/*
 * Shows a single-choice list of options passed in by the launching screen and returns the chosen
 * one to the caller. onCreate reads a shown-label array and a matching request-value array, marks
 * the label equal to the current value, and each row tap or the commit button goes through
 * setSingleParamRequest. Play buffer, platform and feedback types return at once, the sensitivity
 * type goes through AdasApi, and any other type goes to the device: through SystemSettingApi under
 * the new protocol, or as AmbaUtil message 2 under the old one, whose reply comes back through
 * receiverMessage and the handler. On a confirmed success the activity sets RESULT_OK with the
 * shown label and its type, then finishes.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverel.library.CalverelApi;
import com.calverel.library.api.AdasApi;
import com.calverel.library.api.SystemSettingApi;
import com.calverel.library.enums.DeviceCapability.LCDAutoPowerOffType;
import com.calverel.library.enums.DeviceCapability.LanguageType;
import com.calverel.library.enums.DeviceCapability.ScreenSaverTimeType;
import com.calverel.library.enums.DeviceCapability.ShutdownDelayType;
import com.calverel.library.enums.DeviceCapability.StandbyScreenType;
import com.calverel.library.enums.DeviceCapability.UnitType;
import com.calverel.library.enums.ImageCapability.AspectRatioType;
import com.calverel.library.enums.ImageCapability.EncodeModeType;
import com.calverel.library.enums.ImageCapability.ResolutionType;
import com.calverel.library.enums.ImageCapability.VideoFormatType;
import com.calverel.library.enums.ImageCapability.VideoQualityType;
import com.calverel.library.enums.IntelligentCapability.ParkingSurveillanceModeType;
import com.calverel.library.enums.IntelligentCapability.ParkingSurveillanceVoltageType;
import com.calverel.library.enums.IntelligentCapability.SensitivityType;
import com.calverel.library.enums.IntelligentCapability.SensorType;
import com.calverel.library.enums.NetworkCapability.WifiAutoShutdownType;
import com.calverel.library.enums.StorageCapability.ClipDurationType;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.AdasParamInfoModel;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.SetSettingBO;
import com.calverel.library.model.dto.SetAdasSettingDTO;
import com.calverel.library.model.dto.SetSettingDTO;
import com.hikvision.automobile.R;
import com.hikvision.automobile.adapter.ParamListAdapter;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.model.OptionsModel;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.AppUpdateUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.WeakReferenceHandler;

import java.util.ArrayList;
import java.util.List;

/*
* 列表式设置项
* */
public class ParamsListActivity extends BaseActivity implements AmbaListener, WeakReferenceHandler.IHandler, View.OnClickListener{
    /**
     * TAG is also the key under which this listener is registered with AmbaUtil and later removed
     * in onPause, so both calls must use the same value.
     */
    private final String TAG = ParamsListActivity.class.getSimpleName();
    //页面展示的值
    public static final String PARAM_OPTIONS_SHOW = "param_options_show";
    //请求设置时使用的值
    public static final String PARAM_OPTIONS_REQUEST = "param_options_request";
    /**
     * Key for the text passed to initTitleBar.
     */
    public static final String PARAM_TITLE = "param_title";
    //当前具体设置项
    public static final String PARAM_PARAM = "param_param";
    //具体setting的type
    public static final String PARAM_TYPE = "param_type";
    //线程消息机制
    private WeakReferenceHandler<ParamsListActivity> mHandler = new WeakReferenceHandler<>(this);

    //播放缓冲设置
    public static final String TYPE_PLAY_BUFFER = "type_play_buffer";
    //选择平台类型
    public static final String TYPE_PLATFORM_TYPE = "type_platform_type";
    //反馈——选择序列号
    public static final String TYPE_FEEDBACK_SERIAL_NUMBER = "feedback_serial_number";
    //反馈——选择视频源
    public static final String TYPE_FEEDBACK_VIDEO_SOURCE = "feedback_video_source";
    //ADAS——灵敏度设置
    public static final String TYPE_SENSITIVITY_LEVEL = "type_sensitivity_level";
    //adas灵敏度设置对象
    public static final String PARAM_ADAS_OBJ = "param_adas_obj";

    /**
     * Labels shown in the list; index i here pairs with index i in mOptionsRequest, which holds
     * the value sent to the device or stored.
     */
    private CharSequence[] mOptionsShow;
    private CharSequence[] mOptionsRequest;
    /**
     * Setting type from the intent; it picks the branch in setSingleParamRequest and, for device
     * settings, is the key sent with the request and checked against the reply.
     */
    private String mType;
    /**
     * Index of the selected option in both arrays; it stays 0 when the current value matches no
     * label, so committing without a tap sends the first option.
     */
    private int mChosenPosition;
    /**
     * One model per shown label, in the same order, and only the selected one gets its status set
     * to true.
     */
    private List<OptionsModel> mOptionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_params_list);
        ListView lv = findViewById(R.id.lv_param);
        Bundle bundle = getIntent().getExtras();
        // Without extras the screen stays empty: no title, no list, and the commit button has no
        // listener.
        if(bundle == null){
            return;
        }
        mOptionsShow = bundle.getCharSequenceArray(PARAM_OPTIONS_SHOW);
        mOptionsRequest = bundle.getCharSequenceArray(PARAM_OPTIONS_REQUEST);
        String currentParam = bundle.getString(PARAM_PARAM);
        mType = bundle.getString(PARAM_TYPE);
        String title = bundle.getString(PARAM_TITLE);
        initTitleBar(title);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        final TextView tvTip = findViewById(R.id.tv_tip);
        // The tip text is visible only for the play buffer type.
        if(TYPE_PLAY_BUFFER.equalsIgnoreCase(mType)){
            tvTip.setVisibility(View.VISIBLE);
        }else{
            tvTip.setVisibility(View.GONE);
        }
        // With no labels the list gets no adapter, but the commit button is already wired at this
        // point.
        if(mOptionsShow == null){
            return;
        }
        for(CharSequence optionItem : mOptionsShow){
            mOptionList.add(new OptionsModel(optionItem));
        }
        // Labels are compared with case-sensitive equals and the first match wins; for example
        // labels "720P","1080P" with current value "1080P" give mChosenPosition 1.
        for(int i = 0; i < mOptionList.size(); i++){
            if(mOptionList.get(i).getOptionName().equals(currentParam)){
                mChosenPosition = i;
                mOptionList.get(i).setStatus(true);
                break;
            }
        }
        final ParamListAdapter mAdapter = new ParamListAdapter(ParamsListActivity.this, mOptionList);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The previous row is cleared before the new one is marked so only one row stays
                // selected, and the request is sent at once, so a tap acts as a commit.
                mOptionList.get(mChosenPosition).setStatus(false);
                mOptionList.get(position).setStatus(true);
                mAdapter.notifyDataSetChanged();
                mChosenPosition = position;

                setSingleParamRequest();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Under the old protocol replies arrive through AmbaUtil, so the listener is registered
        // only while the screen is in front and removed again in onPause.
        if(!CalverelApi.getInstance().isNewProtocol()) {
            addSubscribeList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(!CalverelApi.getInstance().isNewProtocol()) {
            AmbaUtil.getInstance().removeAmbaListener(TAG);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Subscribes to message types 9 and 2; handleMessage acts only on type 2.
     */
    private void addSubscribeList(){
        List<Integer> subscribeList = new ArrayList<>();
        subscribeList.add(9);
        subscribeList.add(2);
        AmbaUtil.getInstance().registerAmbaListener(TAG, subscribeList, this);
    }

    private void setSingleParamRequest(){
        // The progress dialog is shown for every branch; the device paths dismiss it when their
        // reply or failure arrives.
        showCustomProgressDialog(getString(R.string.set_param_loading));
        if(TYPE_PLAY_BUFFER.equalsIgnoreCase(mType)){
            // The request value is saved under "play_buffer", while the caller receives the shown
            // label.
            PreferencesUtils.putString(ParamsListActivity.this, "play_buffer", mOptionsRequest[mChosenPosition].toString());
            Intent intent = new Intent();
            intent.putExtra(PARAM_PARAM, mOptionsShow[mChosenPosition]);
            intent.putExtra(PARAM_TYPE, mType);
            setResult(RESULT_OK, intent);
            finish();
        }else if(TYPE_PLATFORM_TYPE.equalsIgnoreCase(mType)){
            Intent intent = new Intent();
            intent.putExtra(PARAM_PARAM, mOptionsShow[mChosenPosition]);
            intent.putExtra(PARAM_TYPE, mType);
            setResult(RESULT_OK, intent);
            finish();
        }else if(TYPE_FEEDBACK_SERIAL_NUMBER.equalsIgnoreCase(mType) || TYPE_FEEDBACK_VIDEO_SOURCE.equalsIgnoreCase(mType)){
            Intent intent = new Intent();
            intent.putExtra(PARAM_PARAM, mOptionsShow[mChosenPosition]);
            intent.putExtra(PARAM_TYPE, mType);
            setResult(RESULT_OK, intent);
            finish();
        }else if(TYPE_SENSITIVITY_LEVEL.equalsIgnoreCase(mType)){
            setAdasSensitivityLevel();
        }else{
            if(CalverelApi.getInstance().isNewProtocol()) {
                setSingleParam();
            }
            else{
                // Old protocol: message 2 carries the raw request string and the type, and the
                // reply returns through receiverMessage.
                AmbaUtil.getInstance().sendRequest(2, mOptionsRequest[mChosenPosition].toString(), mType);
            }
        }
    }

    private void setSingleParam(){
        SetSettingDTO setSettingDTO = new SetSettingDTO();
        setSettingDTO.setChanNo(1);
        setSettingDTO.setType(mType);
        // The request string is turned into the device's integer code; for type "language" the
        // string goes to LanguageType.getTypeByDescription, and a type not in the switch yields
        // -1, sent as "-1".
        setSettingDTO.setParam(String.valueOf(getSingleParamIntValue(mType, mOptionsRequest[mChosenPosition].toString())));
        SystemSettingApi.setSetting(setSettingDTO, new CalverelResponseListener<SetSettingBO>() {
            @Override
            public void onCalverelResponseSuccess(final SetSettingBO bo) {
                dismissCustomDialog();
                // A result of 0 means the setting was applied. Any other result shows the device's
                // error text. Confirming that dialog finishes without returning the choice.
                if(bo.getResult() == 0){
                    showToastSuccess(ParamsListActivity.this, getString(R.string.setting_success));
                    // Success only closes the screen when the reply's type equals mType.
                    setSingleParamSuccess(bo.getType());
                }
                else{
                    showSingleDialog(getString(R.string.dialog_title_sure), bo.getErrorMsg(), getString(R.string.already_known), new HikDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(HikDialogFragment dialog, int btnId) {
                            if(btnId == ID_BTN_POSITIVE)
                            {
                                AppUpdateUtil.getInstance();
                                dialog.dismiss();
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        }
                    });
                }
            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                dismissCustomDialog();
                // On failure the screen stays open so another option can be chosen.
                showToastFailure(ParamsListActivity.this, bo.getErrorMsg());
            }
        });
    }

    /**
     * Maps the type key to its enum lookup. Keys here are case-sensitive, unlike the
     * equalsIgnoreCase checks elsewhere. The voltage lookup also takes the activity as context.
     */
    private int getSingleParamIntValue(String type, String param){
        switch (type){
            case "language":
                return LanguageType.getTypeByDescription(param);
            case "parkingSurveillanceMode":
                return ParkingSurveillanceModeType.getTypeByDescription(param);
            case "clipDuration":
                return ClipDurationType.getTypeByDescription(param);
            case "encodeMode":
                return EncodeModeType.getTypeByDescription(param);
            case "units":
                return UnitType.getTypeByDescription(param);
            case "resolution":
                return ResolutionType.getTypeByDescription(param);
            case "videoQuality":
                return VideoQualityType.getTypeByDescription(param);
            case "wifiShutdown":
                return WifiAutoShutdownType.getTypeByDescription(param);
            case "videoFormat":
                return VideoFormatType.getTypeByDescription(param);
            case "parkingSurveillanceVoltage":
                return ParkingSurveillanceVoltageType.getTypeByDescription(ParamsListActivity.this, param);
            case "aspectRatio":
                return AspectRatioType.getTypeByDescription(param);
            case "gSensorSensitity":
                return SensorType.getTypeByDescription(param);
            case "screenSaverTime":
                return ScreenSaverTimeType.getTypeByDescription(param);
            case "standbyScreen":
                return StandbyScreenType.getTypeByDescription(param);
            case "LCDPoweroff":
                return LCDAutoPowerOffType.getTypeByDescription(param);
            case "shutdownDelay":
                return ShutdownDelayType.getTypeByDescription(param);
        }
        return -1;
    }

    private void setSingleParamSuccess(final String type){
        // A reply for another type is ignored and the screen stays open; callers have already
        // dismissed the progress dialog.
        if(!mType.equalsIgnoreCase(type)){
            return;
        }

        Intent intent = new Intent();
        intent.putExtra(PARAM_PARAM, mOptionsShow[mChosenPosition]);
        intent.putExtra(PARAM_TYPE, mType);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void receiverMessage(int msgType, String msgStr) {
        // Wraps the type and text in a Message so they are handled in handleMessage through the
        // weakly held handler.
        Message msg = Message.obtain();
        msg.what = msgType;
        msg.obj = msgStr;

        mHandler.sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        final int msgType = msg.what;
        // A null payload becomes an empty string before preHandleMessage, which can stop handling
        // here.
        final String msgStr = msg.obj == null ? "" : msg.obj.toString();

        if(!preHandleMessage(msgStr)){
            return;
        }

        // 2: 单项参数设置结果
        if(msgType == 2){
            dismissCustomDialog();
            // The type 2 reply is parsed as JSON and its "type" field is compared with mType.
            JSONObject jsonObject = JSON.parseObject(msgStr);
            setSingleParamSuccess(jsonObject.getString("type"));
        }
    }

    @Override
    public void disconnectShutdown() {
        super.disconnectShutdown();
        // After the base handling this screen closes as well.
        finish();
    }

    private void setAdasSensitivityLevel() {
        Intent intent = getIntent();
        // The ADAS model and volume values come from the launching intent; missing volume extras
        // default to false and 0.
        AdasParamInfoModel adasParamInfoModel = (AdasParamInfoModel) intent.getSerializableExtra(PARAM_ADAS_OBJ);
        SetAdasSettingDTO setAdasSettingDTO = new SetAdasSettingDTO();
        setAdasSettingDTO.setChanNo(1);
        setAdasSettingDTO.setEnable(true);
        setAdasSettingDTO.setVolumeEnable(intent.getBooleanExtra("param_volume_enable", false));
        setAdasSettingDTO.setVolume(intent.getIntExtra("param_volume", 0));

        // The level is derived from the list position, not the request array, so the order of the
        // options decides which SensitivityType value is sent.
        adasParamInfoModel.setSensitivityLevel(SensitivityType.getValue(mChosenPosition));
        // The DTO takes an array of parameter infos, so the single edited model is wrapped in a
        // one-element array.
        AdasParamInfoModel[] adasParamInfoModels = new AdasParamInfoModel[1];
        adasParamInfoModels[0] = adasParamInfoModel;
        setAdasSettingDTO.setParamInfos(adasParamInfoModels);
        AdasApi.setAdasSetting(setAdasSettingDTO, new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO data) {
                dismissCustomDialog();
                showToastSuccess(ParamsListActivity.this, getString(R.string.setting_success));
                Intent result = new Intent();
                result.putExtra(PARAM_PARAM, mOptionsShow[mChosenPosition]);
                result.putExtra(PARAM_TYPE, mType);
                setResult(RESULT_OK, result);
                finish();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO data) {
                dismissCustomDialog();
                showToastFailure(ParamsListActivity.this, data.getErrorMsg());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Commit resends the current selection through the same path as a row tap.
        switch (v.getId()){
            case R.id.btn_commit:
                setSingleParamRequest();
                break;
        }
    }
}
