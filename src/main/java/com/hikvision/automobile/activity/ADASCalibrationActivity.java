/*
 * Edits the ADAS camera calibration values stored on the connected device. On create it shows the
 * rows that the cached capability set supports, then fetches the current values through AdasApi
 * into five TextViews. Tapping a row opens ParamsInputActivity with that row's current text; the
 * edited value comes back through onActivityResult and replaces the text. Commit parses all five
 * texts as integers and sends them. Only after that request succeeds does it start calibration on
 * channel 1, and only a successful start closes the screen.
 */
package com.hikvision.automobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calverel.library.api.AdasApi;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetAdasCalibrationBO;
import com.calverel.library.model.bo.GetIntelligentADASCapabilitiesBO;
import com.calverel.library.model.dto.SetAdasCalibrationDTO;
import com.calverel.library.model.dto.StartAdasCalibrationDTO;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PreferencesUtils;

/**
 * ADAS校准
 */

public class ADASCalibrationActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ADASCalibrationActivity.class.getSimpleName();

    private TextView tvVerticalDistance;
    private TextView tvHeaderDistance;
    private TextView tvHeaderLinePercent;
    private TextView tvLeftWheelDistance;
    private TextView tvRightWheelDistance;

    /**
     * Null until getAdasCalibration succeeds. Rows tapped before then pass null to the input
     * screen.
     */
    private GetAdasCalibrationBO mAdasCalibration; //从设备获取到的ADAS校准信息

    /**
     * The only request code this screen uses; onActivityResult ignores results that carry any
     * other code.
     */
    private final int REQUEST_CODE_SET_INPUT_PARAM = 2; //参数输入页面请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibration_setting);
        initTitleBar(getString(R.string.adas_calibration));
        tvVerticalDistance = (TextView) findViewById(R.id.tv_vertical_distance);
        tvHeaderDistance = (TextView) findViewById(R.id.tv_header_distance);
        tvHeaderLinePercent = (TextView) findViewById(R.id.tv_header_line_percent);
        tvLeftWheelDistance = (TextView) findViewById(R.id.tv_left_wheel_distance);
        tvRightWheelDistance = (TextView) findViewById(R.id.tv_right_wheel_distance);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        findViewById(R.id.rl_vertical_distance).setOnClickListener(this);
        findViewById(R.id.rl_header_distance).setOnClickListener(this);
        findViewById(R.id.rl_header_line_percent).setOnClickListener(this);
        findViewById(R.id.rl_left_wheel_distance).setOnClickListener(this);
        findViewById(R.id.rl_right_wheel_distance).setOnClickListener(this);
        // initViewByCapabilities only ever sets rows to VISIBLE, so any row whose field is not
        // reported keeps the visibility set in the layout.
        initViewByCapabilities();
        getAdasCalibration();
    }

    //根据智能ADAS能力集合显示隐藏View
    private void initViewByCapabilities() {
        // Capabilities are read from preferences under the firmware version string as key. If
        // nothing is stored for the current firmware, the method returns early and no row
        // visibility changes.
        String firmwareVersion = FirmwareUtil.getInstance(this).getFirmInfo();
        GetIntelligentADASCapabilitiesBO adasCapabilitiesBO = (GetIntelligentADASCapabilitiesBO) PreferencesUtils.getObjFromSp(this, firmwareVersion, "adas_capabilities");
        if (adasCapabilitiesBO == null) {
            HikLog.infoLog(TAG, "adasCapabilitiesBO == null");
            return;
        }

        // A non-null calibration field means the device reports that parameter, so the row holding
        // its TextView (the TextView's parent) is shown.
        if (adasCapabilitiesBO.getCalibration().getVerticalDistance() != null)
            ((View) tvVerticalDistance.getParent()).setVisibility(View.VISIBLE);

        if (adasCapabilitiesBO.getCalibration().getHeaderDistance() != null)
            ((View) tvHeaderDistance.getParent()).setVisibility(View.VISIBLE);

        if (adasCapabilitiesBO.getCalibration().getHeaderLinePercent() != null)
            ((View) tvHeaderLinePercent.getParent()).setVisibility(View.VISIBLE);

        if (adasCapabilitiesBO.getCalibration().getLeftDistance() != null)
            ((View) tvLeftWheelDistance.getParent()).setVisibility(View.VISIBLE);

        if (adasCapabilitiesBO.getCalibration().getRightDistance() != null)
            ((View) tvRightWheelDistance.getParent()).setVisibility(View.VISIBLE);
    }

    //获取ADAS校准参数
    private void getAdasCalibration() {
        AdasApi.getAdasCalibration(new CalverelResponseListener<GetAdasCalibrationBO>() {
            @Override
            public void onCalverelResponseSuccess(GetAdasCalibrationBO adasCalibrationBO) {
                // The response arrives asynchronously. If the activity is no longer alive, the
                // views and the cached object are left alone.
                if (!isAlive()) return;

                mAdasCalibration = adasCalibrationBO;
                // Values are written as decimal text because setAdasCalibration later reads these
                // same TextViews back with Integer.parseInt.
                tvVerticalDistance.setText(String.valueOf(adasCalibrationBO.getVerticalDistance()));
                tvHeaderDistance.setText(String.valueOf(adasCalibrationBO.getHeaderDistance()));
                tvHeaderLinePercent.setText(String.valueOf(adasCalibrationBO.getHeaderLinePercent()));
                tvLeftWheelDistance.setText(String.valueOf(adasCalibrationBO.getLeftWheelDistance()));
                tvRightWheelDistance.setText(String.valueOf(adasCalibrationBO.getRightWheelDistance()));
            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                // On failure the TextViews keep whatever text the layout gave them, and
                // mAdasCalibration stays null.
                showToastFailure(ADASCalibrationActivity.this, baseBO.getErrorMsg());
            }
        });
    }

    //设置ADAS校准参数
    private void setAdasCalibration() {
        SetAdasCalibrationDTO setAdasCalibrationDTO = new SetAdasCalibrationDTO();
        // The TextViews are the only source of the values sent. Integer.parseInt needs plain
        // integer text such as "120"; any other text throws NumberFormatException before a request
        // is sent.
        setAdasCalibrationDTO.setVerticalDistance(Integer.parseInt(tvVerticalDistance.getText().toString()));
        setAdasCalibrationDTO.setHeaderDistance(Integer.parseInt(tvHeaderDistance.getText().toString()));
        setAdasCalibrationDTO.setHeaderLinePercent(Integer.parseInt(tvHeaderLinePercent.getText().toString()));
        setAdasCalibrationDTO.setLeftWheelDistance(Integer.parseInt(tvLeftWheelDistance.getText().toString()));
        setAdasCalibrationDTO.setRightWheelDistance(Integer.parseInt(tvRightWheelDistance.getText().toString()));
        // Calibration is chained after a successful set. If the set fails, the user sees a toast
        // and calibration is never started.
        AdasApi.setAdasCalibration(setAdasCalibrationDTO, new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO baseBO) {
                startCalibration();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                showToastFailure(ADASCalibrationActivity.this, baseBO.getErrorMsg());
            }
        });
    }

    //开始校准
    private void startCalibration() {
        StartAdasCalibrationDTO startAdasCalibrationDTO = new StartAdasCalibrationDTO();
        // Calibration is always started on channel 1.
        startAdasCalibrationDTO.setChanNo(1);
        AdasApi.startAdasCalibration(startAdasCalibrationDTO, new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO baseBO) {
                showToastSuccess(ADASCalibrationActivity.this, getString(R.string.setting_success));
                // The screen closes only after calibration starts successfully. On failure the
                // user stays here and can press commit again.
                finish();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                showToastFailure(ADASCalibrationActivity.this, baseBO.getErrorMsg());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requires all three conditions, so a cancelled input screen or a result without data
        // leaves every value unchanged.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == REQUEST_CODE_SET_INPUT_PARAM) {
            String type = data.getStringExtra("param_type");
            String param = data.getStringExtra("param_param"); //输入的参数值
            // Cases match the "param_type" strings that onClick puts into the intent. An unmatched
            // type changes nothing.
            switch (type) {
                case "vertical_distance":
                    tvVerticalDistance.setText(param);
                    break;
                case "header_distance":
                    tvHeaderDistance.setText(param);
                    break;
                case "header_line_percent":
                    tvHeaderLinePercent.setText(param);
                    break;
                case "left_wheel_distance":
                    tvLeftWheelDistance.setText(param);
                    break;
                case "right_wheel_distance":
                    tvRightWheelDistance.setText(param);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The intent is built on every click but is only used by the row branches; the commit
        // branch ignores it.
        Intent intent = new Intent(this, ParamsInputActivity.class);
        int id = v.getId();
        if (id == R.id.btn_commit) { //提交
            setAdasCalibration();
        } else if (id == R.id.rl_vertical_distance) { //垂直间距
            // Each row sends the same four extras: its type key, the title, its current text as
            // the starting value, and the last fetched calibration object.
            intent.putExtra("param_type", "vertical_distance");
            intent.putExtra("param_title", getString(R.string.vertical_distance));
            intent.putExtra("param_param", tvVerticalDistance.getText().toString());
            // Passes null if the initial fetch has not succeeded yet.
            intent.putExtra("param_adas_calibration_obj", mAdasCalibration);
            startActivityForResult(intent, REQUEST_CODE_SET_INPUT_PARAM);
        } else if (id == R.id.rl_header_distance) { //车头距离
            intent.putExtra("param_type", "header_distance");
            intent.putExtra("param_title", getString(R.string.header_distance));
            intent.putExtra("param_param", tvHeaderDistance.getText().toString());
            intent.putExtra("param_adas_calibration_obj", mAdasCalibration);
            startActivityForResult(intent, REQUEST_CODE_SET_INPUT_PARAM);
        } else if (id == R.id.rl_header_line_percent) { //车头线百分比
            intent.putExtra("param_type", "header_line_percent");
            intent.putExtra("param_title", getString(R.string.header_line_percent));
            intent.putExtra("param_param", tvHeaderLinePercent.getText().toString());
            intent.putExtra("param_adas_calibration_obj", mAdasCalibration);
            startActivityForResult(intent, REQUEST_CODE_SET_INPUT_PARAM);
        } else if (id == R.id.rl_left_wheel_distance) { //左轮距离
            intent.putExtra("param_type", "left_wheel_distance");
            intent.putExtra("param_title", getString(R.string.left_wheel_distance));
            intent.putExtra("param_param", tvLeftWheelDistance.getText().toString());
            intent.putExtra("param_adas_calibration_obj", mAdasCalibration);
            startActivityForResult(intent, REQUEST_CODE_SET_INPUT_PARAM);
        } else if (id == R.id.rl_right_wheel_distance) { //右轮距离
            intent.putExtra("param_type", "right_wheel_distance");
            intent.putExtra("param_title", getString(R.string.right_wheel_distance));
            intent.putExtra("param_param", tvRightWheelDistance.getText().toString());
            intent.putExtra("param_adas_calibration_obj", mAdasCalibration);
            startActivityForResult(intent, REQUEST_CODE_SET_INPUT_PARAM);
        }
    }

    @Override
    public void disconnectShutdown() {
        // On device disconnect, the base class handling runs first and then this screen closes.
        super.disconnectShutdown();
        finish();
    }
}
