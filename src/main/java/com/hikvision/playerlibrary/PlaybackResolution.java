package com.hikvision.playerlibrary;

/**
 * 回放分辨率, sent to the device in the private protocol request: 0 SD, 1 HD.
 */
public enum PlaybackResolution {
    PLAYBACK_RESOLUTION_SD(0),
    PLAYBACK_RESOLUTION_HD(1);

    private final int type;

    PlaybackResolution(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
