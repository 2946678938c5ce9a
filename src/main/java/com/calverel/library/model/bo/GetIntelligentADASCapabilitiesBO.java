/*
 * Parses the driver-assistance capability reply into presence flags, an enum array, model arrays
 * and nested models. resolve takes the parameter object from resolveParamObject and maps
 * "supportType" codes through AdasType.getValue. It passes the nested "volume" object, each "info"
 * entry and the "calibration" object to MaxAndMinModel, AdasTypeInfoModel and CalibrationModel,
 * and stores what each model's resolve returns. Speed, brake and turn calibration support each
 * count as on only when their value is 1.
 */
package com.calverel.library.model.bo;

import com.calverel.library.enums.IntelligentCapability.AdasType;
import com.calverel.library.model.AdasTypeInfoModel;
import com.calverel.library.model.CalibrationModel;
import com.calverel.library.model.MaxAndMinModel;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 特征提醒LDWS/FCWS设备能力集的返回数据BO
 */
public class GetIntelligentADASCapabilitiesBO extends BaseBO implements Serializable {

    /**
     * A fixed id lets Java serialization match stored instances to this class without relying on a
     * computed id.
     */
    private static final long serialVersionUID = 34216578335732L;

    private boolean hasEnable;

    private AdasType[] mSupportTypes;

    private boolean hasVolumeEnable;

    private MaxAndMinModel mVolume;

    private boolean isSupportSpeedCalibration;

    private AdasTypeInfoModel[] mAdasTypeInfos;

    private CalibrationModel mCalibration;

    private boolean isSupportBrakeCalibration;

    private boolean isSupportTurnCalibration;

    public boolean hasEnable() {
        return hasEnable;
    }

    public AdasType[] getSupportTypes() {
        return mSupportTypes;
    }

    public boolean hasVolumeEnable() {
        return hasVolumeEnable;
    }

    public MaxAndMinModel getVolume() {
        return mVolume;
    }

    public boolean isSupportSpeedCalibration() {
        return isSupportSpeedCalibration;
    }

    public AdasTypeInfoModel[] getAdasTypeInfos() {
        return mAdasTypeInfos;
    }

    public CalibrationModel getCalibration() {
        return mCalibration;
    }

    public boolean isSupportBrakeCalibration() {
        return isSupportBrakeCalibration;
    }

    public boolean isSupportTurnCalibration() {
        return isSupportTurnCalibration;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        JSONObject paramObject = resolveParamObject(jsonObject);
        if (paramObject != null) {
            // Presence flag: any value under "enable", even 0, makes it true. volumeEnable is read
            // the same way.
            hasEnable = paramObject.has("enable");
            if (paramObject.has("supportType")) {
                JSONArray supportTypeArray = paramObject.optJSONArray("supportType");
                // An empty array, or a value that is not an array, leaves mSupportTypes null
                // rather than empty. A three-code array gives a three-element AdasType array in
                // the same order.
                if (supportTypeArray != null && supportTypeArray.length() > 0) {
                    mSupportTypes = new AdasType[supportTypeArray.length()];
                    for (int i = 0, size = supportTypeArray.length(); i < size; i++) {
                        mSupportTypes[i] = AdasType.getValue(supportTypeArray.optInt(i));
                    }
                }
            }
            hasVolumeEnable = paramObject.has("volumeEnable");
            if (paramObject.optJSONObject("volume") != null) {
                // The volume object is looked up a second time for parsing, and the model's
                // resolve result is stored directly.
                mVolume = new MaxAndMinModel().resolve(paramObject.optJSONObject("volume"));
            }
            isSupportSpeedCalibration = paramObject.optInt("speedCalibration") == 1;
            if (paramObject.has("info")) {
                JSONArray infoArray = paramObject.optJSONArray("info");
                if (infoArray != null && infoArray.length() > 0) {
                    mAdasTypeInfos = new AdasTypeInfoModel[infoArray.length()];
                    for (int i = 0, size = infoArray.length(); i < size; i++) {
                        // optJSONObject gives null for an element that is not an object, and that
                        // null is passed to AdasTypeInfoModel.resolve.
                        mAdasTypeInfos[i] = new AdasTypeInfoModel().resolve(infoArray.optJSONObject(i));
                    }
                }
            }

            if (paramObject.optJSONObject("calibration") != null) {
                mCalibration = new CalibrationModel().resolve(paramObject.optJSONObject("calibration"));
            }
            // Brake and turn calibration use the keys "supportBrake" and "supportTurn". Only the
            // value 1 counts, and a missing key reads as 0.
            isSupportBrakeCalibration = paramObject.optInt("supportBrake") == 1;
            isSupportTurnCalibration = paramObject.optInt("supportTurn") == 1;
        }
    }
}
