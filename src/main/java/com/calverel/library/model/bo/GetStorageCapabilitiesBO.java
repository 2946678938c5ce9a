/*
 * Reads which storage features a device reports, in one direction only, since no toJSONString is
 * defined here. resolve turns the numeric SD status and clip duration arrays into lists of
 * description strings through the enum helpers. It sets each boolean feature flag by whether its
 * key is present, and reads the storage type as an integer.
 */
package com.calverel.library.model.bo;

import com.calverel.library.enums.StorageCapability.ClipDurationType;
import com.calverel.library.enums.StorageCapability.SDStatusType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取存储能力信息
 */

public class GetStorageCapabilitiesBO extends BaseBO implements Serializable {

    // SD卡状态
    private List<String> mSDStatusList;
    // 片断时长
    private List<String> mClipDurationList;
    /**
     * Each has* flag records whether the key of the same name was present in the last param object
     * that resolve parsed.
     */
    private boolean hasMicrophone;
    private boolean hasReplayByTime;
    private boolean hasVideoClip;
    private boolean hasCycleRecord;
    private boolean hasRemoteFormatting;
    private boolean hasFormatting;
    private boolean hasSDEncrypt;
    private boolean hasSDInfo;
    private boolean hasSubRec;
    // 存储类型
    private int mStorageType;

    public List<String> getSDStatusList() {
        return mSDStatusList;
    }

    public List<String> getClipDurationList() {
        return mClipDurationList;
    }

    public boolean hasMicrophone() {
        return hasMicrophone;
    }

    public boolean hasReplayByTime() {
        return hasReplayByTime;
    }

    public boolean hasVideoClip() {
        return hasVideoClip;
    }

    public boolean hasCycleRecord() {
        return hasCycleRecord;
    }

    public boolean hasRemoteFormatting() {
        return hasRemoteFormatting;
    }

    public boolean hasFormatting() {
        return hasFormatting;
    }

    public boolean hasSDEncrypt() {
        return hasSDEncrypt;
    }

    public boolean hasSDInfo() {
        return hasSDInfo;
    }

    public boolean hasSubRec() {
        return hasSubRec;
    }

    public int getStorageType() {
        return mStorageType;
    }

    @Override
    public void resolve(JSONObject json) {
        JSONObject paramObject = resolveParamObject(json);
        if (paramObject != null) {
            // Each list is created only when its array exists; otherwise it stays null, so callers
            // must check for null rather than for an empty list.
            JSONArray sdStatusArray = paramObject.optJSONArray("SDStatus");
            if (sdStatusArray != null) {
                mSDStatusList = new ArrayList<String>();
                for (int i = 0; i < sdStatusArray.length(); i++) {
                    // Each code is replaced by its description in the same order, so an array [0,
                    // 2] gives two strings. A non-numeric element is read as 0 by optInt.
                    mSDStatusList.add(SDStatusType.getDescriptionByType(sdStatusArray.optInt(i)));
                }
            }
            JSONArray clipDurationArray = paramObject.optJSONArray("clipDuration");
            if (clipDurationArray != null) {
                mClipDurationList = new ArrayList<String>();
                for (int i = 0; i < clipDurationArray.length(); i++) {
                    mClipDurationList.add(ClipDurationType.getDescriptionByType(clipDurationArray.optInt(i)));
                }
            }
            // Presence alone decides each flag: "microphone": 0 or false still sets it true, and
            // only a missing key gives false.
            hasMicrophone = paramObject.has("microphone");
            hasReplayByTime = paramObject.has("replayByTime");
            hasVideoClip = paramObject.has("videoClip");
            hasCycleRecord = paramObject.has("cycleRecord");
            hasRemoteFormatting = paramObject.has("remoteFormatting");
            hasFormatting = paramObject.has("formatting");
            hasSDEncrypt = paramObject.has("SDEncrypt");
            hasSDInfo = paramObject.has("SDInfo");
            hasSubRec = paramObject.has("subRec");

            // storageType stays a raw integer and is 0 when absent.
            mStorageType = paramObject.optInt("storageType");
        }
    }
}
