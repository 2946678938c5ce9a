/*
 * Maps raw setting keys and values from a device to display text. It also holds dp/px conversion,
 * a numeric password transform and size formatting. translateToCN is a single switch: known keys
 * become localized string resources, resolution strings become short labels, and unknown input
 * comes back unchanged. The other methods are independent static helpers.
 */
package com.hikvision.automobile.utils;

import android.content.Context;

import com.hikvision.automobile.R;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;

public class TranslateUtil {
    /**
     * 描述：转中文
     */
    public static String translateToCN(String value, Context context) {
        // Null returns early because switching on a null String throws NullPointerException.
        if (value == null) {
            return "";
        }
        // Matching is exact and case-sensitive. Many keys list both an underscore spelling and a
        // camelCase spelling, so both map to the same label. A value with no case falls through
        // unchanged.
        switch (value) {
            case "video_quality":
            case "videoQuality":
                value = context.getString(R.string.video_quality);
                break;
            case "shutdownDelay":
            case "poweroff_delay":
                value = context.getString(R.string.poweroff_delay);
                break;
            case "gSensorSensitity":
            case "g_sensor_sensitity":
                value = context.getString(R.string.g_sensor_sensitivity);
                break;
            case "clipDuration":
            case "video_log_duration":
                value = context.getString(R.string.video_log_duration);
                break;
            case "wifi_auto_shutdown":
            case "wifiShutdown":
                value = context.getString(R.string.wifi_auto_shutdown);
                break;
            case "video_aspectratio":
            case "aspectRatio":
                value = context.getString(R.string.video_aspectratio);
                break;
            case "car_plate_num":
            case "plateNumber":
                value = context.getString(R.string.car_plate_num);
                break;
            case "encode_mode":
            case "encodeMode":
            case "video_encodemode":
                value = context.getString(R.string.video_encodemode);
                break;
            case "resolution":
            case "video_resolution":
                value = context.getString(R.string.video_resolution);
                break;
            case "video_standard":
            case "videoFormat":
                value = context.getString(R.string.video_standard);
                break;
            // The three standby screen choices each have their own label, separate from the
            // standbyScreen key further down.
            case "screenSaver":
                value = context.getString(R.string.standby_screen_screen_saver);
                break;
            case "livePreview":
                value = context.getString(R.string.standby_screen_live_preview);
                break;
            case "screenOff":
                value = context.getString(R.string.standby_screen_screen_off);
                break;
            case "date_time":
            case "dateTime":
                value = context.getString(R.string.date_time);
                break;
            case "lcd_autopoweroff":
            case "LCDPoweroff":
                value = context.getString(R.string.lcd_autopoweroff);
                break;
            case "screenSaverTime":
                value = context.getString(R.string.screen_save);
                break;
            case "trainInfo":
            case "train_info":
                value = context.getString(R.string.train_info);
                break;
            case "standbyScreen":
                value = context.getString(R.string.standby_screen);
                break;
            case "adas_mode":
                value = context.getString(R.string.adas_mode);
                break;
            case "language":
                value = context.getString(R.string.language);
                break;
            // These are generic option values. "mid" maps to the middle label and "hight" to the
            // high label; the spelling "high" has no case and passes through.
            case "on":
                value = context.getString(R.string.on);
                break;
            case "off":
                value = context.getString(R.string.off);
                break;
            case "low":
                value = context.getString(R.string.low);
                break;
            case "mid":
                value = context.getString(R.string.middle);
                break;
            case "hight":
                value = context.getString(R.string.high);
                break;
            // SD card states.
            case "locked":
                value = context.getString(R.string.sd_card_locked);
                break;
            case "unlocked":
                value = context.getString(R.string.sd_card_unlocked);
                break;
            case "nonsupport":
                value = context.getString(R.string.sd_card_nonsupport);
                break;
            case "english":
                value = context.getString(R.string.language_english);
                break;
            case "chinese_simple":
                value = context.getString(R.string.language_chinese);
                break;
            case "parkingSurveillanceVoltage":
                value = context.getString(R.string.parking_surveillance_voltage);
                break;
            // Each play_buffer_N value has its own resource.
            case "play_buffer_0":
                value = context.getString(R.string.play_buffer_0);
                break;
            case "play_buffer_5":
                value = context.getString(R.string.play_buffer_5);
                break;
            case "play_buffer_10":
                value = context.getString(R.string.play_buffer_10);
                break;
            case "parkingSurveillanceMode":
                value = context.getString(R.string.parking_surveillance_mode);
                break;
            // Resolution strings become a height plus frame rate, e.g. "1920*1080 25p 16:9"
            // becomes "1080P@25fps". Some modes also list an "x" form with capital "P". Any other
            // spelling, such as a different aspect ratio, passes through unchanged.
            case "1920*1080 5p 16:9":
                value = "1080P@5fps";
                break;
            case "1920*1080 10p 16:9":
                value = "1080P@10fps";
                break;
            case "1920*1080 15p 16:9":
                value = "1080P@15fps";
                break;
            case "1920x1080 25P 16:9":
            case "1920*1080 25p 16:9":
                value = "1080P@25fps";
                break;
            case "1920x1080 30P 16:9":
            case "1920*1080 30p 16:9":
                value = "1080P@30fps";
                break;
            case "1920*1080 50p 16:9":
                value = "1080P@50fps";
                break;
            case "1920*1080 60p 16:9":
                value = "1080P@60fps";
                break;
            case "1920*1280 25p 16:9":
                value = "1280P@25fps";
                break;
            case "1920*1280 50p 16:9":
                value = "1280P@50fps";
                break;
            case "1920*1280 60p 16:9":
                value = "1280P@60fps";
                break;
            // The label uses the second dimension, so 2304*1926 shows as "1926P".
            case "2304*1926 30p 16:9":
                value = "1926P@30fps";
                break;
            case "2560*1440 25p 16:9":
                value = "1440P@25fps";
                break;
            case "2560*1440 30p 16:9":
                value = "1440P@30fps";
                break;
            case "2560*1440 50p 16:9":
                value = "1440P@50fps";
                break;
            case "2560*1440 60p 16:9":
                value = "1440P@60fps";
                break;
            case "2304x1296 30P 16:9":
                value = "1296P@30fps";
                break;
            case "2304x1296 25P 16:9":
                value = "1296P@25fps";
                break;
            case "1280*720 5p 16:9":
                value = "720P@5fps";
                break;
            case "1280*720 10p 16:9":
                value = "720P@10fps";
                break;
            case "1280*720 15p 16:9":
                value = "720P@15fps";
                break;
            case "1280x720 25P 16:9":
            case "1280*720 25p 16:9":
                value = "720P@25fps";
                break;
            case "1280x720 30P 16:9":
            case "1280*720 30p 16:9":
                value = "720P@30fps";
                break;
            case "1280x720 50P 16:9":
            case "1280*720 50p 16:9":
                value = "720P@50fps";
                break;
            case "1280x720 60P 16:9":
            case "1280*720 60p 16:9":
                value = "720P@60fps";
                break;
            // The 720*576 modes are labelled 4CIF rather than by height.
            case "720*576 5p 16:9":
                value = "4CIF@5fps";
                break;
            case "720*576 10p 16:9":
                value = "4CIF@10fps";
                break;
            case "720*576 15p 16:9":
                value = "4CIF@15fps";
                break;
            case "720*576 25p 16:9":
                value = "4CIF@25fps";
                break;
            // The 4096*2160 modes are labelled 4K.
            case "4096*2160 25p 16:9":
                value = "4K@25fps";
                break;
            case "4096*2160 30p 16:9":
                value = "4K@30fps";
                break;
            case "4096*2160 50p 16:9":
                value = "4K@50fps";
                break;
            case "4096*2160 60p 16:9":
                value = "4K@60fps";
                break;
            // Recording quality levels.
            case "fine":
                value = context.getString(R.string.video_quality_fine);
                break;
            case "sfine":
                value = context.getString(R.string.video_quality_sfine);
                break;
            case "normal":
                value = context.getString(R.string.video_quality_normal);
                break;
            // Each duration value, such as "5minute" or "30second", maps to its own resource.
            case "1minute":
                value = context.getString(R.string.time_1m);
                break;
            case "2minute":
                value = context.getString(R.string.time_2m);
                break;
            case "3minute":
                value = context.getString(R.string.time_3m);
                break;
            case "5minute":
                value = context.getString(R.string.time_5m);
                break;
            case "10minute":
                value = context.getString(R.string.time_10m);
                break;
            case "20minute":
                value = context.getString(R.string.time_20m);
                break;
            case "30minute":
                value = context.getString(R.string.time_30m);
                break;
            case "60minute":
                value = context.getString(R.string.time_60m);
                break;
            case "10second":
                value = context.getString(R.string.time_10s);
                break;
            case "30second":
                value = context.getString(R.string.time_30s);
                break;
            case "60second":
                value = context.getString(R.string.time_60s);
                break;
            // The unit-system key and its two values.
            case "units":
                value = context.getString(R.string.unit_type);
                break;
            case "imperial":
                value = context.getString(R.string.unit_imperial);
                break;
            case "metric":
                value = context.getString(R.string.unit_metric);
                break;
            // Parking surveillance and detection modes.
            case "intelligent_detec":
                value = context.getString(R.string.intelligent_detec);
                break;
            case "motion_detect":
                value = context.getString(R.string.parking_surveillance_mode_motion_detect);
                break;
            case "time_lapse":
                value = context.getString(R.string.parking_surveillance_mode_time_lapse);
                break;
            // Time-of-day modes.
            case "alldaytime":
                value = context.getString(R.string.all_day_mode);
                break;
            case "daytime":
                value = context.getString(R.string.day_mode);
                break;
            case "nighttime":
                value = context.getString(R.string.night_mode);
                break;
            // The literal "FCW&LDW", ampersand included, maps to one combined label.
            case "FCW&LDW":
                value = context.getString(R.string.FCW_LDW);
                break;
            case "speed_limit_sign":
            case "speedLimitDetection":
                value = context.getString(R.string.speed_limit_recognition);
                break;
        }
        // Returns either the mapped label or the original input.
        return value;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating, which rounds positive values to the nearest int: 10 dp at
        // density 2.75 is 27.5, plus 0.5 gives 28 px. Negative results truncate toward zero after
        // the shift.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dip2px with the same rounding: 28 px at density 2.75 is about 10.18, plus 0.5
        // gives 10 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    //加密PSD密码
    public static String psdEncrypt( String psd){
        // psd is parsed as a decimal integer, its bitwise complement is XORed with the fixed mask,
        // and the result is written in hex. A non-numeric psd throws NumberFormatException.
        BigInteger mBigInteger = new BigInteger("EA280B59",16);
        BigInteger mBigI = new BigInteger(psd,10);
        BigInteger tmpBigI = mBigI.not();
        tmpBigI = tmpBigI.xor(mBigInteger);
        // longValue keeps the low 64 bits. For a non-negative psd that fits in a long, the
        // complement is negative and stays negative after the XOR, so toHexString gives 16 digits
        // and the last eight read below always exist.
        String hexMessage = Long.toHexString(tmpBigI.longValue());

        // a1 to a4 are the four lowest bytes, from least to most significant.
        int a1 = Integer.parseInt(hexMessage.substring(hexMessage.length()-2,hexMessage.length()),16);
        int a2 = Integer.parseInt(hexMessage.substring(hexMessage.length()-4,hexMessage.length()-2),16);
        int a3 = Integer.parseInt(hexMessage.substring(hexMessage.length()-6,hexMessage.length()-4),16);
        int a4 = Integer.parseInt(hexMessage.substring(hexMessage.length()-8,hexMessage.length()-6),16);

        // The bytes are emitted most significant first, each as three zero-padded decimal digits,
        // giving 12 digits; bytes 1, 23, 200, 5 give "001023200005".
        String a1H = appendZero(a4);
        String a2H = appendZero(a3);
        String a3H = appendZero(a2);
        String a4H = appendZero(a1);

        return a1H + a2H + a3H + a4H;
    }

    /**
     * Pads to three digits, so 7 gives "007" and 45 gives "045"; longer strings come back
     * unchanged.
     */
    public static String appendZero(int num) {
        String s = String.valueOf(num);
        switch (s.length()) {
            case 1:
                s = "00" + s;
                break;
            case 2:
                s = "0" + s;
                break;
        }
        return s;
    }

    //转MB大小
    public static String getSizeInMB(long size){
        // Converts bytes to units of 1024*1024, rounded half-up to two places, so 1572864 gives
        // "1.50". Building the BigDecimal from the double's string rounds the printed decimal
        // rather than the exact binary value.
        double val = (double)(size) / (1024 * 1024);
        BigDecimal decimal = new BigDecimal(String.valueOf(val));
        return String.valueOf(decimal.setScale(2,BigDecimal.ROUND_HALF_UP));
    }

    public static String MBToGB(int size){
        // size is divided by 1024 in float, so 1536 gives "1.50GB". The pattern keeps at least one
        // integer digit and exactly two decimals, and the decimal separator follows the default
        // locale.
        double val = (double)(size / 1024f);
        DecimalFormat decimal = new DecimalFormat("##0.00");
        return decimal.format(val)+"GB";
    }
}
