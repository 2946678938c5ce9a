/*
 * Holds a GPS fix read from a device reply and can write it back as a request. resolve stores
 * signed coordinates: it negates longitude unless divisionEW is empty or E, and latitude unless
 * divisionNS is empty or N. toJSONString writes absolute values and leaves the direction to the
 * division strings. The other fields are copied as numbers, with 0 for absent integer keys.
 */
package com.calverel.library.model.bo;

import android.text.TextUtils;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明: GPS信息对象
 *
 */
public class GetGPSBO extends BaseBO {
    /**
     * 是否有效
     */
    private boolean isValid;
    /**
     * 最后更新时间
     */
    private String mTime;
    /**
     * 东(E)/西(W)
     */
    private String mDivisionEW;
    /**
     * 经度
     */
    private double mLongitude;
    /**
     * 南(S)/北(N)
     */
    private String mDivisionNS;
    /**
     * 纬度
     */
    private double mLatitude;
    /**
     * 方向角
     */
    private int mDirection;
    /**
     * 海拔高度
     */
    private int mHeight;
    /**
     * 速度
     */
    private float mSpeed;
    /**
     * 可见卫星数
     */
    private int mSatellites;
    /**
     * 定位精度
     */
    private int mPrecision;

    public boolean isValid() {
        return isValid;
    }

    public String getTime() {
        return mTime;
    }

    public String getDivisionEW() {
        return mDivisionEW;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getDivisionNS() {
        return mDivisionNS;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public int getDirection() {
        return mDirection;
    }

    public int getHeight() {
        return mHeight;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public int getSatellites() {
        return mSatellites;
    }

    public int getPrecision() {
        return mPrecision;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        JSONObject paramObject = resolveParamObject(jsonObject);
        if (paramObject != null) {
            // optInt falls back to -1, so a missing or non-numeric isValid counts as valid; only a
            // value that reads as 0 gives false.
            isValid = paramObject.optInt("isValid", -1) != 0;
            mTime = paramObject.optString("time");
            mDivisionEW = paramObject.optString("divisionEW");

            // 西经、南纬取负值
            double tempLongitude = paramObject.optDouble("longitude");
            // Example: longitude 113.5 with divisionEW "W" stores -113.5; with "e" or an empty
            // string it stays 113.5. The check ignores case, and any value other than E negates.
            if (!TextUtils.isEmpty(mDivisionEW) && !mDivisionEW.equalsIgnoreCase("E")) {
                mLongitude = -tempLongitude;
            } else {
                mLongitude = tempLongitude;
            }

            mDivisionNS = paramObject.optString("divisionNS");
            // optDouble gives NaN when latitude is absent; negating NaN leaves NaN, so it is
            // stored as is.
            double tempLatitude = paramObject.optDouble("latitude");
            if (!TextUtils.isEmpty(mDivisionNS) && !mDivisionNS.equalsIgnoreCase("N")) {
                mLatitude = -tempLatitude;
            } else {
                mLatitude = tempLatitude;
            }

            mDirection = paramObject.optInt("direction");
            mHeight = paramObject.optInt("height");
            // A missing speed becomes NaN, cast to float.
            mSpeed = (float) paramObject.optDouble("speed");
            mSatellites = paramObject.optInt("satellites");
            mPrecision = paramObject.optInt("precision");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject requestJsonObject = new JSONObject();
        try {
            JSONObject paramObject = new JSONObject();
            // isValid is written as the string "1" or "0", not as a number.
            paramObject.put("isValid", isValid?"1":"0");
            paramObject.put("time", mTime);
            paramObject.put("divisionEW", mDivisionEW);
            // Math.abs drops the sign that resolve added, so -113.5 goes out as 113.5 next to
            // divisionEW "W". A NaN coordinate or speed makes put throw JSONException, which ends
            // in the empty-string return.
            paramObject.put("longitude", Math.abs(mLongitude));
            paramObject.put("divisionNS", mDivisionNS);
            paramObject.put("latitude", Math.abs(mLatitude));
            paramObject.put("direction", mDirection);
            paramObject.put("height", mHeight);
            paramObject.put("speed", mSpeed);
            paramObject.put("satellites", mSatellites);
            paramObject.put("precision", mPrecision);
            addParamObject(requestJsonObject, paramObject);
            return requestJsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
