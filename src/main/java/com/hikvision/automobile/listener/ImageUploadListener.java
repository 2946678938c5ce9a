package com.hikvision.automobile.listener;

import java.util.List;

/**
 * Upload progress callbacks: start with count, progress, results, failure, cancel.
 */
public interface ImageUploadListener {
    void imageUploadStarted(int size);
    void imageUploading(int progress);
    void imageUploaded(List<String> urlList, List<String> nameList);
    void imageUploadFailed();
    void imageUploadCanceled();
}
