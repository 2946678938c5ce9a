package com.hikvision.playerlibrary;

/**
 * 预览协议: 0 takes the NPClient (RTSP) path, 1 the private protocol where the URL holds the
 * stream number.
 */
public enum PreviewProtocol {
    PLAYBACK_PROTOCOL_RTSP(0),
    PLAYBACK_PROTOCOL_PRIVATE(1);

    private final int type;

    PreviewProtocol(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
