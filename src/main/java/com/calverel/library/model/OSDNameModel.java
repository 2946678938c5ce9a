/*
 * Mutable pair of an OSD index and its text, with plain getters and setters and no checks on
 * either value.
 */
package com.calverel.library.model;

/**
 * 功能描述: OSD 名称（序号与文字）
 */
public class OSDNameModel {
    private int mIndex;
    private String mName;

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
