/*
 * Reads nine capability flags from a reply, each one a yes or no taken from a single numeric key
 * of the object that resolveParamObject returns. The flags are filled only by resolve, and each
 * hasXxx getter returns its own flag unchanged.
 */
package com.calverel.library.model.bo;

import org.json.JSONObject;

public class GetCapabilitiesBO extends BaseBO {
    private boolean hasGenericCapability;
    private boolean hasImageCapability;
    private boolean hasNetworkCapability;
    private boolean hasStorageCapability;
    private boolean hasIntelliDriveCapability;
    private boolean hasTimeCapability;
    private boolean hasPictureCapability;
    private boolean hasCompressCapability;
    private boolean hasBluetoothCapability;

    public boolean hasGenericCapability() {
        return hasGenericCapability;
    }

    public boolean hasImageCapability() {
        return hasImageCapability;
    }

    public boolean hasNetworkCapability() {
        return hasNetworkCapability;
    }

    public boolean hasStorageCapability() {
        return hasStorageCapability;
    }

    public boolean hasIntelliDriveCapability() {
        return hasIntelliDriveCapability;
    }

    public boolean hasTimeCapability() {
        return hasTimeCapability;
    }

    public boolean hasPictureCapability() {
        return hasPictureCapability;
    }

    public boolean hasCompressCapability() {
        return hasCompressCapability;
    }

    public boolean hasBluetoothCapability() {
        return hasBluetoothCapability;
    }

    @Override
    public void resolve(JSONObject value) {
        JSONObject jsonObject = resolveParamObject(value);
        // If no parameter object is found, every flag keeps its earlier value, which is false on a
        // new object.
        if (jsonObject != null) {
            // A flag is set only when its key holds exactly 1. A missing key uses the default 0,
            // and other values such as 2 or -1 also give false.
            hasGenericCapability = (jsonObject.optInt("generic", 0) == 1);
            hasImageCapability = (jsonObject.optInt("image", 0) == 1);
            hasNetworkCapability = (jsonObject.optInt("network", 0) == 1);
            hasStorageCapability = (jsonObject.optInt("storage", 0) == 1);
            hasIntelliDriveCapability = (jsonObject.optInt("intelliDrive", 0) == 1);
            hasTimeCapability = (jsonObject.optInt("time", 0) == 1);
            hasPictureCapability = (jsonObject.optInt("picture", 0) == 1);
            hasCompressCapability = (jsonObject.optInt("compress", 0) == 1);
            hasBluetoothCapability = (jsonObject.optInt("bluetooth", 0) == 1);
        }
    }
}
