// Stand-in for PictureSelector's PictureSelectionModel: the picker's settings, then forResult starts it.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelectionModel {

    /** The settings; also kept as the last ones given, as the picker and the preview read them. */
    static final class Config implements Serializable {
        int mimeType;
        int maxSelectNum = 9;
        int minSelectNum;
        int imageSpanCount = 4;
        int selectionMode = 2;
        boolean previewImage;
        boolean previewVideo;
        boolean enablePreviewAudio;
        boolean isCamera;
        boolean zoomAnim;
        float sizeMultiplier = 1f;
        boolean isGif;
        boolean enableCrop;
        boolean compress;
        int compressMaxKB;
        boolean freeStyleCropEnabled;
        ArrayList<LocalMedia> selection = new ArrayList<>();
    }

    static Config sLast = new Config();

    private final Activity mActivity;
    private final Config mConfig = new Config();

    PictureSelectionModel(Activity activity, int mimeType) {
        mActivity = activity;
        mConfig.mimeType = mimeType;
        sLast = mConfig;
    }

    public PictureSelectionModel maxSelectNum(int n) {
        mConfig.maxSelectNum = n;
        return this;
    }

    public PictureSelectionModel minSelectNum(int n) {
        mConfig.minSelectNum = n;
        return this;
    }

    public PictureSelectionModel imageSpanCount(int n) {
        mConfig.imageSpanCount = n;
        return this;
    }

    public PictureSelectionModel selectionMode(int mode) {
        mConfig.selectionMode = mode;
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) {
        mConfig.previewImage = enable;
        return this;
    }

    public PictureSelectionModel previewVideo(boolean enable) {
        mConfig.previewVideo = enable;
        return this;
    }

    public PictureSelectionModel enablePreviewAudio(boolean enable) {
        mConfig.enablePreviewAudio = enable;
        return this;
    }

    public PictureSelectionModel isCamera(boolean enable) {
        mConfig.isCamera = enable;
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean enable) {
        mConfig.zoomAnim = enable;
        return this;
    }

    public PictureSelectionModel sizeMultiplier(float multiplier) {
        mConfig.sizeMultiplier = multiplier;
        return this;
    }

    public PictureSelectionModel isGif(boolean enable) {
        mConfig.isGif = enable;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enable) {
        mConfig.enableCrop = enable;
        return this;
    }

    public PictureSelectionModel compress(boolean enable) {
        mConfig.compress = enable;
        return this;
    }

    public PictureSelectionModel compressMaxKB(int kb) {
        mConfig.compressMaxKB = kb;
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean enable) {
        mConfig.freeStyleCropEnabled = enable;
        return this;
    }

    public PictureSelectionModel selectionMedia(List<LocalMedia> selection) {
        mConfig.selection = selection == null ? new ArrayList<LocalMedia>() : new ArrayList<>(selection);
        return this;
    }

    /**
     * The library keeps these settings in a shared config object and does not put them in the
     * intent, whereas this stub serializes mConfig into the extra PictureSelectorActivity reads
     * and starts the picker on every call.
     */
    public void forResult(int requestCode) {
        Intent intent = new Intent(mActivity, PictureSelectorActivity.class);
        intent.putExtra(PictureSelectorActivity.EXTRA_CONFIG, mConfig);
        mActivity.startActivityForResult(intent, requestCode);
    }
}
