/*
 * Shows a live camera preview with a guideline overlay for alarm areas passed in the intent. The
 * preview container and the overlay get the same 16:9 height from the screen width, so the drawn
 * areas line up with the video. The preview runs in a CameraPreviewFragment set to BSD mode.
 */
package com.hikvision.automobile.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.customview.GuidelineBSDView;
import com.hikvision.automobile.fragment.CameraPreviewFragment;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.ScreenUtil;

import java.util.ArrayList;

/**
 * 告警区域校准
 */
public class BSDCalibrationAreaActivity extends BaseActivity {

    public static final String PARAM_AREA = "param_area";

    private static final String TAG = "BSDCalibrationAreaActivity";

    private CameraPreviewFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bsd_calibration_area);
        initTitleBar(getString(R.string.calibration_aera));
        // A missing or empty area list is logged and the screen closes before any view is set up.
        ArrayList areaModels = (ArrayList) getIntent().getSerializableExtra(PARAM_AREA);
        if (areaModels == null || areaModels.size() <= 0) {
            HikLog.errorLog(TAG, "areaModels == null");
            finish();
            return;
        }
        //视频高度
        int videoHeight = ScreenUtil.getScreenWidth(this) * 9 / 16;
        //预览播放器
        FrameLayout flContainer = (FrameLayout) findViewById(R.id.fl_container);
        // The height is width × 9 / 16 with integer division. For example, a 1080 px wide screen
        // gives 607, since 607.5 is truncated.
        flContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight));
        //预览蒙层
        GuidelineBSDView guidelineView = (GuidelineBSDView) findViewById(R.id.guideline_bsd_view);
        // The overlay must match the preview's height, or the area lines would not sit over the
        // video.
        guidelineView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight));
        guidelineView.setAreaModelList(areaModels);
        //实况播放器
        mFragment = new CameraPreviewFragment();
        Bundle bundle = new Bundle();
        // The fragment is started in BSD mode on stream 2.
        bundle.putInt("param_type", CameraPreviewFragment.PARAM_TYPE_BSD);
        bundle.putInt("param_stream", 2);
        mFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, mFragment, CameraPreviewFragment.TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void disconnectShutdown() {
        // After the base class handles the disconnect, this screen closes, since the preview
        // cannot continue.
        super.disconnectShutdown();
        finish();
    }
}
