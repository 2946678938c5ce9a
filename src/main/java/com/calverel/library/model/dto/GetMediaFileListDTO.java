/*
 * Holds the paging, channel and time-range fields shared by media file list queries. Its own
 * toJSONString returns an empty string, so only subclasses that override it, such as
 * GetImageFileListDTO, produce a request.
 */
package com.calverel.library.model.dto;

/**
 * Basic media(video and image) file list data model class.
 * 
 */
public class GetMediaFileListDTO extends BaseDTO {

    protected int mIndex;
    /**
     * Not shared with BaseChannelDTO, so it starts at 0 rather than 1.
     */
    protected int mChanNo;
    /**
     * Kept as strings and passed through unparsed. They stay null until their setters run.
     */
    protected String mStartTime;
    protected String mStopTime;
    protected int mPageSize;
    protected int mOrder;

    public void setIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    public void setChanNo(int mChanNo) {
        this.mChanNo = mChanNo;
    }

    public void setStartTime(String startTime) {
        this.mStartTime = startTime;
    }

    public void setStopTime(String stopTime) {
        this.mStopTime = stopTime;
    }

    public void setPageSize(int pageSize) {
        this.mPageSize = pageSize;
    }

    public void setOrder(int order) {
        this.mOrder = order;
    }

    @Override
    public String toJSONString() {
        // Serializing this base type alone always gives an empty string.
        return "";
    }
}
