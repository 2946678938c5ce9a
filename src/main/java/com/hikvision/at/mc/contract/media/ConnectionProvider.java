/*
 * A single shared entry point that hands out a new, empty connection of each kind on every call.
 * Callers then fill the connection in through its copying setters. The instance is created when
 * getInstance first reads the holder's constant.
 */
package com.hikvision.at.mc.contract.media;

import android.support.annotation.NonNull;

public final class ConnectionProvider {

    private ConnectionProvider() {
    }

    @NonNull
    public PhotosAccession toAccessPhotos() {
        return PhotosAccession.empty();
    }

    @NonNull
    public VideosAccession toAccessVideos() {
        return VideosAccession.empty();
    }

    @NonNull
    public FilesDeletion toDeleteFiles() {
        return FilesDeletion.empty();
    }

    @NonNull
    public FilesCreation toCreateFiles() {
        return FilesCreation.empty();
    }

    /**
     * 图片分析接口
     *
     * @return 图片分析接口
     */
    @NonNull
    public ImageAnalysisCreation toAnalysePhoto() {
        return ImageAnalysisCreation.empty();
    }

    @NonNull
    static ConnectionProvider getInstance() {
        return Holder.INSTANCE;
    }

    private static interface Holder {

        @NonNull
        ConnectionProvider INSTANCE = new ConnectionProvider();

    }

}
