/*
 * Parses a JSON reply string with fastjson into GetOptionsJson or SendParamsJson and returns one
 * field from it. It falls back to -1 or null when parsing fails. Each call parses the whole string
 * again, so reading several fields costs several parses.
 */
package com.hikvision.automobile.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.hikvision.automobile.model.GetOptionsJson;
import com.hikvision.automobile.model.SendParamsJson;

public class AnalysicResult {

    /**
     * Catches every Exception. That includes a NullPointerException if parseObject yields no
     * object, so any failure returns -1.
     */
    public static int getRval(String result) {
        int rval = -1;
        try {
            GetOptionsJson optionsJson = JSON.parseObject(result, GetOptionsJson.class);
            rval = optionsJson.getRval();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rval;
    }

    /**
     * Catches only JSONException, unlike getRval. Other exceptions reach the caller, and a reply
     * without the field returns whatever default getMsg_id reports.
     */
    public static int getMsgId(String result) {
        int msgid = -1;
        try {
            SendParamsJson paramsJson = JSON.parseObject(result, SendParamsJson.class);
            msgid = paramsJson.getMsg_id();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msgid;
    }

    public static String getType(String result) {
        String type = null;
        try {
            SendParamsJson paramsJson = JSON.parseObject(result, SendParamsJson.class);
            type = paramsJson.getType();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return type;
    }

    public static String getParam(String result) {
        String param = null;
        try {
            SendParamsJson paramsJson = JSON.parseObject(result, SendParamsJson.class);
            param = paramsJson.getParam();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }
}
