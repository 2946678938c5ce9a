/*
 * Shows the connected device's SD card total and free space, remaining life and health, or a
 * no-card or card-error panel instead, and records the outcome in GlobalConfiguration.sSDStatus.
 * It uses one of two transports, chosen by CalverelApi.isNewProtocol(). On the new protocol,
 * StorageApi.getSDInfo answers through a callback, and insert, remove and error events come in
 * through onNotificationArrive. Otherwise a message-100 request goes out through AmbaUtil, and the
 * JSON reply comes back through receiverMessage and then handleMessage. Successful replies on both
 * paths end in getSDInfoSuccess. Listeners are added in onResume and removed in onPause, and the
 * card is queried again on each resume.
 */
package com.hikvision.automobile.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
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
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.model.GetSDInfoJson;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.TranslateUtil;
import com.hikvision.automobile.utils.WeakReferenceHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * SD卡信息页面
 **/
public class SDInfoActivity extends BaseActivity implements AmbaListener, WeakReferenceHandler.IHandler,
    NotificationListener {

  private static final String TAG = SDInfoActivity.class.getSimpleName();
  /**
   * receiverMessage posts every reply through this handler, and it delivers them to handleMessage
   * via the IHandler interface.
   */
  private final WeakReferenceHandler<SDInfoActivity> mHandler = new WeakReferenceHandler<SDInfoActivity>(this);
  private LinearLayout llSDInfo;
  private LinearLayout llNoSD;
  private TextView tvTotalSpace;
  private TextView tvFreeSpace;
  private TextView tvResidualLife;
  private TextView tvHealthStatus;
  private TextView tvHint1;
  private TextView tvHint2;
  /**
   * Token returned by addNotificationListener; onPause needs it to remove the same listener.
   */
  private int mNotificationListenerIndex;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sd_info);
    initTitleBar(getString(R.string.sd_card_status));

    llSDInfo = (LinearLayout) findViewById(R.id.ll_sd_info);
    llNoSD = (LinearLayout) findViewById(R.id.ll_no_card);
    tvTotalSpace = (TextView) findViewById(R.id.tv_total_space);
    tvFreeSpace = (TextView) findViewById(R.id.tv_free_space);
    tvResidualLife = (TextView) findViewById(R.id.tv_residual_life);
    tvHealthStatus = (TextView) findViewById(R.id.tv_health_status);
    tvHint1 = (TextView) findViewById(R.id.tv_hint_1);
    tvHint2 = (TextView) findViewById(R.id.tv_hint_2);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // onPause repeats this protocol check to undo the matching registration, so the two branches
    // must stay paired.
    if (CalverelApi.getInstance().isNewProtocol()) {
      mNotificationListenerIndex = CalverelApi.getInstance().addNotificationListener(this);
    } else {
      addSubscribeList();
    }
    getSDInfo();
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (CalverelApi.getInstance().isNewProtocol()) {
      CalverelApi.getInstance().removeNotificationListener(mNotificationListenerIndex);
    } else {
      AmbaUtil.getInstance().removeAmbaListener(TAG);
    }
  }

  /**
   * Subscribes under TAG, the same key removeAmbaListener uses in onPause.
   */
  private void addSubscribeList() {
    List<Integer> msgList = new ArrayList<Integer>();
    // 100: get SD info request
    msgList.add(100);
    AmbaUtil.getInstance().registerAmbaListener(TAG, msgList, this);
  }

  public void getSDInfo() {
    if (CalverelApi.getInstance().isNewProtocol()) {
      GetSDInfoDTO getSDInfoDTO = new GetSDInfoDTO();
      // The returned msgNo is tracked in the inherited mCalverelRequestList, and each callback
      // removes it using the msgNo echoed in the response.
      int msgNo = StorageApi.getSDInfo(getSDInfoDTO, new CalverelResponseListener<GetSDInfoBO>() {
        @Override
        public void onCalverelResponseSuccess(GetSDInfoBO getSDInfoBO) {
          // A null response returns before the msgNo is removed, so that entry stays in the list.
          if (getSDInfoBO == null) {
            return;
          }
          mCalverelRequestList.remove(Integer.valueOf(getSDInfoBO.getMsgNo()));
          getSDInfoSuccess(getSDInfoBO.getTotalSpace(), getSDInfoBO.getFreeSpace(),
              getSDInfoBO.getResidualLife(), getSDInfoBO.getHealthStatus());
        }

        @Override
        public void onCalverelResponseFailure(BaseBO errorBO) {
          if (errorBO == null) {
            return;
          }
          mCalverelRequestList.remove(Integer.valueOf(errorBO.getMsgNo()));
          llNoSD.setVisibility(View.VISIBLE);
          // Only AE_SDCARD_NOT_EXIST shows the no-card text; every other failure code shows the
          // card-error text.
          if (CalverelErrorCodesEnum.AE_SDCARD_NOT_EXIST.getType() == errorBO.getResult()) {
            tvHint1.setText(getString(R.string.no_sd_card));
            tvHint2.setText(getString(R.string.no_sd_card_2));
          } else {
            tvHint1.setText(getString(R.string.sd_error));
            tvHint2.setText(getString(R.string.sd_card_error_2));
          }
          llSDInfo.setVisibility(View.GONE);
        }
      });
      mCalverelRequestList.add(msgNo);
    } else {
      GlobalConfiguration.sGetSDInfoOnStart = false;
      // Message 100 is the same number registered in addSubscribeList, so the reply reaches
      // receiverMessage.
      AmbaUtil.getInstance().sendRequest(100, null, null);
    }
  }

  /**
   * 获取SD卡信息成功
   *
   * @param totalSpace    the total space
   * @param freeSpace     the free space
   * @param residualLife  the residual life
   * @param healthStatus  the health status
   */
  private void getSDInfoSuccess(int totalSpace, int freeSpace, String residualLife, String healthStatus) {
    // -1 in either value means no card; any other negative means a card error. Because -1 is also
    // negative, this check must come first. For example, total 30000 with free -2 falls through to
    // the error branch.
    if ((freeSpace == -1) || (totalSpace == -1)) {
      GlobalConfiguration.sSDStatus = "no card";
      tvHint1.setText(getString(R.string.no_sd_card));
      tvHint2.setText(getString(R.string.no_sd_card_2));
      llNoSD.setVisibility(View.VISIBLE);
      llSDInfo.setVisibility(View.GONE);
      return;
    }
    if ((freeSpace < 0) || (totalSpace < 0)) {
      GlobalConfiguration.sSDStatus = "card error";
      tvHint1.setText(getString(R.string.sd_error));
      tvHint2.setText(getString(R.string.sd_card_error_2));
      llNoSD.setVisibility(View.VISIBLE);
      llSDInfo.setVisibility(View.GONE);
      return;
    }
    GlobalConfiguration.sSDStatus = "normal";
    llNoSD.setVisibility(View.GONE);
    llSDInfo.setVisibility(View.VISIBLE);
    tvTotalSpace.setText(TranslateUtil.MBToGB(totalSpace));
    tvFreeSpace.setText(TranslateUtil.MBToGB(freeSpace));
    // Residual life "unknow" (any case) shows the unknown string. "85" is formatted through
    // progress_string_with_percent, while "85%" is shown as it is.
    if ("unknow".equalsIgnoreCase(residualLife)) {
      tvResidualLife.setText(getString(R.string.unknown));
    } else {
      tvResidualLife.setText(residualLife.endsWith("%") ? residualLife : getString(R.string.progress_string_with_percent, residualLife));
    }
    // Known health words map to localized strings; anything else, including null, shows unknown.
    if ("good".equalsIgnoreCase(healthStatus)) {
      tvHealthStatus.setText(getString(R.string.good));
    } else if ("normal".equalsIgnoreCase(healthStatus)) {
      tvHealthStatus.setText(getString(R.string.normal));
    } else if ("poor".equalsIgnoreCase(healthStatus)) {
      tvHealthStatus.setText(getString(R.string.poor));
    } else {
      tvHealthStatus.setText(getString(R.string.unknown));
    }
  }

  @Override
  public void receiverMessage(int msgType, String message) {
    // Repackages the raw reply as a Message, with the type in what and the text in obj.
    Message msg = Message.obtain();
    msg.what = msgType;
    msg.obj = message;
    mHandler.sendMessage(msg);
  }

  @Override
  public void handleMessage(Message msg) {
    final int msgType = msg.what;
    // A null payload becomes an empty string before the inherited preHandleMessage, which can stop
    // further handling.
    final String message = msg.obj == null ? "" : msg.obj.toString();
    if (!preHandleMessage(message)) {
      return;
    }
    // Only message 100 is parsed; its fields come from the JSON through GetSDInfoJson's getters.
    if (msgType == 100) {
      GetSDInfoJson getSDInfoJson = JSON.parseObject(message, GetSDInfoJson.class);
      getSDInfoSuccess(getSDInfoJson.getTotal_space(), getSDInfoJson.getFree_space(),
          getSDInfoJson.getResidual_life(), getSDInfoJson.getHealth_status());
    }
  }

  @Override
  public void onNotificationArrive(NotificationModel model) {
    // An insert starts a fresh query, because sizes and health have to be read. Remove and error
    // set the status and panels directly, with the same texts as getSDInfoSuccess uses. Other
    // notification types are ignored.
    if ("SDInsert".equalsIgnoreCase(model.getType())) {
      // 插入SD卡
      getSDInfo();
    } else if ("SDRemove".equalsIgnoreCase(model.getType())) {
      // 移除SD卡
      GlobalConfiguration.sSDStatus = "no card";
      tvHint1.setText(getString(R.string.no_sd_card));
      tvHint2.setText(getString(R.string.no_sd_card_2));
      llNoSD.setVisibility(View.VISIBLE);
      llSDInfo.setVisibility(View.GONE);
    } else if ("SDErr".equalsIgnoreCase(model.getType())) {
      // SD卡错误
      GlobalConfiguration.sSDStatus = "card error";
      tvHint1.setText(getString(R.string.sd_error));
      tvHint2.setText(getString(R.string.sd_card_error_2));
      llNoSD.setVisibility(View.VISIBLE);
      llSDInfo.setVisibility(View.GONE);
    }
  }

  @Override
  public void disconnectShutdown() {
    super.disconnectShutdown();
    finish();
  }
}
