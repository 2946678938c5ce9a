/*
 * Tags each playback protocol choice with the integer code that getType returns, 0 or 1.
 */
package com.hikvision.playerlibrary;

/**
 * 回放协议: 0 标准协议 (HTTP through NPClient), 1 私有协议.
 */
public enum PlaybackProtocol {
    PLAYBACK_PROTOCOL_HTTP(0),
    PLAYBACK_PROTOCOL_PRIVATE(1);

    private final int type;

    PlaybackProtocol(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
