package com.hikvision.automobile.listener;

/**
 * Progress and outcome of a file upload (a firmware sent to the camera).
 */
public interface UploadFileCallBack {

    void onUploading(long current, long total);

    void onSuccess(String message);

    void onFailure(String message);
}
