/*
 * Named option with an on/off flag that starts false.
 */
package com.hikvision.automobile.model;

/**
 * 选项实体
 */
public class OptionsModel {

    /**
     * The cast means the argument must really be a String; any other CharSequence type throws
     * ClassCastException here.
     */
    public OptionsModel(CharSequence optionName) {
        this.optionName = (String) optionName;
    }

    private String optionName;
    private boolean status = false;

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

}
