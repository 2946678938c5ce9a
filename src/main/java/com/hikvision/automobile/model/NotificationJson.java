package com.hikvision.automobile.model;

/**
 * A notification the camera sends (msg_id 7): {"msg_id":7,"type":"SD_rm","param":".."}.
 */
public class NotificationJson {

    private int msg_id;

    private String type;

    private String param;

    public int getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(int msg_id) {
        this.msg_id = msg_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
