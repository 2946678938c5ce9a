/*
 * Serializable holder for a suggestion submission: contact text, a message, and two LocalMedia
 * lists from the picture library, one for compressed images and one for the originals.
 * Serialization succeeds only if the list objects and every element in them are themselves
 * serializable.
 */
package com.hikvision.automobile.model;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.Serializable;
import java.util.List;

public class SuggestionModel implements Serializable {

    /** 联系方式 */
    private String mContact;
    /** 描述 */
    private String mMessage;
    /** 压缩图片集合 */
    private List<LocalMedia> mMediaList;
    /** 原图图片集合 */
    private List<LocalMedia> mOriginMediaList;

    public String getContact() {
        return mContact;
    }

    public void setContact(String contact) {
        mContact = contact;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public List<LocalMedia> getMediaList() {
        return mMediaList;
    }

    /**
     * The setters keep the list reference they are given rather than a copy, so later changes the
     * caller makes to that list show through the getters.
     */
    public void setMediaList(List<LocalMedia> mediaList) {
        mMediaList = mediaList;
    }

    public List<LocalMedia> getOriginMediaList() {
        return mOriginMediaList;
    }

    public void setOriginMediaList(List<LocalMedia> originMediaList) {
        mOriginMediaList = originMediaList;
    }
}
