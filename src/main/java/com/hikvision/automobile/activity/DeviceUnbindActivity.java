/*
 * Tells the user the device is not bound and offers two buttons: back, and bind. Bind starts
 * BindDeviceActivity for a result, passing on the serial number from the launching intent when one
 * was given. A RESULT_OK bind result is passed on as RESULT_OK to this screen's caller, and the
 * screen finishes. Builder writes the serial number under EXTRA_SERIAL_NUMBER, the key onCreate
 * reads.
 */
package com.hikvision.automobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.hikvision.app.AbsActivityBuilder;
import com.hikvision.automobile.R;

/**
 * 设备未绑定Activity。
 */
public final class DeviceUnbindActivity extends FragmentActivity {

    /**
     * 意图传递的设备序列号数据。
     */
    private static final String EXTRA_SERIAL_NUMBER = "extra:serialNumber";

    /**
     * Matched in onActivityResult so only results from the bind screen are handled.
     */
    private static final int REQUEST_CODE_DEVICE_BIND = 443;

    /**
     * Null when the launcher set no serial number; the bind screen is then started without one.
     */
    private String mSerialNumber;

    /**
     * One listener serves both buttons and dispatches on the view id.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int viewId = v.getId();
            if (viewId == R.id.ib_back) {
                // 返回
                finish();
            } else if (viewId == R.id.btn_bind_device) {
                // 绑定设备
                final BindDeviceActivity.Builder builder = BindDeviceActivity.builder();
                (mSerialNumber != null ? builder.serialNumber(mSerialNumber) : builder)
                        .asStarter().forResult().requestCode(REQUEST_CODE_DEVICE_BIND)
                        .startFrom(DeviceUnbindActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSerialNumber = getIntent().getStringExtra(EXTRA_SERIAL_NUMBER);

        setContentView(R.layout.activity_device_unbind);
        findViewById(R.id.ib_back).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_bind_device).setOnClickListener(mOnClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_DEVICE_BIND) {
            onDeviceBindResult(resultCode, data);
        }
    }

    /**
     * 设备绑定结果响应。
     *
     * @param resultCode 结果码。
     * @param data       数据。
     */
    private void onDeviceBindResult(int resultCode, Intent data) {
        // Any other result, such as a cancelled bind, keeps this screen open.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * 返回设备未绑定Activity构造器。
     *
     * @return 构造器。
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * 设备未绑定Activity构造器。
     *
     * @see com.hikvision.app.AbsActivityBuilder
     */
    public static final class Builder extends AbsActivityBuilder {
        Builder() {
            super(DeviceUnbindActivity.class);
        }

        /**
         * 设置设备序列号。
         *
         * @param serialNumber 设备序列号。
         * @return 本构建器。
         */
        public Builder serialNumber(String serialNumber) {
            // Stored under the key onCreate reads back as mSerialNumber.
            arguments().putString(EXTRA_SERIAL_NUMBER, serialNumber);
            return this;
        }
    }
}
