// Stand-in for the UMeng share SDK: an image file to share, with its thumbnail.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {
    private final File mFile;
    private UMImage mThumb;

    public UMImage(Context context, File file) {
        mFile = file;
    }

    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }

    @Override
    public String toString() {
        return "image " + mFile + (mThumb != null ? " thumb " + mThumb.mFile : "");
    }
}
