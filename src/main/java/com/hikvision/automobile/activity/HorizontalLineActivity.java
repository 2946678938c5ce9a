/*
 * Keeps two percentages in memory while the preview fragment reports drags, and on commit writes
 * them to the camera over one of two protocols and returns them to the caller. On the new protocol
 * the SystemSettingApi calls are chained: horizon first, then vertical if the cached capabilities
 * report a vertical line, then success. On the old protocol only the horizon value is sent, as
 * request type 2, and the reply comes back through receiverMessage and handleMessage. The allowed
 * ranges come from capabilities cached under the firmware info.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.calverel.library.CalverelApi;
import com.calverel.library.api.SystemSettingApi;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetImageCapabilitiesBO;
import com.calverel.library.model.bo.GetPictureCapabilitiesBO;
import com.calverel.library.model.bo.SetSettingBO;
import com.calverel.library.model.dto.SetSettingDTO;
import com.hikvision.at.dvr.h1.dvr.support.CameraPreviewFragment;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.fragment.HorizontalLineHintDialogFragment;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.ScreenUtil;
import com.hikvision.automobile.utils.WeakReferenceHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizon (vanishing) line setting. The live view runs in a CameraPreviewFragment of the setting
 * type, which draws the line and reports each drag through setRatioValue / setRatioValueVertical.
 * Commit sends the values to the camera and hands them back to the caller under the same extras
 * it was started with.
 */
public class HorizontalLineActivity extends BaseActivity implements AmbaListener, WeakReferenceHandler.IHandler {

    public static final String PARAM_HORIZON_VALUE = "param_horizon_value";
    public static final String PARAM_VERTICAL_VALUE = "param_vertical_value";

    private static final String TAG = "HorizontalLineActivity";
    /**
     * Same default as the preview fragment uses for "horizontal_line_ratio".
     */
    private static final int DEFAULT_HORIZON_VALUE = 65;
    /**
     * Used when the caller passes no vertical value, or one that does not parse.
     */
    private static final int DEFAULT_VERTICAL_VALUE = 50;

    private final WeakReferenceHandler<HorizontalLineActivity> mHandler = new WeakReferenceHandler<>(this);

    /**
     * Percentages: the horizon line from the bottom of the picture, the vertical line from its
     * left edge.
     */
    private int mLineValue;
    private int mVerticalLineValue;
    /**
     * The ranges start at 0..100 and are replaced only by a valid capability range in setRanges.
     */
    private int mHorizonMin = 0;
    private int mHorizonMax = 100;
    private int mVerticalMin = 0;
    private int mVerticalMax = 100;
    /**
     * Stays false unless the cached capabilities report a vertical line. It decides both whether
     * the second request is sent and whether a vertical value is returned.
     */
    private boolean mHasVerticalLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horizontal_line);
        initTitleBar(getString(R.string.horizon_line));
        // An absent or non-numeric extra falls back to the last saved horizon value, and then to
        // 65.
        mLineValue = parseValue(getIntent().getStringExtra(PARAM_HORIZON_VALUE),
                PreferencesUtils.getInt(this, "horizontal_line_ratio", DEFAULT_HORIZON_VALUE));
        mVerticalLineValue = parseValue(getIntent().getStringExtra(PARAM_VERTICAL_VALUE), DEFAULT_VERTICAL_VALUE);
        initRangeByCapabilities();

        // The fragment measures the line against a 16:9 area of the screen width.
        int videoHeight = ScreenUtil.getScreenWidth(this) * 9 / 16;
        // The container is sized to that height before the fragment is placed in it, e.g. 607 px
        // on a screen 1080 px wide.
        FrameLayout flContainer = (FrameLayout) findViewById(R.id.fl_container);
        flContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight));
        CameraPreviewFragment fragment = new CameraPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(CameraPreviewFragment.PARAM_TYPE, CameraPreviewFragment.PARAM_TYPE_SETTING);
        // The stream argument is fixed at 1 for this screen.
        bundle.putInt(CameraPreviewFragment.PARAM_STREAM, 1);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, fragment, CameraPreviewFragment.TAG)
                .commitAllowingStateLoss();

        findViewById(R.id.tv_horizontal_line_hint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new HorizontalLineHintDialogFragment().showAllowingStateLoss(getSupportFragmentManager());
            }
        });
        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLine();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the old protocol replies through AmbaUtil. Subscribing to type 2 lets the
        // horizonline reply reach receiverMessage while the screen is in front.
        if (!CalverelApi.getInstance().isNewProtocol()) {
            List<Integer> subscribeList = new ArrayList<>();
            subscribeList.add(2);
            AmbaUtil.getInstance().registerAmbaListener(TAG, subscribeList, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!CalverelApi.getInstance().isNewProtocol()) {
            // Removed under the same TAG it was registered with, so the subscription exists only
            // between onResume and onPause.
            AmbaUtil.getInstance().removeAmbaListener(TAG);
        }
    }

    /**
     * Any failure, including a null string, returns defaultValue: "72" gives 72, while "abc" or
     * null give the default.
     */
    private static int parseValue(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Ranges come from the cached picture capabilities, or the image capabilities when those are
     * absent; a capability without a range keeps 0..100.
     */
    private void initRangeByCapabilities() {
        // Capabilities are cached per firmware info string, so the cache read here matches the
        // current firmware.
        String firmInfo = FirmwareUtil.getInstance(this).getFirmInfo();
        GetPictureCapabilitiesBO picture = (GetPictureCapabilitiesBO) PreferencesUtils.getObjFromSp(this, firmInfo, "picture_capabilities");
        GetImageCapabilitiesBO image = (GetImageCapabilitiesBO) PreferencesUtils.getObjFromSp(this, firmInfo, "image_capabilities");
        // Picture capabilities win when both are cached. With neither cached, the ranges stay
        // 0..100 and no vertical line is assumed.
        if (picture != null) {
            mHasVerticalLine = picture.hasVerticalVanishLine();
            setRanges(picture.getHorizonVanishLineMin(), picture.getHorizonVanishLineMax(),
                    picture.getVerticalVanishLineMin(), picture.getVerticalVanishLineMax());
        } else if (image != null) {
            mHasVerticalLine = image.hasVerticalVanishLine();
            setRanges(image.getHorizonVanishLineMin(), image.getHorizonVanishLineMax(),
                    image.getVerticalVanishLineMin(), image.getVerticalVanishLineMax());
        }
    }

    private void setRanges(int horizonMin, int horizonMax, int verticalMin, int verticalMax) {
        // A range is taken only if max exceeds min: 30..80 is applied, while 0..0 or 50..50 leaves
        // the current range in place.
        if (horizonMax > horizonMin) {
            mHorizonMin = horizonMin;
            mHorizonMax = horizonMax;
        }
        if (verticalMax > verticalMin) {
            mVerticalMin = verticalMin;
            mVerticalMax = verticalMax;
        }
    }

    public int getLineValue() {
        return mLineValue;
    }

    public int getVerticalLineValue() {
        return mVerticalLineValue;
    }

    public int getHorizonMin() {
        return mHorizonMin;
    }

    public int getHorizonMax() {
        return mHorizonMax;
    }

    public int getVerticalMin() {
        return mVerticalMin;
    }

    public int getVerticalMax() {
        return mVerticalMax;
    }

    /**
     * Stores the fragment's value as given; no clamping to the range happens here.
     */
    public void setRatioValue(int ratio) {
        mLineValue = ratio;
    }

    public void setRatioValueVertical(int ratio) {
        mVerticalLineValue = ratio;
    }

    private void saveLine() {
        // The dialog stays up until success, a failure reply, or the default 30 s timeout.
        showCustomProgressDialog(getString(R.string.set_param_loading));
        if (CalverelApi.getInstance().isNewProtocol()) {
            setLineSetting("horizonVanishLine", mLineValue);
        } else {
            // The old protocol sends only the horizon value. Success arrives later as message type
            // 2 through handleMessage.
            AmbaUtil.getInstance().sendRequest(2, String.valueOf(mLineValue), "horizonline");
        }
    }

    /**
     * The horizon value goes first; a camera with a vertical line then gets that value too.
     */
    private void setLineSetting(final String type, int value) {
        SetSettingDTO setSettingDTO = new SetSettingDTO();
        setSettingDTO.setChanNo(1);
        setSettingDTO.setType(type);
        setSettingDTO.setParam(String.valueOf(value));
        // The requests are chained, not parallel: the vertical request is sent only from the
        // horizon request's success callback.
        SystemSettingApi.setSetting(setSettingDTO, new CalverelResponseListener<SetSettingBO>() {
            @Override
            public void onCalverelResponseSuccess(SetSettingBO data) {
                // type is final and captured by the callback, so each callback knows which step of
                // the chain it answers.
                if ("horizonVanishLine".equals(type) && mHasVerticalLine) {
                    setLineSetting("verticalVanishLine", mVerticalLineValue);
                } else {
                    saveLineSuccess();
                }
            }

            @Override
            public void onCalverelResponseFailure(BaseBO error) {
                dismissCustomDialog();
                showToastFailure(HorizontalLineActivity.this, error.getErrorMsg());
            }
        });
    }

    private void saveLineSuccess() {
        dismissCustomDialog();
        showToastSuccess(this, getString(R.string.setting_success));
        // Saving the horizon value makes it the default for the next visit that passes no extra.
        PreferencesUtils.putInt(this, "horizontal_line_ratio", mLineValue);
        Intent intent = new Intent();
        intent.putExtra(PARAM_HORIZON_VALUE, String.valueOf(mLineValue));
        // A camera without a vertical line gets null for the vertical extra instead of a number.
        intent.putExtra(PARAM_VERTICAL_VALUE, mHasVerticalLine ? String.valueOf(mVerticalLineValue) : null);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void receiverMessage(int type, String message) {
        // Packs the type and text into a Message and queues it on mHandler, which calls
        // handleMessage.
        Message msg = Message.obtain();
        msg.what = type;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        String message = msg.obj == null ? "" : msg.obj.toString();
        // A null reply becomes "" and fails the check. Any rval other than 0 ends the save with
        // the error toast from preHandleMessage.
        if (!preHandleMessage(message)) {
            dismissCustomDialog();
            return;
        }
        // Only type 2, the horizonline reply subscribed to in onResume, completes the save.
        if (msg.what == 2) {
            saveLineSuccess();
        }
    }

    @Override
    public void disconnectShutdown() {
        // super closes any dialog and stops the loading timer, then this screen closes as well.
        super.disconnectShutdown();
        finish();
    }
}
