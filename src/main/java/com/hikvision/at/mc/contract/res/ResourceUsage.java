package com.hikvision.at.mc.contract.res;

/**
 * {@code ResourceUsage} describes what a resource is used.
 */
public enum ResourceUsage {

    /**
     * Describes that a resource is used as an avatar or portrait.
     */
    AVATAR,

    /**
     * Describes that a resource is used as a photo of album.
     */
    ALBUM_PHOTO,

    /**
     * Describes that a resource is used as a video of album.
     */
    ALBUM_VIDEO;

}
