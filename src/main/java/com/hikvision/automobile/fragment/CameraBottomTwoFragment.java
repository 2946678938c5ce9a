/*
 * Shows the SD card's residual life and health on the second bottom page in local mode, and keeps
 * that display in step with card events. onViewCreated registers for device messages by one of two
 * paths chosen by CalverelApi.isNewProtocol(): a notification listener for the new protocol, or
 * subscriptions to message ids 100 and 7 with AmbaUtil for the old one. onDestroyView removes
 * whichever was added. getSDInfo then asks for card data, and both the async callback and the
 * old-protocol replies end in getSDInfoSuccess or showEmptyCard, which set
 * GlobalConfiguration.sSDStatus and the views. While isOnStart is true, each result also prompts
 * the parent CameraConnectedFragment to load device info.
 */
package com.hikvision.automobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calverel.library.CalverelApi;
import com.calverel.library.api.StorageApi;
import com.calverel.library.enums.CalverelErrorCodesEnum;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.listener.NotificationListener;
import com.calverel.library.model.NotificationModel;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetSDInfoBO;
import com.calverel.library.model.dto.GetSDInfoDTO;
import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.activity.SDInfoActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.model.GetSDInfoJson;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.AnalysicResult;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.WeakReferenceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本地模式下fragment
 */
public class CameraBottomTwoFragment extends BaseFragment implements
        AmbaListener, WeakReferenceHandler.IHandler, NotificationListener {

    public static final String TAG = "CameraBottomTwoFragment";
    private TextView tvResidualLife;
    private ProgressBar pbResidualLife;
    private RelativeLayout rlHealthStatus;
    private TextView tvHealthStatus;
    private TextView tvHealthHint;
    private RelativeLayout rlMain;

    /**
     * Old-protocol messages arrive through receiverMessage and are re-posted here, so
     * handleMessage does the view work.
     */
    private final WeakReferenceHandler<CameraBottomTwoFragment> mHandler = new WeakReferenceHandler<>(this);
    /**
     * True from view creation until a card insert or format notification triggers a new query.
     * While it is true, SD results also ask the parent fragment to fetch device info, so that
     * fetch happens only for the first load.
     */
    private boolean isOnStart;
    /**
     * Index returned when the notification listener is added; onDestroyView needs it to remove
     * that same listener.
     */
    private int mNotificationListenerIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.fragment_camera_bottom_two);
    }

    @Override
    public void findView(View rootView) {
        tvResidualLife = (TextView) rootView.findViewById(R.id.tv_residual_life);
        pbResidualLife = (ProgressBar) rootView.findViewById(R.id.pb_residual_life);
        rlHealthStatus = (RelativeLayout) rootView.findViewById(R.id.rl_health_status);
        tvHealthStatus = (TextView) rootView.findViewById(R.id.tv_health_status);
        tvHealthHint = (TextView) rootView.findViewById(R.id.tv_health_hint);
        rlMain = (RelativeLayout) rootView.findViewById(R.id.rl_main);
        // Tapping the panel opens the SD details screen; getSDInfo disables this tap when the
        // device is not activated.
        rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SDInfoActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initView(View rootView) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same protocol check as onViewCreated to undo whichever registration was made
        // there; old-protocol subscriptions are keyed by TAG.
        if (CalverelApi.getInstance().isNewProtocol()) {
            CalverelApi.getInstance().removeNotificationListener(mNotificationListenerIndex);
        } else {
            AmbaUtil.getInstance().removeAmbaListener(TAG);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (CalverelApi.getInstance().isNewProtocol()) {
            mNotificationListenerIndex = CalverelApi.getInstance().addNotificationListener(this);
        } else {
            addSubscribeList();
        }
        // Set before the first request so that its result, success or failure, also triggers the
        // parent's device-info load.
        isOnStart = true;
        getSDInfo();
    }

    private void getSDInfo() {
        // Without activation no request is sent, and the panel shows the unknown state and cannot
        // be tapped.
        if (!MainActivity.DEVICE_ACTIVATED) {
            rlMain.setEnabled(false);
            showEmptyCard();
        } else {
            rlMain.setEnabled(true);
            // 发送获取SD卡信息请求
            if (CalverelApi.getInstance().isNewProtocol()) {
                GetSDInfoDTO getSDInfoDTO = new GetSDInfoDTO();
                StorageApi.getSDInfo(getSDInfoDTO, new CalverelResponseListener<GetSDInfoBO>() {
                    @Override
                    public void onCalverelResponseSuccess(GetSDInfoBO responseBody) {
                        getSDInfoSuccess(responseBody.getTotalSpace(), responseBody.getFreeSpace(),
                                responseBody.getResidualLife(), responseBody.getHealthStatus());
                    }

                    @Override
                    public void onCalverelResponseFailure(BaseBO errorBody) {
                        // Even when the card query fails, the parent is still told to load device
                        // info on the first pass, so that load does not depend on the card being
                        // readable.
                        if (isOnStart) {
                            if (isParentFragmentAlive(getParentFragment(), CameraConnectedFragment.class)) {
                                ((CameraConnectedFragment) getParentFragment()).getDeviceInfo();
                            }
                        }
                        //SD 卡不存在
                        if (CalverelErrorCodesEnum.AE_SDCARD_NOT_EXIST.getType() == errorBody.getResult()) {
                            GlobalConfiguration.sSDStatus = "no card";
                        } else {
                            GlobalConfiguration.sSDStatus = "card error";
                        }
                        showEmptyCard();
                    }
                });
            } else {
                // This global flag marks the request as the start-up one. getSDInfoSuccess
                // consumes it, so the parent's old-protocol device-info load runs at most once per
                // such request.
                GlobalConfiguration.sGetSDInfoOnStart = true;
                // The reply comes back through receiverMessage as message id 100 and is parsed in
                // handleMessage.
                AmbaUtil.getInstance().sendRequest(100, null, null);
            }
        }
    }

    private void getSDInfoSuccess(int totalSpace, int freeSpace, String residualLife, String healthState) {
        //设备信息
        if (isOnStart) {
            if (CalverelApi.getInstance().isNewProtocol()) {
                if (getParentFragment() != null &&
                        getParentFragment() instanceof CameraConnectedFragment) {
                    ((CameraConnectedFragment) getParentFragment()).getDeviceInfo();
                }
            } else {
                // Example: on first load isOnStart and the flag are both true, so getDeviceInfoOld
                // runs and the flag is cleared. Another reply with id 100 that arrives while
                // isOnStart is still true finds the flag false and skips the call.
                if (GlobalConfiguration.sGetSDInfoOnStart) {
                    GlobalConfiguration.sGetSDInfoOnStart = false;
                    if (getParentFragment() != null &&
                            getParentFragment() instanceof CameraConnectedFragment) {
                        ((CameraConnectedFragment) getParentFragment()).getDeviceInfoOld();
                    }
                }
            }
        }


        // 获取不到数据
        if (freeSpace == -1 || totalSpace == -1) {
            // A space value of exactly -1, for example total -1 with free 2048, means no card. Any
            // other negative value, such as -5, is treated as a card error by the next branch.
            GlobalConfiguration.sSDStatus = "no card";
            showEmptyCard();
        } else if (freeSpace < 0 || totalSpace < 0) {
            GlobalConfiguration.sSDStatus = "card error";
            showEmptyCard();
        } else {
            // Only non-negative total and free space reach here, and the parent is then told to
            // refresh its SD status.
            GlobalConfiguration.sSDStatus = "normal";
            if (getParentFragment() != null &&
                    getParentFragment() instanceof CameraConnectedFragment) {
                ((CameraConnectedFragment) getParentFragment()).setSDStatus();
            }
            // The exact string "unknow" is treated as unknown life and shown as red text with an
            // empty bar.
            if ("unknow".equals(residualLife)) {
                tvResidualLife.setText(getString(R.string.unknown));
                tvResidualLife.setTextColor(mActivity.getResources().getColor(R.color.color_d56654));
                pbResidualLife.setProgress(0);
            } else {
                try {
                    // Example: "85%" becomes 85, which fills the bar to 85 with green styling;
                    // "45%" gives 45 and red styling because it is below 60.
                    String lifeReplace = residualLife.replace("%", "");
                    int life = Integer.parseInt(lifeReplace);
                    tvResidualLife.setText(getString(R.string.progress_number_with_percent, life));
                    pbResidualLife.setProgress(life);
                    if (life < 60) {
                        tvResidualLife.setTextColor(mActivity.getResources().getColor(R.color.color_d56654));
                        pbResidualLife.setProgressDrawable(mActivity.getResources().getDrawable(R.drawable.bg_progress_bar_sd_bad));
                    } else {
                        tvResidualLife.setTextColor(mActivity.getResources().getColor(R.color.color_29a463));
                        pbResidualLife.setProgressDrawable(mActivity.getResources().getDrawable(R.drawable.bg_progress_bar_sd_good));
                    }
                } catch (Exception e) {
                    // A non-numeric or null residualLife ends up here: the bar is emptied, but the
                    // text and its colour keep their previous values.
                    HikLog.errorLog(TAG, e.getMessage());
                    pbResidualLife.setProgress(0);
                }
            }
            // Any health string other than good, normal or poor, including null, is shown as
            // unknown with neutral colours.
            if ("good".equals(healthState)) {
                rlHealthStatus.setBackgroundResource(R.drawable.bg_health_status_good);
                tvHealthStatus.setText(getString(R.string.good));
                tvHealthStatus.setTextColor(mActivity.getResources().getColor(R.color.color_29a463));
                tvHealthHint.setTextColor(mActivity.getResources().getColor(R.color.color_29a463));
            } else if ("normal".equals(healthState)) {
                rlHealthStatus.setBackgroundResource(R.drawable.bg_health_status_normal);
                tvHealthStatus.setText(getString(R.string.normal));
                tvHealthStatus.setTextColor(mActivity.getResources().getColor(R.color.color_b5b9c0));
                tvHealthHint.setTextColor(mActivity.getResources().getColor(R.color.color_b5b9c0));
            } else if ("poor".equals(healthState)) {
                rlHealthStatus.setBackgroundResource(R.drawable.bg_health_status_bad);
                tvHealthStatus.setText(getString(R.string.poor));
                tvHealthStatus.setTextColor(mActivity.getResources().getColor(R.color.color_d56654));
                tvHealthHint.setTextColor(mActivity.getResources().getColor(R.color.color_d56654));
            } else {
                rlHealthStatus.setBackgroundResource(R.drawable.bg_health_status_normal);
                tvHealthStatus.setText(getString(R.string.unknown));
                tvHealthStatus.setTextColor(mActivity.getResources().getColor(R.color.color_b5b9c0));
                tvHealthHint.setTextColor(mActivity.getResources().getColor(R.color.color_b5b9c0));
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("capacity", String.valueOf(totalSpace));
        }
    }

    /**
     * Resets every field to the unknown state. It is used for no card, card errors, failed queries
     * and an inactive device, and it needs the views cached by findView.
     */
    private void showEmptyCard() {
        tvResidualLife.setText(getString(R.string.unknown));
        tvResidualLife.setTextColor(mActivity.getResources().getColor(R.color.color_d56654));
        pbResidualLife.setProgress(0);
        rlHealthStatus.setBackgroundResource(R.drawable.bg_health_status_normal);
        tvHealthStatus.setText(getString(R.string.unknown));
        tvHealthStatus.setTextColor(mActivity.getResources().getColor(R.color.color_b5b9c0));
        tvHealthHint.setTextColor(mActivity.getResources().getColor(R.color.color_b5b9c0));
    }

    /**
     * 订阅消息
     */
    private void addSubscribeList() {
        // Subscribes to id 100, the reply to the request sent in getSDInfo, and to id 7, which
        // carries notifications whose type string handleMessage inspects.
        List<Integer> subscribe = new ArrayList<>();
        subscribe.add(100);
        subscribe.add(7);
        AmbaUtil.getInstance().registerAmbaListener(TAG, subscribe,
                this);
    }

    @Override
    public void receiverMessage(int messId, String messData) {
        // Wraps the id and payload in a Message and posts it to mHandler instead of touching views
        // here; handleMessage does the processing.
        Message msg = Message.obtain();
        msg.what = messId;
        msg.obj = messData;
        mHandler.sendMessage(msg);
    }

    @Override
    public void handleMessage(Message mes) {
        int msgId = mes.what;
        String msgData = mes.obj == null ? "" : mes.obj.toString();
        // A null or empty payload shows a failure toast and is otherwise dropped.
        if (TextUtils.isEmpty(msgData)) {
            showToastFailure(mActivity, "null");
            return;
        }
        // A non-zero rval marks a failed reply. For id 100 on the first pass the parent still
        // loads device info, and then the card is shown as unknown.
        if (AnalysicResult.getRval(msgData) != 0) {
            if (100 == msgId) {
                if (isOnStart) {
                    if (isParentFragmentAlive(getParentFragment(), CameraConnectedFragment.class)) {
                        ((CameraConnectedFragment) getParentFragment()).getDeviceInfoOld();
                    }
                }
            }
            /* 获取sd卡信息失败情况处理 */
            showEmptyCard();
        } else {
            switch (msgId) {
                case 100:
                    /* 获取sd卡信息成功情况处理 */
                    GetSDInfoJson getSDInfoJson = JSON.parseObject(msgData, GetSDInfoJson.class);
                    getSDInfoSuccess(getSDInfoJson.getTotal_space(), getSDInfoJson.getFree_space(),
                            getSDInfoJson.getResidual_life(), getSDInfoJson.getHealth_status());
                    break;
                case 7: {
                    // Removal or a card error clears the display. Insert and both format outcomes
                    // clear isOnStart and query again, so that refresh updates only this page and
                    // not the parent's device info.
                    String type = AmbaUtil.getNotificationJSON(msgData).getType();
                    if ("SD_rm".equalsIgnoreCase(type)) {
                        showEmptyCard();
                    } else if (AmbaUtil.isCardError(type)) {
                        showEmptyCard();
                    } else if ("SD_insert".equalsIgnoreCase(type)) {
                        isOnStart = false;
                        getSDInfo();
                    } else if ("format_success".equalsIgnoreCase(type)) {
                        isOnStart = false;
                        getSDInfo();
                    } else if ("format_error".equalsIgnoreCase(type)) {
                        isOnStart = false;
                        getSDInfo();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onNotificationArrive(NotificationModel notice) {
    }

}
