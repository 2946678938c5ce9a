/*
 * Picks the language of the error description from the country reported by CalverelApi. CN gets
 * one text, HK, TW and MO get another, and any other country, or null, gets the third.
 */
package com.calverel.library.util;

import com.calverel.library.CalverelApi;
import com.calverel.library.enums.CalverelErrorCodesEnum;

/**
 * errorcode tool
 */
public class ErrorCodesUtil {

    public static String getAmbaErrorMsg(int errorCode) {
        String country = CalverelApi.getInstance().getCountry();
        if ("CN".equalsIgnoreCase(country)) {
            return CalverelErrorCodesEnum.getDescriptionByType(errorCode);
        } else if ("HK".equalsIgnoreCase(country) || "TW".equalsIgnoreCase(country) || "MO".equalsIgnoreCase(country)) {
            return CalverelErrorCodesEnum.getDescriptionHkByType(errorCode);
        } else {
            return CalverelErrorCodesEnum.getDescriptionEnByType(errorCode);
        }

    }

}
