/*
 * Defines parking-surveillance cutoff voltages, each with a numeric code, a string resource for
 * its localized label and a fixed label marked deprecated. Codes map to constants through a
 * SparseArray built at class load. Labels map back to codes by scanning values() and resolving
 * each resource through a Context, so results depend on that Context's locale.
 */
package com.calverel.library.enums.IntelligentCapability;

import android.content.Context;
import android.util.SparseArray;

import com.hikvision.dashcamlibrary.R;

/**
 * 停车监控设置电压
 */
public enum ParkingSurveillanceVoltageType {
    VOLTAGE_11_8(0x0, "11.8V", R.string.parking_surveillance_voltage_voltage_11_8),
    VOLTAGE_12(0x1, "12.0V", R.string.parking_surveillance_voltage_voltage_12_0),
    VOLTAGE_12_4(0x2, "12.4V", R.string.parking_surveillance_voltage_voltage_12_4),
    VOLTAGE_12_2(0x3, "12.2V", R.string.parking_surveillance_voltage_voltage_12_2),
    /**
     * Codes are not in declaration order here: 0x6 comes before 0x4 and 0x5, so lookups must go by
     * code, not by ordinal.
     */
    VOLTAGE_12_8(0x6, "12.8V", R.string.parking_surveillance_voltage_voltage_12_8),
    VOLTAGE_13_0(0x4, "13.0V", R.string.parking_surveillance_voltage_voltage_13_0),
    VOLTAGE_13_4(0x5, "13.2V", R.string.parking_surveillance_voltage_voltage_13_2);

    private final int mType;
    private final int mDescriptionRes;
    @Deprecated
    private final String mDescription;

    private ParkingSurveillanceVoltageType(int type, String description, int descRes) {
        this.mType = type;
        this.mDescription = description;
        this.mDescriptionRes = descRes;
    }

    public int getType() {
        return mType;
    }

    public int getDescriptionRes(){
        return mDescriptionRes;
    }

    /**
     * Calls getString on the given Context, so a null Context throws, and the text follows that
     * Context's configuration on each call.
     */
    public String getDescription(Context context){
        return context.getString(getDescriptionRes());
    }

    @Deprecated
    public String getDescription() {
        return mDescription;
    }

    private static SparseArray<ParkingSurveillanceVoltageType> types = new SparseArray<>();

    static {
        for (ParkingSurveillanceVoltageType type : ParkingSurveillanceVoltageType.values()) {
            types.put(type.getType(), type);
        }
    }

    public static ParkingSurveillanceVoltageType getValue(int type) {
        return types.get(type);
    }

    /**
     * Resolves every label with the given Context and returns the code of the first exact match,
     * or -1 if none matches, for example a label from another locale.
     */
    public static int getTypeByDescription(Context context, String description) {
        ParkingSurveillanceVoltageType[] values = ParkingSurveillanceVoltageType.values();
        for (ParkingSurveillanceVoltageType value : values) {
            if (value.getDescription(context).equals(description)) {
                return value.getType();
            }
        }
        return -1;
    }

    /**
     * A code with no constant returns null before any resource is resolved.
     */
    public static String getDescriptionByType(Context context,int type) {
        if (types.get(type) == null) {
            return null;
        }
        return types.get(type).getDescription(context);
    }
}
