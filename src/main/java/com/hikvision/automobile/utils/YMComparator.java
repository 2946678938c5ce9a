/*
 * Sorts media files newest first by time. On equal times, files with a path come before files
 * without one. Then the four characters just before the last dot are compared in reverse string
 * order, so CLIP0012.mp4 sorts before CLIP0009.mp4.
 */
package com.hikvision.automobile.utils;

import android.text.TextUtils;

import com.hikvision.automobile.model.MediaFileModel;

import java.util.Comparator;

public class YMComparator implements Comparator<MediaFileModel> {
    @Override
    public int compare(MediaFileModel file1, MediaFileModel file2) {
        if (file1.getTime() > file2.getTime()) {
            return -1;
        } else if (file1.getTime() < file2.getTime()) {
            return 1;
        } else {
            if (TextUtils.isEmpty(file1.getPath())) {
                return TextUtils.isEmpty(file2.getPath()) ? 0 : 1;
            }
            if (TextUtils.isEmpty(file2.getPath())) {
                return -1;
            }
            // Both paths need at least four characters before the last dot, or the pair counts as
            // equal. String order matches numeric order only when the four characters are
            // equal-length digit runs.
            if (file1.getPath().lastIndexOf(".") >= 4 && file2.getPath().lastIndexOf(".") >= 4) {
                String file1Index = file1.getPath().substring(file1.getPath().lastIndexOf(".") - 4, file1.getPath().lastIndexOf("."));
                String file2Index = file2.getPath().substring(file2.getPath().lastIndexOf(".") - 4, file2.getPath().lastIndexOf("."));
                return file2Index.compareTo(file1Index);
            }
            return 0;
        }
    }
}
