/*
 * Shows the connected device's type, firmware version and date, parameter version, serial number
 * and verify code, plus warranty time when the device sends one. Each onResume fetches the data in
 * one of two ways, depending on the protocol. With the new protocol, SystemSettingApi is called
 * and the request number is tracked in mCalverelRequestList until the reply. With the old
 * protocol, the screen subscribes to event 11 through AmbaUtil and sends request 11. Replies
 * arrive in receiverMessage, are posted to mHandler and are parsed as JSON in handleMessage. The
 * subscription added in onResume is removed in onPause under the same TAG.
 */
package com.hikvision.automobile.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calverel.library.CalverelApi;
import com.calverel.library.api.SystemSettingApi;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetDeviceInfoBO;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.model.GetDeviceInfoJson;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.WeakReferenceHandler;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoActivity extends BaseActivity implements AmbaListener, WeakReferenceHandler.IHandler
{
    
    //设备类型
    private TextView tvCameraType;
    
    //固件版本
    private TextView tvFirmVer;
    
    //固件发布日期
    private TextView tvFirmDate;
    
    //参数版本
    private TextView tvParamVersion;
    
    //设备SN号
    private TextView tvSerialNum;
    
    //校验码
    private TextView tvVerifyCode;
    
    //保修时间
    private TextView tvWarrantyTime;
    
    /**
     * Delivers old-protocol events to handleMessage through a weak reference to this screen.
     */
    private final WeakReferenceHandler<DeviceInfoActivity> mHandler = new WeakReferenceHandler<DeviceInfoActivity>(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        initTitleBar(getString(R.string.device_type));
        tvCameraType = (TextView)findViewById(R.id.tv_camera_type);
        tvFirmVer = (TextView)findViewById(R.id.tv_firm_ver);
        tvFirmDate = (TextView)findViewById(R.id.tv_firm_date);
        tvParamVersion = (TextView)findViewById(R.id.tv_param_version);
        tvSerialNum = (TextView)findViewById(R.id.tv_serial_num);
        tvVerifyCode = (TextView)findViewById(R.id.tv_verify_code);
        tvWarrantyTime = (TextView)findViewById(R.id.tv_warranty_time);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // 旧协议需要订阅Amba事件
        if (!CalverelApi.getInstance().isNewProtocol())
        {
            addSubscribeList();
        }
        // The fetch runs on every resume, so the fields refresh whenever the screen returns to the
        // front.
        getDeviceInfo();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // 旧协议取消Amba事件订阅
        if (!CalverelApi.getInstance().isNewProtocol())
        {
            AmbaUtil.getInstance().removeAmbaListener(TAG);
        }
    }
    
    /**
     * 订阅设备信息事件
     */
    private void addSubscribeList()
    {
        List<Integer> requestEventList = new ArrayList<Integer>();
        // The event number subscribed here is the same one requested in getDeviceInfo and handled
        // in handleMessage.
        requestEventList.add(11);
        AmbaUtil.getInstance().registerAmbaListener(TAG, requestEventList, this);
    }
    
    /**
     * 获取设备信息
     * <p>
     *     新协议通过SystemSettingApi获取，旧协议通过AmbaUtil发送请求
     * </p>
     */
    private void getDeviceInfo()
    {
        if (CalverelApi.getInstance().isNewProtocol())
        {
            // The message number is kept in mCalverelRequestList until a response with that number
            // arrives.
            int msgNo = SystemSettingApi.getDeviceInfo(new CalverelResponseListener<GetDeviceInfoBO>()
            {
                @Override
                public void onCalverelResponseSuccess(GetDeviceInfoBO responseObj)
                {
                    // A null response returns before removing its request number, so the number
                    // stays in mCalverelRequestList.
                    if (null == responseObj)
                    {
                        return;
                    }
                    mCalverelRequestList.remove(Integer.valueOf(responseObj.getMsgNo()));
                    // 获取保修时间
                    if (!TextUtils.isEmpty(responseObj.getWarrantyTime()))
                    {
                        // The warranty row is shown only when the device sends a non-empty value;
                        // otherwise it keeps its layout visibility.
                        findViewById(R.id.rl_warranty_time).setVisibility(View.VISIBLE);
                        tvWarrantyTime.setText(responseObj.getWarrantyTime());
                    }
                    getDeviceInfoSuccess(responseObj.getDeviceType(), responseObj.getFirmVer(), responseObj.getFirmDate(), responseObj.getParamVersion(), responseObj.getSerialNum(), responseObj.getVerifyCode());
                }
                
                @Override
                public void onCalverelResponseFailure(BaseBO responseObj)
                {
                    if (null == responseObj)
                    {
                        return;
                    }
                    mCalverelRequestList.remove(Integer.valueOf(responseObj.getMsgNo()));
                    showToastFailure(DeviceInfoActivity.this, responseObj.getErrorMsg());
                }
            });
            mCalverelRequestList.add(msgNo);
        } else
        {
            // The global sGetDeviceInfoOnStart flag is cleared before the old-protocol request;
            // its reply comes back through receiverMessage.
            GlobalConfiguration.sGetDeviceInfoOnStart = false;
            AmbaUtil.getInstance().sendRequest(11, null, null);
        }
    }
    
    private void getDeviceInfoSuccess(String deviceType, String firmVer, String firmDate, String paramVersion, String serialNum, String verifyCode)
    {
        tvCameraType.setText(deviceType);
        tvFirmVer.setText(firmVer);
        tvFirmDate.setText(firmDate);
        tvParamVersion.setText(paramVersion);
        tvSerialNum.setText(serialNum);
        tvVerifyCode.setText(verifyCode);
    }
    
    @Override
    public void receiverMessage(int eventType, String msg)
    {
        // The reply is copied into a pooled Message so the UI update runs in handleMessage on the
        // handler's thread.
        Message message = Message.obtain();
        message.what = eventType;
        message.obj = msg;
        mHandler.sendMessage(message);
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        int eventType = msg.what;
        String msgJsonStr = null == msg.obj ? "" : msg.obj.toString();
        // The shared preHandleMessage check from the base class decides whether the payload is
        // processed; if it returns false, the message is dropped.
        if (!preHandleMessage(msgJsonStr))
        {
            return;
        }
        switch(eventType)
        {
            // 设备信息事件
            case 11:
                // Old-protocol JSON uses snake_case keys, mapped by GetDeviceInfoJson, and feeds
                // the same display method as the new protocol.
                GetDeviceInfoJson json = JSON.parseObject(msgJsonStr, GetDeviceInfoJson.class);
                getDeviceInfoSuccess(json.getCamera_type(), json.getFirm_ver(), json.getFirm_date(), json.getParam_version(), json.getSerial_num(), json.getVerify_code());
                break;
            default:
                break;
        }
    }
    
    @Override
    public void disconnectShutdown()
    {
        // The screen closes when the connection drops, since it has nothing left to show.
        super.disconnectShutdown();
        finish();
    }
}
