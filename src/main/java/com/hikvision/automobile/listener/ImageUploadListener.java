/*
 * Upload callbacks: a start with an item count, progress values, and an end of success with image
 * and video URL lists, failure or cancellation.
 */
package com.hikvision.automobile.listener;

import java.util.List;

public interface ImageUploadListener {
    void imageUploadStarted(int count);
    void imageUploading(int progress);
    void imageUploaded(List<String> imageUrls, List<String> videoUrls);
    void imageUploadFailed();
    void imageUploadCanceled();
}
