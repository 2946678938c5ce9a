/*
 * A Runnable that compresses a list of feedback files into the cache directory and hands the
 * results to the listener. Files whose FileUtil type is 3 (logged as video) pass through
 * unchanged. Any file that fails to compress is passed on as the original path, so the output list
 * keeps the input's order and length. An empty or null input gives the listener null, which
 * ImageUploadUtil.imageCompressed treats as an upload failure. The listener is called on whichever
 * thread runs run().
 */
package com.hikvision.automobile.utils;

import android.graphics.Bitmap;

import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.listener.ImageCompressedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageCompressUtil implements Runnable {
    private List<String> mImagePaths;
    private ImageCompressedListener mImageCompressedListener;

    private static final String IMAGE_COMPRESSED_PREFIX = "automobileblack_feedback_comp_";
    private static final String TAG = "FeedbackActivity";

    public ImageCompressUtil(List<String> images, ImageCompressedListener listener) {
        mImagePaths = images;
        mImageCompressedListener = listener;
    }

    @Override
    public void run() {
        // Null is sent instead of an empty list, so the receiver can treat "nothing to send" as a
        // failure.
        if (mImagePaths == null || mImagePaths.size() == 0) {
            if (mImageCompressedListener != null)
                mImageCompressedListener.imageCompressed(null);
            return;
        }
        List<String> compressedImagePaths = new ArrayList<>();
        for (int i = 0; i < mImagePaths.size(); i++) {
            String imagePath = mImagePaths.get(i);
            boolean compressResult = false;
            String compressedPath = null;
            // Type 3 files are kept as they are and are not copied into the cache.
            if (3 == FileUtil.getFileType(imagePath)) {
                HikLog.infoLog(TAG, "no compress video " + imagePath);
                compressedImagePaths.add(imagePath);
            } else {
                // The target is the cache path plus a prefix plus the file name, with an
                // upper-case ".JPG" made lower case; e.g. ".../DCIM/IMG_1.JPG" becomes CACHE_PATH
                // + "automobileblack_feedback_comp_IMG_1.jpg". Equal file names from different
                // folders map to the same target.
                compressedPath = Config.CACHE_PATH + IMAGE_COMPRESSED_PREFIX
                        + imagePath.substring(imagePath.lastIndexOf(File.separator)
                        + 1).replace(".JPG", ".jpg");
                compressResult = PhotoUtil.compressImage(imagePath, compressedPath,
                        4 * 1024 * 1024, 1024 * 1024, Bitmap.CompressFormat.JPEG);
                if (compressResult) {
                    HikLog.infoLog(TAG, "compress true " + compressedPath);
                    compressedImagePaths.add(compressedPath);
                } else {
                    HikLog.errorLog(TAG, "compress false " + imagePath);
                    // 若压缩失败，上传原图
                    compressedImagePaths.add(imagePath);
                }
            }
        }
        if (mImageCompressedListener != null) {
            mImageCompressedListener.imageCompressed(compressedImagePaths);
        }
    }
}
