package com.calverel.library.listener;

/**
 * 功能描述: 上传文件监听回调
 */
public interface UploadFileListener {

    /**
     * 上传具体大小
     *
     * @param currentSize 当前上传大小
     * @param totalSize   文件总大小
     */
    void onUploading(long currentSize, long totalSize);

    /**
     * 上传成功
     */
    void onSuccess(String fileUrl);

    /**
     * 上传失败
     */
    void onFailure(String message);
}
