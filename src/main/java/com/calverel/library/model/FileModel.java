/*
 * Plain data holder for one recorded file, covering its storage paths, timing, size, lock state,
 * channel, start position and video type. It does no parsing of its own: values arrive through
 * setters, and NotificationModel reads the paths, start time, duration, size and lock flag to
 * build its file listing. The channel accessors override BaseModel, so code holding a BaseModel
 * reference reaches this class's own field.
 */
package com.calverel.library.model;

import com.calverel.library.enums.VideoType;

public class FileModel extends BaseModel {

    /**
     * NotificationModel sends this value under the key "name", not "path".
     */
    private String mFilePath;
    private String mThumbPath;
    private String mGPSPath;
    private String mStartTime;
    /**
     * NotificationModel writes duration and file size as plain numbers.
     */
    private int mDuration;//视频时长
    private int mFileSize;//文件大小
    /**
     * NotificationModel sends this flag as the string "1" or "0".
     */
    private boolean isLocked;
    private int mCategory;
    private int mChanNo;//通道号
    private long mStartlon;//经度
    private long mStartLat;//纬度
    private VideoType mVideoType;

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public String getThumbPath() {
        return mThumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.mThumbPath = thumbPath;
    }

    public String getGPSPath() {
        return mGPSPath;
    }

    public void setGPSPath(String gPSPath) {
        this.mGPSPath = gPSPath;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String startTime) {
        this.mStartTime = startTime;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public int getFileSize() {
        return mFileSize;
    }

    public void setFileSize(int fileSize) {
        this.mFileSize = fileSize;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public int getCategory() {
        return mCategory;
    }

    public void setCategory(int category) {
        this.mCategory = category;
    }

    /**
     * Overrides the BaseModel accessor, so calls through a BaseModel reference read and write
     * mChanNo here.
     */
    @Override
    public int getChanNo() {
        return mChanNo;
    }

    @Override
    public void setChanNo(int chanNo) {
        this.mChanNo = chanNo;
    }

    public long getStartlon() {
        return mStartlon;
    }

    public void setStartlon(long startlon) {
        this.mStartlon = startlon;
    }

    public long getStartLat() {
        return mStartLat;
    }

    public void setStartLat(long startLat) {
        this.mStartLat = startLat;
    }

    public VideoType getVideoType() {
        return mVideoType;
    }

    public void setVideoType(VideoType videoType) {
        this.mVideoType = videoType;
    }
}
