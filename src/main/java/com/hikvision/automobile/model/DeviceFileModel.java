package com.hikvision.automobile.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a file list read from the device: the files, the index of the first, and the total on the device.
 */
public class DeviceFileModel implements Serializable {

    private int total;

    private int currIndex;

    private List<MediaFileModel> fileList;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCurrIndex() {
        return currIndex;
    }

    public void setCurrIndex(int currIndex) {
        this.currIndex = currIndex;
    }

    public List<MediaFileModel> getFileList() {
        return fileList;
    }

    public void setFileList(List<MediaFileModel> fileList) {
        this.fileList = fileList;
    }
}
