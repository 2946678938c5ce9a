/*
 * Reads the envelope, then takes signal system, strength and level from data on success.
 */
package com.hikvision.automobile.model.httpbo;

public class GetDeviceSignalBO extends BaseHttpBO {

    private int mSignalSystem;
    private int mSignalStrength;
    private int mSignalLevel;

    public int getSignalSystem() {
        return mSignalSystem;
    }

    public int getSignalStrength() {
        return mSignalStrength;
    }

    public int getSignalLevel() {
        return mSignalLevel;
    }

    @Override
    public void resolve(String result){
        super.resolve(result);

        // A failed reply leaves all three at 0, which looks like a real zero reading, so check
        // isSuccess before using them.
        if (isSuccess && mData != null) {
            mSignalSystem = mData.getInteger("signalSystem");
            mSignalStrength = mData.getInteger("signalStrength");
            mSignalLevel = mData.getInteger("signalLevel");
        }
    }
}
