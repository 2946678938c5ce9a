package com.hikvision.playerlibrary;

/**
 * Results of the players, always delivered on the main thread. The codes are those of
 * {@link HikVideoConstant}.
 */
public interface HikVideoCallBack {

    void onVideoSuccess(int msgID, String msg);

    void onVideoFailure(int msgID, String msg, int errorCode);
}
