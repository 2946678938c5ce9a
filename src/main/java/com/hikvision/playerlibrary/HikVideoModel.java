/*
 * Mutable holder of playback settings: the TextureView to draw on, the URL, the decode and sound
 * flags, the preview and playback protocols, package format, total time, resolution and storage
 * type. Each setter stores its argument as given, with no checks, and each getter returns the
 * stored field.
 */
package com.hikvision.playerlibrary;

import android.view.TextureView;

public class HikVideoModel {

    private TextureView mTextureView;//播放控件
    private boolean isHardDecode;
    /**
     * This is the only field with an explicit start value; the others keep Java defaults (false, 0
     * or null) until set, so a fresh model has sound on and hard decode off.
     */
    private boolean isPlaySound = true;
    private String mUrl;
    private PreviewProtocol mPreviewProtocol;//预览时使用
    private PlaybackProtocol mPlaybackProtocol;//回放时使用
    private PackageFormat mPackageFormat;
    private int mTotalTime;//总时间
    private PlaybackResolution mResolution;
    private StorageType mStorageType;

    /**
     * Returns the same TextureView instance that was set, or null if none was.
     */
    public TextureView getTextureView() {
        return mTextureView;
    }

    public void setTextureView(TextureView mTextureView) {
        this.mTextureView = mTextureView;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public boolean isHardDecode() {
        return isHardDecode;
    }

    public void setHardDecode(boolean hardDecode) {
        isHardDecode = hardDecode;
    }

    public boolean isPlaySound() {
        return isPlaySound;
    }

    public void setPlaySound(boolean playSound) {
        isPlaySound = playSound;
    }

    /**
     * No range check is made: zero or negative values are stored as given.
     */
    public void setTotalTime(int mTotalTime) {
        this.mTotalTime = mTotalTime;
    }

    public int getTotalTime() {
        return mTotalTime;
    }

    public PackageFormat getPackageFormat() {
        return mPackageFormat;
    }

    public void setPackageFormat(PackageFormat mPackageFormat) {
        this.mPackageFormat = mPackageFormat;
    }

    public PlaybackProtocol getPlaybackProtocol() {
        return mPlaybackProtocol;
    }

    public void setPlaybackProtocol(PlaybackProtocol mPlaybackProtocol) {
        this.mPlaybackProtocol = mPlaybackProtocol;
    }

    public PreviewProtocol getPreviewProtocol() {
        return mPreviewProtocol;
    }

    public void setPreviewProtocol(PreviewProtocol mPreviewProtocol) {
        this.mPreviewProtocol = mPreviewProtocol;
    }

    public void setResolution(PlaybackResolution mResolution) {
        this.mResolution = mResolution;
    }

    public PlaybackResolution getResolution() {
        return mResolution;
    }

    public StorageType getStorageType() {
        return mStorageType;
    }

    public void setStorageType(StorageType mStorageType) {
        this.mStorageType = mStorageType;
    }
}
