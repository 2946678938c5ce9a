/*
 * Reads the envelope, then takes latitude, longitude and a validity flag from data when the reply
 * succeeded.
 */
package com.hikvision.automobile.model.httpbo;

public class GetDeviceGpsBO extends BaseHttpBO {

    private boolean isValid;
    private double mLatitude;
    private double mLongitude;

    public boolean isValid() {
        return isValid;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    @Override
    public void resolve(String result){
        super.resolve(result);

        if (isSuccess && mData != null) {
            // A reply with no gpsValid key is treated as valid; when the key is present, only 1
            // means valid.
            if (mData.containsKey("gpsValid")) {
                isValid = mData.getInteger("gpsValid") == 1;
            } else {
                isValid = true;
            }
            // On a failed reply, latitude and longitude stay 0.0 and the flag stays false.
            mLatitude = mData.getDouble("latitude");
            mLongitude = mData.getDouble("longitude");
        }
    }
}
