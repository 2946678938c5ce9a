/*
 * Plays recorded video from a local file or an online source, and can also download a remote
 * recording into a cache file. Every public start, seek, stop and release call posts its work to
 * one control HandlerThread, so those steps run one after another; results reach the
 * HikVideoCallBack on the main thread through callbackSuccess and callbackFailure. For online
 * playback, data from NPClient callbacks or from a PrivateProtocolThread is appended to a cache
 * file, and a ReadFileBytesThread reads that file back into the PlayM4 Player port, pausing and
 * resuming the player to buffer. Flags such as isPaused, isStreamClosed, isStartBuffering and
 * isNotifyFinished are shared by the control thread, the reader thread, the native callbacks and
 * the polling getters.
 */
package com.hikvision.playerlibrary;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.TextureView;

import com.hikvision.packagetransform.OutputDataCallback;
import com.hikvision.packagetransform.PackageTransform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;
import org.hik.np.NPClient;
import org.hik.np.NPClientCB;

public class HikRecordPlayer implements NPClientCB.NPCDataCB, NPClientCB.NPCMsgCB {

    private static final String TAG = HikRecordPlayer.class.getSimpleName();

    /**
     * The default cache file sits under the external storage root; TEMP_FILE_PATH is the starting
     * value of mCacheFilePath, which setCacheFilePath can replace.
     */
    private static final String EXTERNAL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String CACHE_FOLDER = "cache" + File.separator + "hikRecord" + File.separator + "cache";
    private static final String TEMP_FILE_PATH = EXTERNAL_PATH + File.separator + CACHE_FOLDER + File.separator + "temp.txt";

    /**
     * mPlayMode holds one of these two values; it picks the teardown branch in StopRunnable and
     * the time and end-of-play logic in the getters.
     */
    private static final int PLAY_MODE_LOCAL_FILE = 0;
    private static final int PLAY_MODE_STREAM_FILE = 2;

    /**
     * Data type codes matched against nDataType in onNPCData; only these nine values get a case,
     * and anything else is logged as an error.
     */
    private static final int NPC_DATA_SDP = 0;// sdp数据
    private static final int NPC_DATA_VIDEO = 1;// 视频数据
    private static final int NPC_DATA_AUDIO = 2;// 音频数据
    private static final int NPC_DATA_MULTI = 3;//私有协议数据+视频数据
    private static final int NPC_DATA_HEAD = 4;// H264私有协议头或H265私有协议部分数据
    private static final int NPC_RTMP_INFO = 5;// RTMP信息
    private static final int NPC_DATA_VIDEOPARA = 6;// 视频参数信息，H265 VPS、SPS、PPS ...
    private static final int NPC_DATA_AUDIOPARA = 7;// 音频参数信息，aac配置信息、bits 等...
    private static final int NPC_DATA_AGGREGATE = 8;// PS包

    /**
     * Message type matched in onNPCMsg; every other message type is ignored.
     */
    private static final int NPC_STREAM_CLOSE = 1;// 流关闭

    private int mPlayMode;// 0本地回放，2在线回放
    /**
     * Port handed out by mPlayer.getPort; only 0 to 31 is accepted, and it is set to -1 once the
     * player is torn down.
     */
    private int mPortID;
    /**
     * Session handle returned by npcCreate, used by every later NPClient call and set to -1 on
     * stop.
     */
    private int mClientID;
    private Player mPlayer;
    private int mProtocol;// 0标准协议，1私有协议
    private NPClient mNPClient;
    private TextureView mTextureView;
    private String mFileUrl;
    private boolean isHardDecode;
    private boolean isPlaySound;
    /**
     * Compared against mStartTime, which is in seconds, so in online mode it holds seconds; it
     * stays 0 until the model, the header listener or getTotalTime sets it.
     */
    private long mTotalTime;
    /**
     * Seek target in seconds from the last playOnlineAtTime call; OnlineAtTimeRunnable reads it
     * when it runs.
     */
    private int mStartTime = 0;
    private int mPlayedTime;
    private int mPlayedFrames;
    /**
     * All callbacks are posted here so HikVideoCallBack always runs on the main thread, whatever
     * thread raised the event.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by the first onDisplay; the reader thread only starts its buffering checks after that.
     */
    private boolean isPlayStarted = false;
    /**
     * True means the reader may begin a new buffering pause; false means a buffering pause is
     * under way and waits for the refill threshold.
     */
    private boolean isStartBuffering = true;
    /**
     * Set when the source reports end of data; it blocks new buffering pauses and ends one already
     * under way, since no more data will arrive.
     */
    private boolean isStreamClosed = false;
    /**
     * Guards PLAYER_ON_PLAY_END so the several end checks report it once; the first displayed
     * frame clears it.
     */
    private boolean isNotifyFinished = false;
    /**
     * Refill target in megabytes for the reader's buffering; 0 turns buffering off.
     */
    private int mPlayBufferSize = 0;
    private String mCacheFilePath = TEMP_FILE_PATH;
    /**
     * Set to null by QuitRunnable; each public entry point checks it to detect a released player.
     */
    private HandlerThread mControlThread;
    private Handler mHandler;
    private HikVideoCallBack mVideoCallBack;
    /**
     * Collects NPC_DATA_MULTI data after an NPC_DATA_HEAD packet so the player gets one large
     * first input; null once flushed.
     */
    private byte[] headBuffer;
    private int headByteLength = 0;
    /**
     * Total byte count reported by the private-protocol source; used to turn a seek time into a
     * byte offset.
     */
    private int mFileSize;
    private boolean isHeadData = true;
    /**
     * 0 takes total time and resolution from the model; any other value leaves mTotalTime at 0 so
     * getTotalTime reads it from the player.
     */
    private int mPackageFormat;
    /**
     * When 1, the header listener overwrites mTotalTime with the start time from the video header.
     */
    private int mStorageType;
    private PrivateProtocolThread mPrivateProtocolThread = null;
    /**
     * Optional; when set, the private-protocol thread and PackageTransform input run on it instead
     * of on threads of their own.
     */
    private ExecutorService mSingleThreadExecutor;
    /**
     * True until the first non-empty private-protocol packet arrives; that packet opens the player
     * stream instead of going to the cache file.
     */
    private boolean isFirstPackage = false;
    private int mResolution;
    /**
     * Mirrors the pause state last applied to the player, so pausePlay and resumePlay only act on
     * a real change.
     */
    private boolean isPaused;
    /**
     * Set by stopPlay on the caller's thread, before StopRunnable runs, so onDisplay drops frames
     * from then on.
     */
    private boolean isStopping;

    /**
     * The control thread starts here, so each instance keeps a live thread until release is
     * called.
     */
    public HikRecordPlayer() {
        init();
    }

    private void init() {
        // One looper runs every posted runnable, which keeps play, seek, stop and release in
        // posting order.
        mControlThread = new HandlerThread("record-control");
        mControlThread.start();
        mHandler = new Handler(mControlThread.getLooper());
        // mPlayer and mNPClient are assigned only here; once a stop path nulls mPlayer, later
        // plays on this instance report PLAYER_IS_NULL.
        mPlayer = Player.getInstance();
        mNPClient = NPClient.getInstance();
    }

    public void setVideoCallBack(HikVideoCallBack videoCallBack) {
        this.mVideoCallBack = videoCallBack;
    }

    /**
     * Megabytes; read by the reader thread on each pass, so a change takes effect during playback.
     */
    public void setPlayBufferSize(int playBufferSize) {
        this.mPlayBufferSize = playBufferSize;
    }

    /**
     * The path is read when the play or download runnable runs, so it must be set before that
     * runnable is posted.
     */
    public void setCacheFilePath(String cacheFilePath) {
        this.mCacheFilePath = cacheFilePath;
    }

    /**
     * Also decides whether inputRtmpData calls PackageTransform inline on the NPClient callback
     * thread or hands it to this executor.
     */
    public void setSingleThreadExecutor(ExecutorService singleThreadExecutor) {
        this.mSingleThreadExecutor = singleThreadExecutor;
    }

    /**
     * 播放在线文件
     *
     * @param model
     */
    public void playOnline(HikVideoModel model) {
        // A released player only reports the failure; nothing is queued.
        if (mControlThread == null) {
            callbackFailure(HikVideoConstant.PLAYER_HAS_BEEN_RELEASED, "PLAYER_HAS_BEEN_RELEASED", -1);
            return;
        }

        // Model values are copied into fields here on the caller's thread, and OnlineRunnable
        // reads them later on the control thread.
        mTextureView = model.getTextureView();
        mFileUrl = model.getUrl();
        isHardDecode = model.isHardDecode();
        isPlaySound = model.isPlaySound();
        // A null protocol, format or storage type keeps the value from the previous call.
        if (null != model.getPlaybackProtocol()) {
            mProtocol = model.getPlaybackProtocol().getType();
        }
        if (null != model.getPackageFormat()) {
            mPackageFormat = model.getPackageFormat().getType();
        }
        if (null != model.getStorageType()) {
            mStorageType = model.getStorageType().getType();
        }
        // For example, with format 0 and a model total time of 120, seeking to 30 s later maps to
        // a quarter of the file size.
        if (mPackageFormat == 0) {
            mTotalTime = model.getTotalTime();
            if (null != model.getResolution()) {
                mResolution = model.getResolution().getType();
            }
        } else {
            mTotalTime = 0;
        }
        mPlayMode = PLAY_MODE_STREAM_FILE;
        isPaused = false;
        // Drops any queued play, seek or stop so only this start runs next.
        mHandler.removeCallbacksAndMessages(null);
        // The runnable is created once and reused for later online plays.
        if (mOnlineRunnable == null) {
            mOnlineRunnable = new OnlineRunnable();
        }
        mHandler.post(mOnlineRunnable);
    }

    private OnlineRunnable mOnlineRunnable;

    /**
     * Prepares the cache file and a player port, sets the stream open mode, then opens the source
     * for the chosen protocol; a cache file or port failure stops the sequence, while a stream
     * open mode failure is reported and setup goes on.
     */
    private class OnlineRunnable implements Runnable {
        @Override
        public void run() {

            try {
                // A false result from createNewFile aborts before any player or network work.
                if (!HikPlayerUtil.createNewFile(mCacheFilePath)) {
                    HikPlayerLog.errorLog(TAG, "createNewFile failed");
                    callbackFailure(HikVideoConstant.FILE_CREATE_FAILED, "FILE_CREATE_FAILED", -1);
                    return;
                }
                // Cleared so the first write failure into the new file is reported again.
                isNoSpaceError = false;
                // Streams from the previous session are closed before the same path is reopened.
                closeCacheStreams();
                // The input stream reads from the start of the file while the output stream
                // appends, so the reader trails the writer through the same file.
                mTmpFileInputStream = new FileInputStream(new File(mCacheFilePath));
                mTmpFileOutputStream = new FileOutputStream(new File(mCacheFilePath));
            } catch (IOException e) {
                HikPlayerLog.errorLog(TAG, e.getMessage());
                callbackFailure(307, "FILE_CREATE_FAILED " + e.getMessage(), -1);
                return;
            }

            if (mPlayer == null) {
                HikPlayerLog.errorLog(TAG, "playOnline player == null");
                callbackFailure(HikVideoConstant.PLAYER_IS_NULL, "PLAYER_IS_NULL", 239);
                return;
            }
            HikPlayerLog.infoLog(TAG, "player version is " + mPlayer.getSdkVersion());
            int port = mPlayer.getPort();
            // Any port outside 0 to 31 is treated as a failure, and no port is stored.
            if (port < 0 || port > 31) {
                HikPlayerLog.errorLog(TAG, "player getPort error with " + port);
                callbackFailure(HikVideoConstant.PLAYER_GET_PORT_INVALID, "PLAYER_GET_PORT_INVALID", port);
                return;
            }
            mPortID = port;

            // A failure here is reported, but setup continues to the protocol step.
            if (!mPlayer.setStreamOpenMode(mPortID, 1)) {
                HikPlayerLog.errorLog(TAG, "player setStreamOpenMode error with " + mPlayer.getLastError(mPortID));
                callbackFailure(202, "PLAYER_SET_FILE_END_CB_FAIL", mPlayer.getLastError(mPortID));
            }

            // Protocol 0 uses NPClient and starts playback right away; any other value waits for
            // the first private-protocol packet before opening the player stream.
            if (mProtocol == 0) {
                openNPCClient();// 标准协议
            } else {
                openPrivateProtocol();// 私有协议
            }
        }
    }

    /**
     * Feeds the cache file into the player port in chunks of up to 512 KB, polling when no new
     * bytes exist, and pauses or resumes the player to keep a buffer once playback has started. It
     * ends by tearing down the player itself, so stopping it also stops playback.
     */
    private class ReadFileBytesThread extends Thread {
        private boolean runFlg = true;
        private boolean isThreadPause = false;

        /**
         * The loop only notices this at its next check; run then calls stopOnlinePlayer on this
         * thread.
         */
        void stopData() {
            runFlg = false;
        }

        /**
         * The flag is set under the monitor; the loop sees it on its next pass and waits.
         */
        synchronized void onThreadPause() {
            isThreadPause = true;
        }

        /**
         * Waits on this thread's monitor while paused or while the player is null; onThreadResume
         * is the only caller of notify.
         */
        private void onThreadWait() {
            try {
                synchronized (this) {
                    if (isThreadPause || mPlayer == null) {
                        wait();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Clears the pause flag and wakes the waiting loop, which then reads from the current
         * cache stream.
         */
        synchronized void onThreadResume() {
            isThreadPause = false;
            notify();
        }

        public void run() {
            while (runFlg) {
                if (mPlayer != null && !isThreadPause) {
                    // May return an empty array when the writer has not appended anything yet, or
                    // null if reading threw.
                    byte[] readBytes = readFileSdcardFile();
                    // Nothing to feed yet, so it polls again after 100 ms instead of spinning.
                    if (readBytes == null || readBytes.length <= 0) {
                        HikPlayerLog.infoLog(TAG, "readBytes == null || readBytes length = 0");
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    // Buffering only applies when a refill size is set and the first frame has
                    // been shown.
                    if (mPlayBufferSize != 0 && isPlayStarted) {
                        // When the player's remaining source buffer drops below 2 MB (2,097,152
                        // bytes) the player pauses to refill; after the stream closed this is
                        // skipped, since waiting could not add more data.
                        if (!isStreamClosed && isStartBuffering) {// 文件结束不需要缓冲，正常播放完成即可
                            if (mPlayer.getSourceBufferRemain(mPortID) < 1024 * 1024 * 2) {
                                HikPlayerLog.infoLog(TAG, "less than 2M，start buffering");
                                pausePlayAndBuffering();
                                isStartBuffering = false;
                            }
                        }
                        // Buffering ends once the remaining buffer exceeds the refill size, e.g. 8
                        // gives 8,388,608 bytes, or once the stream has closed; the product is
                        // int, so a size of 2048 or more overflows.
                        if (!isStartBuffering) {
                            if (isStreamClosed || mPlayer.getSourceBufferRemain(mPortID) > mPlayBufferSize * 1024 * 1024) {
                                HikPlayerLog.infoLog(TAG, "stop buffering " + mPlayBufferSize + "M，start playing");
                                resumePlay();
                                isStartBuffering = true;
                                // STOP_BUFFERING is reported after resumePlay, whose own
                                // PLAYER_RESUME_SUCCESS is posted first.
                                callbackSuccess(HikVideoConstant.STOP_BUFFERING, "STOP_BUFFERING");
                            }
                        }
                    }
                    HikPlayerLog.infoLog(TAG, "inputdata length = " + readBytes.length);
                    HikPlayerLog.infoLog(TAG, "inputData getSourceBufferRemain = " + mPlayer.getSourceBufferRemain(mPortID));
                    // A chunk the player refuses, for example while its buffer is full, is retried
                    // every 100 ms; a stop or pause leaves the loop, and that chunk is not fed.
                    while (runFlg && !isThreadPause && !mPlayer.inputData(mPortID, readBytes, readBytes.length)) {
                        HikPlayerLog.infoLog(TAG, "inputData fail nDataLen = " + readBytes.length);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    onThreadWait();
                }
            }
            // Teardown runs here after stopData, so StopRunnable does not free the port itself
            // when a reader exists.
            stopOnlinePlayer();
        }
    }

    /**
     * 播放在线文件至某个时间点
     *
     * @param time
     */
    public void playOnlineAtTime(int time) {
        if (mControlThread == null) {
            callbackFailure(HikVideoConstant.PLAYER_HAS_BEEN_RELEASED, "PLAYER_HAS_BEEN_RELEASED", -1);
            return;
        }
        HikPlayerLog.infoLog(TAG, "playOnlineAtTime " + time);
        mStartTime = time;
        // Drops queued play or stop work so this seek runs next.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(new OnlineAtTimeRunnable());
    }

    /**
     * Seeks online playback by restarting the source at a new position: pause the player, close
     * the source, pause the reader, recreate the cache file, reset the player buffer, reopen the
     * source at the offset, then resume the reader and the player.
     */
    private class OnlineAtTimeRunnable implements Runnable {
        @Override
        public void run() {
            // Pausing first keeps the player from consuming while its buffer and the cache file
            // are replaced.
            pausePlay();
            if (mPlayer == null) {
                HikPlayerLog.errorLog(TAG, "playOnlineAtTime player == null");
                callbackFailure(HikVideoConstant.PLAYER_IS_NULL, "PLAYER_IS_NULL", 239);
                return;
            }
            // A seek at or past the end, e.g. 120 with a total of 120, reports PLAYER_ON_PLAY_END
            // instead of reopening; a total of 0 always lands here.
            if (mStartTime >= mTotalTime) {
                HikPlayerLog.infoLog(TAG, "PLAYER_ON_PLAY_END start play at end");
                isNotifyFinished = true;
                callbackSuccess(HikVideoConstant.PLAYER_ON_PLAY_END, "PLAYER_ON_PLAY_END");
                return;
            }
            // The player maps the time in milliseconds, e.g. 30 s becomes 30000, to the offset
            // that npcOpenEx receives below.
            int offSet = mPlayer.getPlayTimeOffset(mPortID, mStartTime * 1000);
            HikPlayerLog.infoLog(TAG, "time = " + mStartTime + " offset = " + offSet);
            // The old source is closed so nothing from the old position is written into the new
            // cache file.
            if (mProtocol == 0) {
                int npcCloseResult = mNPClient.npcClose(mClientID);
                if (npcCloseResult != 0) {
                    HikPlayerLog.errorLog(TAG, "npclient npcClose error with " + npcCloseResult);
                    callbackFailure(HikVideoConstant.NPCLIENT_CLOSE_FAIL, "NPCLIENT_CLOSE_FAIL", npcCloseResult);
                }
            } else {
                mPrivateProtocolThread.close();
            }
            if (mReadFileBytesThread != null) {
                // The reader is paused before its streams are closed and replaced, so its loop
                // waits instead of reading.
                mReadFileBytesThread.onThreadPause();
            }
            try {
                if (mTmpFileInputStream != null) {
                    mTmpFileInputStream.close();
                }
                if (mTmpFileOutputStream != null) {
                    mTmpFileOutputStream.close();
                }
                // Unlike OnlineRunnable, a false result here is reported and the streams are still
                // opened.
                if (!HikPlayerUtil.createNewFile(mCacheFilePath)) {
                    HikPlayerLog.errorLog(TAG, "createNewFile failed");
                    callbackFailure(HikVideoConstant.FILE_CREATE_FAILED, "FILE_CREATE_FAILED", -1);
                }
                isNoSpaceError = false;
                mTmpFileOutputStream = new FileOutputStream(new File(mCacheFilePath));
                mTmpFileInputStream = new FileInputStream(new File(mCacheFilePath));
            } catch (Exception e) {
                HikPlayerLog.errorLog(TAG, e.getMessage());
                callbackFailure(307, "FILE_CREATE_FAILED " + e.getMessage(), -1);
            }
            // The port's buffer is reset so data queued from the old position is not played after
            // the seek.
            if (!mPlayer.resetBuffer(mPortID, 1)) {
                HikPlayerLog.errorLog(TAG, "player resetBuffer error with " + mPlayer.getLastError(mPortID));
                callbackFailure(HikVideoConstant.PLAYER_RESET_BUFFER_FAIL, "PLAYER_RESET_BUFFER_FAIL", mPlayer.getLastError(mPortID));
            }
            if (mProtocol == 0) {
                // The URL goes to NPClient as NUL-terminated UTF-8, e.g. "ab" becomes 0x61 0x62
                // 0x00; an empty URL passes null.
                byte[] urlByte = null;
                if (!TextUtils.isEmpty(mFileUrl)) {
                    byte[] bytes = mFileUrl.getBytes(Charset.forName("UTF-8"));
                    urlByte = new byte[bytes.length + 1];
                    System.arraycopy(bytes, 0, urlByte, 0, bytes.length);
                    urlByte[bytes.length] = 0;
                }
                // The existing mClientID is reused, so this relies on the session created by
                // openNPCClient still being valid after npcClose.
                int ret = mNPClient.npcOpenEx(mClientID, HikRecordPlayer.this, urlByte, offSet);
                if (ret != 0) {
                    HikPlayerLog.errorLog(TAG, "npclient npcOpenEx fail npcOpenResult = " + ret);
                    callbackFailure(HikVideoConstant.NPCLIENT_OPEN_EX_FAIL, "NPCLIENT_OPEN_EX_FAIL", ret);
                }
            } else {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A new private-protocol thread replaces the closed one; its listener appends data
                // to the cache file and marks the stream closed, while start and failure events
                // are ignored.
                mPrivateProtocolThread = new PrivateProtocolThread(new PrivateProtocolThread.ISocketDataListener() {
                    @Override
                    public void onDataStarted(int fileTotalByte) {

                    }

                    @Override
                    public void onDataReceived(byte[] buffer) {
                        writeFileSdcardFile(buffer);
                    }

                    @Override
                    public void onDataFailed(int resultCode) {

                    }

                    @Override
                    public void onDataFinished() {
                        isStreamClosed = true;
                    }
                }, mFileUrl, mResolution);

                HikPlayerLog.infoLog(TAG, "mFileSize = " + mFileSize + " time = " + mStartTime + " fileTotalSeconds = " + mTotalTime);
                // Byte offset is mFileSize times mStartTime over mTotalTime in double, e.g.
                // 100,000,000 bytes at 30 of 120 s gives 25,000,000; the earlier end check means
                // mTotalTime here is larger than mStartTime.
                HikPlayerLog.infoLog(TAG, "seek = " + (int) ((double) mFileSize * mStartTime / mTotalTime));
                mPrivateProtocolThread.readDataAfterSeek(1, (int) ((double) mFileSize * mStartTime / mTotalTime));
                if (mSingleThreadExecutor != null) {
                    mSingleThreadExecutor.execute(mPrivateProtocolThread);
                } else {
                    mPrivateProtocolThread.start();
                }
            }
            // The reader resumes only after the new streams exist, so it reads the new file from
            // its start.
            if (mReadFileBytesThread != null) {
                mReadFileBytesThread.onThreadResume();
            }
            // Both flags are reset so buffering logic starts fresh for the new position.
            isStartBuffering = true;
            isStreamClosed = false;
            resumePlay();
        }
    }

    /**
     * 播放本地文件
     *
     * @param model
     */
    public void playLocal(HikVideoModel model) {
        if (mControlThread == null) {
            callbackFailure(HikVideoConstant.PLAYER_HAS_BEEN_RELEASED, "PLAYER_HAS_BEEN_RELEASED", -1);
            return;
        }

        mTextureView = model.getTextureView();
        mFileUrl = model.getUrl();
        isHardDecode = model.isHardDecode();
        isPlaySound = model.isPlaySound();
        // Stays 0 until LocalRunnable reads the file length from the player.
        mTotalTime = 0;
        mPlayMode = PLAY_MODE_LOCAL_FILE;
        isPaused = false;
        mHandler.removeCallbacksAndMessages(null);
        if (mLocalRunnable == null) {
            mLocalRunnable = new LocalRunnable();
        }
        mHandler.post(mLocalRunnable);
    }

    /**
     * 本地文件跳转至某个时间点
     *
     * @param time 秒
     */
    public void playLocalAtTime(int time) {
        if (mControlThread == null) {
            callbackFailure(HikVideoConstant.PLAYER_HAS_BEEN_RELEASED, "PLAYER_HAS_BEEN_RELEASED", -1);
            return;
        }
        HikPlayerLog.infoLog(TAG, "playLocalAtTime " + time);
        if (!mPlayer.setPlayedTimeEx(mPortID, time * 1000)) {
            HikPlayerLog.errorLog(TAG, "player setPlayedTimeEx error with " + mPlayer.getLastError(mPortID));
            callbackFailure(HikVideoConstant.PLAYER_SET_PLAYED_TIME_EX_FAIL, "PLAYER_SET_PLAYED_TIME_EX_FAIL", mPlayer.getLastError(mPortID));
        }
    }

    private LocalRunnable mLocalRunnable;

    /**
     * Gets a port, registers end, file reference and display callbacks, opens the file, applies
     * decode and sound settings, and starts playback; only a null player or a bad port abort, and
     * other failures are reported while the steps go on.
     */
    private class LocalRunnable implements Runnable {
        @Override
        public void run() {
            if (mPlayer == null) {
                HikPlayerLog.errorLog(TAG, "playLocal player == null");
                callbackFailure(HikVideoConstant.PLAYER_IS_NULL, "PLAYER_IS_NULL", 239);
                return;
            }
            HikPlayerLog.infoLog(TAG, "player version is " + mPlayer.getSdkVersion());
            int port = mPlayer.getPort();
            if (port < 0 || port > 31) {
                HikPlayerLog.errorLog(TAG, "player getPort error with " + port);
                callbackFailure(HikVideoConstant.PLAYER_GET_PORT_INVALID, "PLAYER_GET_PORT_INVALID", port);
                return;
            }
            mPortID = port;

            // mPlayEndCB is registered only here, so onPlayEnd reports the end of local files
            // only.
            if (!mPlayer.setFileEndCB(mPortID, mPlayEndCB)) {
                HikPlayerLog.errorLog(TAG, "player setFileEndCB error with " + mPlayer.getLastError(mPortID));
                callbackFailure(HikVideoConstant.PLAYER_SET_FILE_END_CB_FAIL, "PLAYER_SET_FILE_END_CB_FAIL", mPlayer.getLastError(mPortID));
            }

            if (!mPlayer.setFileRefCB(mPortID, mFileRefCB)) {
                HikPlayerLog.errorLog(TAG, "player setFileRefCB error with " + mPlayer.getLastError(mPortID));
                callbackFailure(HikVideoConstant.PLAYER_SET_FILE_REF_CB_FAIL, "PLAYER_SET_FILE_REF_CB_FAIL", mPlayer.getLastError(mPortID));
            }

            if (!mPlayer.openFile(mPortID, mFileUrl)) {
                HikPlayerLog.errorLog(TAG, "player openFile error with " + mPlayer.getLastError(mPortID));
                callbackFailure(HikVideoConstant.PLAYER_OPEN_FILE_FAIL, "PLAYER_OPEN_FILE_FAIL", mPlayer.getLastError(mPortID));
            }

            if (!mPlayer.setHardDecode(mPortID, isHardDecode ? 1 : 0)) {
                HikPlayerLog.errorLog(TAG, "player setHardDecode error with " + mPlayer.getLastError(mPortID));
                callbackFailure(HikVideoConstant.PLAYER_SET_HARD_DECODE_FAIL, "PLAYER_SET_HARD_DECODE_FAIL", mPlayer.getLastError(mPortID));
            }

            if (!mPlayer.setDisplayCB(mPortID, mDisplayCB)) {
                HikPlayerLog.errorLog(TAG, "player setDisplayCB error with " + mPlayer.getLastError(mPortID));
                callbackFailure(HikVideoConstant.PLAYER_SET_DISPLAY_CB_FAIL, "PLAYER_SET_DISPLAY_CB_FAIL", mPlayer.getLastError(mPortID));
            }

            if (isPlaySound) {
                if (!mPlayer.playSound(mPortID)) {
                    HikPlayerLog.errorLog(TAG, "player playSound error with " + mPlayer.getLastError(mPortID));
                    callbackFailure(HikVideoConstant.PLAYER_PLAY_SOUND_FAIL, "PLAYER_PLAY_SOUND_FAIL", mPlayer.getLastError(mPortID));
                }

                // Audio level 100 is applied each time sound is enabled.
                if (!mPlayer.adjustWaveAudio(mPortID, 100)) {
                    HikPlayerLog.errorLog(TAG, "player adjustWaveAudio error with " + mPlayer.getLastError(mPortID));
                    callbackFailure(HikVideoConstant.PLAYER_ADJUST_WAVE_AUDIO_FAIL, "PLAYER_ADJUST_WAVE_AUDIO_FAIL", mPlayer.getLastError(mPortID));
                }
            }

            // A playEx failure is only logged here, not reported to the callback.
            if (!mPlayer.playEx(mPortID, mTextureView.getSurfaceTexture())) {
                HikPlayerLog.errorLog(TAG, "player playEx error with " + mPlayer.getLastError(mPortID));
            }

            // Total time comes from the player after playback starts, so getTotalTime returns 0
            // until this runs.
            mTotalTime = mPlayer.getFileTime(mPortID);
        }
    }

    /**
     * 停止播放
     */
    public void stopPlay() {
        if (mControlThread == null) {
            callbackFailure(HikVideoConstant.PLAYER_HAS_BEEN_RELEASED, "PLAYER_HAS_BEEN_RELEASED", -1);
            return;
        }
        isStopping = true;
        mHandler.removeCallbacksAndMessages(null);
        if (mStopRunnable == null) {
            mStopRunnable = new StopRunnable();
        }
        mHandler.post(mStopRunnable);
    }

    private StopRunnable mStopRunnable;

    /**
     * Tears down by mode: local mode detaches display, stops, closes the file and frees the port
     * here; stream mode closes the network source and either lets the reader thread tear down the
     * player or does it directly when there is no reader.
     */
    private class StopRunnable implements Runnable {
        @Override
        public void run() {
            switch (mPlayMode) {
                case PLAY_MODE_LOCAL_FILE:
                    if (mPlayer != null) {
                        if (!mPlayer.setDisplayCB(mPortID, null)) {
                            HikPlayerLog.errorLog(TAG, "player setDisplayCB error with " + mPlayer.getLastError(mPortID));
                            callbackFailure(HikVideoConstant.PLAYER_SET_DISPLAY_CB_FAIL, "PLAYER_SET_DISPLAY_CB_FAIL", mPlayer.getLastError(mPortID));
                        }

                        if (!mPlayer.stop(mPortID)) {
                            HikPlayerLog.errorLog(TAG, "player stop error with " + mPlayer.getLastError(mPortID));
                            callbackFailure(HikVideoConstant.PLAYER_STOP_FAIL, "PLAYER_STOP_FAIL", mPlayer.getLastError(mPortID));
                        }

                        if (!mPlayer.closeFile(mPortID)) {
                            HikPlayerLog.errorLog(TAG, "player closeFile error with " + mPlayer.getLastError(mPortID));
                            callbackFailure(HikVideoConstant.PLAYER_CLOSE_FILE_FAIL, "PLAYER_CLOSE_FILE_FAIL", mPlayer.getLastError(mPortID));
                        }

                        if (!mPlayer.freePort(mPortID)) {
                            HikPlayerLog.errorLog(TAG, "player freePort error with " + mPlayer.getLastError(mPortID));
                            callbackFailure(HikVideoConstant.PLAYER_FREE_PORT_FAIL, "PLAYER_FREE_PORT_FAIL", mPlayer.getLastError(mPortID));
                        }
                        // mPlayer is nulled, so later getters return cached values and later
                        // player calls on this instance skip or fail.
                        mPlayer = null;
                        mPortID = -1;

                        HikPlayerLog.infoLog(TAG, "stop player local success");
                        callbackSuccess(HikVideoConstant.PLAYER_STOP_SUCCESS, "PLAYER_STOP_SUCCESS");
                    }
                    break;
                case PLAY_MODE_STREAM_FILE:
                    if (mNPClient != null && mProtocol == 0) {
                        HikPlayerLog.infoLog(TAG, "npclient close");
                        // npcClose comes before npcDestroy for the same handle; failures are
                        // reported, and the steps still run.
                        int npcCloseResult = mNPClient.npcClose(mClientID);
                        if (npcCloseResult != 0) {
                            HikPlayerLog.errorLog(TAG, "npclient npcClose error with " + npcCloseResult);
                            callbackFailure(HikVideoConstant.NPCLIENT_CLOSE_FAIL, "NPCLIENT_CLOSE_FAIL", npcCloseResult);
                        }
                        HikPlayerLog.infoLog(TAG, "npclient npcClose success");

                        int npcDestroyResult = mNPClient.npcDestroy(mClientID);
                        if (npcDestroyResult != 0) {
                            HikPlayerLog.errorLog(TAG, "npclient npcDestroy error with " + npcDestroyResult);
                            callbackFailure(HikVideoConstant.NPCLIENT_DESTROY_FAIL, "NPCLIENT_DESTROY_FAIL", npcDestroyResult);
                        }
                        HikPlayerLog.infoLog(TAG, "npclient npcDestroy success");
                    }
                    mClientID = -1;
                    // The private-protocol thread is closed only when protocol 1 was used.
                    if (null != mPrivateProtocolThread && 1 == mProtocol) {
                        HikPlayerLog.infoLog(TAG, "private thread close");
                        mPrivateProtocolThread.close();
                    }
                    // With a reader, stopData makes the reader call stopOnlinePlayer when its loop
                    // ends, so teardown finishes on that thread after this runnable returns.
                    if (null != mReadFileBytesThread) {
                        HikPlayerLog.infoLog(TAG, "read file thread stop");
                        mReadFileBytesThread.stopData();
                    } else {
                        stopOnlinePlayer();
                    }
                    break;
            }
        }
    }

    /**
     * 下载远程录像文件
     *
     * @param model
     */
    public void downloadRemoteFile(HikVideoModel model) {
        if (mControlThread == null) {
            callbackFailure(HikVideoConstant.PLAYER_HAS_BEEN_RELEASED, "PLAYER_HAS_BEEN_RELEASED", -1);
            return;
        }
        mFileUrl = model.getUrl();
        if (null != model.getPlaybackProtocol()) {
            mProtocol = model.getPlaybackProtocol().getType();
        }
        mHandler.removeCallbacksAndMessages(null);
        if (mDownloadRunnable == null) {
            mDownloadRunnable = new DownloadRunnable();
        }
        mHandler.post(mDownloadRunnable);
    }

    private DownloadRunnable mDownloadRunnable;

    /**
     * Recreates the cache file, then creates and opens an NPClient session with this object as
     * message and data callback; no player port is opened, so received data reaches the cache only
     * through the onNPCData branches that do not need a player.
     */
    private class DownloadRunnable implements Runnable {
        @Override
        public void run() {
            try {
                if (!HikPlayerUtil.createNewFile(mCacheFilePath)) {
                    HikPlayerLog.errorLog(TAG, "createNewFile failed");
                    callbackFailure(HikVideoConstant.FILE_CREATE_FAILED, "FILE_CREATE_FAILED", -1);
                    return;
                }
                isNoSpaceError = false;
                closeCacheStreams();
                mTmpFileInputStream = new FileInputStream(new File(mCacheFilePath));
                mTmpFileOutputStream = new FileOutputStream(new File(mCacheFilePath));
            } catch (IOException e) {
                HikPlayerLog.errorLog(TAG, e.getMessage());
                callbackFailure(307, "FILE_CREATE_FAILED " + e.getMessage(), -1);
                return;
            }
            HikPlayerLog.infoLog(TAG, mFileUrl);
            try {
                // Waits 1 s before creating the session.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int nclientHandle = mNPClient.npcCreate(mFileUrl, NPClient.NPCSignalProtocol.NPC_PRO_AUTO);
            if (nclientHandle < 0) {
                HikPlayerLog.errorLog(TAG, "npclient npcCreate error with " + nclientHandle);
                callbackFailure(HikVideoConstant.NPCLIENT_CREATE_FAIL, "NPCLIENT_CREATE_FAIL", nclientHandle);
                return;
            }
            mClientID = nclientHandle;
            byte[] urlByte = null;
            // Same NUL-terminated UTF-8 form as the other NPClient calls.
            if (!TextUtils.isEmpty(mFileUrl)) {
                byte[] bytes = mFileUrl.getBytes(Charset.forName("UTF-8"));
                urlByte = new byte[bytes.length + 1];
                System.arraycopy(bytes, 0, urlByte, 0, bytes.length);
                urlByte[bytes.length] = 0;
            }

            int npcSetMsgCallBackResult = mNPClient.npcSetMsgCallBack(mClientID, HikRecordPlayer.this, urlByte);
            if (npcSetMsgCallBackResult != 0) {
                HikPlayerLog.errorLog(TAG, "npclient npcSetMsgCallBack fail npcSetMsgCallBackResult = " + npcSetMsgCallBackResult);
                callbackFailure(HikVideoConstant.NPCLIENT_SET_MSG_CALLBACK_FAIL, "NPCLIENT_SET_MSG_CALLBACK_FAIL", npcSetMsgCallBackResult);
                return;
            }

            int npcOpenResult = mNPClient.npcOpen(mClientID, HikRecordPlayer.this, urlByte);
            if (npcOpenResult != 0) {
                HikPlayerLog.errorLog(TAG, "npclient npcOpen fail npcOpenResult = " + npcOpenResult);
                callbackFailure(HikVideoConstant.NPCLIENT_OPEN_FAIL, "NPCLIENT_OPEN_FAIL", npcOpenResult);
                return;
            }

            HikPlayerLog.infoLog(TAG, "npclient open success");
            callbackSuccess(HikVideoConstant.NPCLIENT_OPEN_SUCCESS, "NPCLIENT_OPEN_SUCCESS");
        }
    }

    /**
     * 停止下载远程录像文件
     */
    public void stopDownloadRemoteFile() {
        if (mNPClient != null) {
            int npcCloseResult = mNPClient.npcClose(mClientID);
            if (npcCloseResult != 0) {
                HikPlayerLog.errorLog(TAG, "npclient npcClose error with " + npcCloseResult);
                callbackFailure(HikVideoConstant.NPCLIENT_CLOSE_FAIL, "NPCLIENT_CLOSE_FAIL", npcCloseResult);
            }
            HikPlayerLog.infoLog(TAG, "npclient npcClose success");
            int npcDestroyResult = mNPClient.npcDestroy(mClientID);
            if (npcDestroyResult != 0) {
                HikPlayerLog.errorLog(TAG, "npclient npcDestroy error with " + npcDestroyResult);
                callbackFailure(HikVideoConstant.NPCLIENT_DESTROY_FAIL, "NPCLIENT_DESTROY_FAIL", npcDestroyResult);
            }
            HikPlayerLog.infoLog(TAG, "npclient npcDestroy success");
        }
        mClientID = -1;
        closeCacheStreams();
    }

    /**
     * 释放播放器
     */
    public void release() {
        if (mControlThread == null) {
            callbackFailure(HikVideoConstant.PLAYER_HAS_BEEN_RELEASED, "PLAYER_HAS_BEEN_RELEASED", -1);
            return;
        }
        if (mQuitRunnable == null) {
            mQuitRunnable = new QuitRunnable();
        }
        // Removing the earlier instance first keeps repeated release calls from queueing the quit
        // twice.
        mHandler.removeCallbacks(mQuitRunnable);
        mHandler.post(mQuitRunnable);
    }

    private QuitRunnable mQuitRunnable;

    private final class QuitRunnable implements Runnable {
        @Override
        public void run() {
            // The null check makes a second run a no-op; once nulled, every public entry point
            // reports PLAYER_HAS_BEEN_RELEASED.
            if (mControlThread != null) {
                mControlThread.quit();
                mControlThread = null;
                closeCacheStreams();
            }
        }
    }

    /**
     * Opens the player stream with no header and a 20 MB (20,971,520-byte) buffer, configures
     * decoding, display and sound, starts playback, and only then creates and opens the NPClient
     * session; the reader starts only after npcOpen succeeds.
     */
    private void openNPCClient() {
        HikPlayerLog.infoLog(TAG, "npclient " + mFileUrl);
        if (!mPlayer.openStream(mPortID, null, 40, 20 * 1024 * 1024)) {
            HikPlayerLog.errorLog(TAG, "player openStream error with " + mPlayer.getLastError(mPortID));
            callbackFailure(HikVideoConstant.PLAYER_OPEN_STREAM_FAIL, "PLAYER_OPEN_STREAM_FAIL", mPlayer.getLastError(mPortID));
        }

        if (!mPlayer.setHardDecode(mPortID, isHardDecode ? 1 : 0)) {
            HikPlayerLog.errorLog(TAG, "player setHardDecode error with " + mPlayer.getLastError(mPortID));
            callbackFailure(HikVideoConstant.PLAYER_SET_HARD_DECODE_FAIL, "PLAYER_SET_HARD_DECODE_FAIL", mPlayer.getLastError(mPortID));
        }

        if (!mPlayer.setDisplayCB(mPortID, mDisplayCB)) {
            HikPlayerLog.errorLog(TAG, "player setDisplayCB error with " + mPlayer.getLastError(mPortID));
            callbackFailure(HikVideoConstant.PLAYER_SET_DISPLAY_CB_FAIL, "PLAYER_SET_DISPLAY_CB_FAIL", mPlayer.getLastError(mPortID));
        }

        if (isPlaySound) {
            if (!mPlayer.playSound(mPortID)) {
                HikPlayerLog.errorLog(TAG, "player playSound error with " + mPlayer.getLastError(mPortID));
                callbackFailure(HikVideoConstant.PLAYER_PLAY_SOUND_FAIL, "PLAYER_PLAY_SOUND_FAIL", mPlayer.getLastError(mPortID));
            }

            if (!mPlayer.adjustWaveAudio(mPortID, 100)) {
                HikPlayerLog.errorLog(TAG, "player adjustWaveAudio error with " + mPlayer.getLastError(mPortID));
                callbackFailure(HikVideoConstant.PLAYER_ADJUST_WAVE_AUDIO_FAIL, "PLAYER_ADJUST_WAVE_AUDIO_FAIL", mPlayer.getLastError(mPortID));
            }
        }

        // A playEx failure returns before any NPClient session exists, so no data is ever written
        // for this attempt.
        if (!mPlayer.playEx(mPortID, mTextureView.getSurfaceTexture())) {
            HikPlayerLog.errorLog(TAG, "player playEx error with " + mPlayer.getLastError(mPortID));
            callbackFailure(HikVideoConstant.PLAYER_PLAY_EX_FAIL, "PLAYER_PLAY_EX_FAIL", mPlayer.getLastError(mPortID));
            return;
        }

        if (mNPClient == null) {
            HikPlayerLog.errorLog(TAG, "playOnline npclient == null");
            return;
        }

        int npcCreateResult = mNPClient.npcCreate(mFileUrl, NPClient.NPCSignalProtocol.NPC_PRO_AUTO);
        if (npcCreateResult < 0) {
            HikPlayerLog.errorLog(TAG, "npclient npcCreate error with " + npcCreateResult);
            callbackFailure(HikVideoConstant.NPCLIENT_CREATE_FAIL, "NPCLIENT_CREATE_FAIL", npcCreateResult);
            return;
        }
        mClientID = npcCreateResult;
        byte[] urlByte = null;
        if (!TextUtils.isEmpty(mFileUrl)) {
            byte[] bytes = mFileUrl.getBytes(Charset.forName("UTF-8"));
            urlByte = new byte[bytes.length + 1];
            System.arraycopy(bytes, 0, urlByte, 0, bytes.length);
            urlByte[bytes.length] = 0;
        }

        // This object receives NPClient messages through onNPCMsg and, after npcOpen, data through
        // onNPCData.
        int npcSetMsgCallBackResult = mNPClient.npcSetMsgCallBack(mClientID, this, urlByte);
        if (npcSetMsgCallBackResult != 0) {
            HikPlayerLog.errorLog(TAG, "npclient npcSetMsgCallBack fail npcSetMsgCallBackResult = " + npcSetMsgCallBackResult);
            callbackFailure(HikVideoConstant.NPCLIENT_SET_MSG_CALLBACK_FAIL, "NPCLIENT_SET_MSG_CALLBACK_FAIL", npcSetMsgCallBackResult);
            return;
        }

        int npcOpenResult = mNPClient.npcOpen(mClientID, this, urlByte);
        if (npcOpenResult != 0) {
            HikPlayerLog.errorLog(TAG, "npclient npcOpen fail npcOpenResult = " + npcOpenResult);
            callbackFailure(HikVideoConstant.NPCLIENT_OPEN_FAIL, "NPCLIENT_OPEN_FAIL", npcOpenResult);
            return;
        }
        // Flags are reset before the reader starts so its first pass sees no buffering under way.
        isStartBuffering = true;
        isStreamClosed = false;
        mReadFileBytesThread = new ReadFileBytesThread();
        mReadFileBytesThread.start();

        HikPlayerLog.infoLog(TAG, "npclient open success");
        callbackSuccess(HikVideoConstant.NPCLIENT_OPEN_SUCCESS, "NPCLIENT_OPEN_SUCCESS");
    }

    private ReadFileBytesThread mReadFileBytesThread;

    /**
     * Starts a PrivateProtocolThread whose first non-empty packet opens and starts the player
     * stream; later packets are appended to the cache file for the reader thread.
     */
    private void openPrivateProtocol() {
        HikPlayerLog.infoLog(TAG, "private protocol " + mFileUrl);
        isFirstPackage = true;
        mPrivateProtocolThread = new PrivateProtocolThread(new PrivateProtocolThread.ISocketDataListener() {
            @Override
            public void onDataStarted(int fileTotalByte) {
                // The reported total byte count is kept for converting a seek time into a byte
                // offset.
                HikPlayerLog.infoLog(TAG, "onDataStarted fileSize = " + fileTotalByte);
                mFileSize = fileTotalByte;
            }

            @Override
            public void onDataFailed(int resultCode) {
                HikPlayerLog.infoLog(TAG, "onDataFailed");
                // Result codes 3 and 4 are mapped to override failures; any other code is only
                // logged.
                if (resultCode == 3) {
                    callbackFailure(HikVideoConstant.SD_OVERRIDE, "SD_OVERRIDE", 403);
                } else if (resultCode == 4) {
                    callbackFailure(HikVideoConstant.VIDEO_OVERRIDE, "VIDEO_OVERRIDE", 404);
                }
            }

            @Override
            public void onDataFinished() {
                HikPlayerLog.infoLog(TAG, "onDataFinished");
                isStreamClosed = true;
            }

            @Override
            public void onDataReceived(byte[] buffer) {
                // The first non-empty packet is handed to openStream and not written to the cache;
                // empty packets before it are skipped.
                if (isFirstPackage) {
                    HikPlayerLog.infoLog(TAG, "onDataReceived isFirstPackage = " + buffer.length);
                    if (buffer.length != 0) {
                        isFirstPackage = false;
                    } else {
                        return;
                    }

                    // Same 20 MB stream buffer as the NPClient path, but with this packet as the
                    // stream header.
                    if (!mPlayer.openStream(mPortID, buffer, 40, 20 * 1024 * 1024)) {
                        HikPlayerLog.errorLog(TAG, "player openStream error with " + mPlayer.getLastError(mPortID));
                        callbackFailure(HikVideoConstant.PLAYER_OPEN_STREAM_FAIL, "PLAYER_OPEN_STREAM_FAIL", mPlayer.getLastError(mPortID));
                    }

                    if (!mPlayer.setHardDecode(mPortID, isHardDecode ? 1 : 0)) {
                        HikPlayerLog.errorLog(TAG, "player setHardDecode error with " + mPlayer.getLastError(mPortID));
                        callbackFailure(HikVideoConstant.PLAYER_SET_HARD_DECODE_FAIL, "PLAYER_SET_HARD_DECODE_FAIL", mPlayer.getLastError(mPortID));
                    }

                    if (!mPlayer.setDisplayCB(mPortID, mDisplayCB)) {
                        HikPlayerLog.errorLog(TAG, "player setDisplayCB error with " + mPlayer.getLastError(mPortID));
                        callbackFailure(HikVideoConstant.PLAYER_SET_DISPLAY_CB_FAIL, "PLAYER_SET_DISPLAY_CB_FAIL", mPlayer.getLastError(mPortID));
                    }

                    if (isPlaySound) {
                        if (!mPlayer.playSound(mPortID)) {
                            HikPlayerLog.errorLog(TAG, "player playSound error with " + mPlayer.getLastError(mPortID));
                            callbackFailure(HikVideoConstant.PLAYER_PLAY_SOUND_FAIL, "PLAYER_PLAY_SOUND_FAIL", mPlayer.getLastError(mPortID));
                        }

                        if (!mPlayer.adjustWaveAudio(mPortID, 100)) {
                            HikPlayerLog.errorLog(TAG, "player adjustWaveAudio error with " + mPlayer.getLastError(mPortID));
                            callbackFailure(HikVideoConstant.PLAYER_ADJUST_WAVE_AUDIO_FAIL, "PLAYER_ADJUST_WAVE_AUDIO_FAIL", mPlayer.getLastError(mPortID));
                        }
                    }

                    if (!mPlayer.playEx(mPortID, mTextureView.getSurfaceTexture())) {
                        HikPlayerLog.errorLog(TAG, "player playEx error with " + mPlayer.getLastError(mPortID));
                        callbackFailure(HikVideoConstant.PLAYER_PLAY_EX_FAIL, "PLAYER_PLAY_EX_FAIL", mPlayer.getLastError(mPortID));
                        return;
                    }
                    isStartBuffering = true;
                    isStreamClosed = false;
                    mReadFileBytesThread = new ReadFileBytesThread();
                    mReadFileBytesThread.start();

                    HikPlayerLog.infoLog(TAG, "private thread open success");
                    callbackSuccess(HikVideoConstant.NPCLIENT_OPEN_SUCCESS, "NPCLIENT_OPEN_SUCCESS");
                } else {
                    // Every packet after the first goes to the cache file, where the reader thread
                    // picks it up.
                    writeFileSdcardFile(buffer);
                }
            }
        }, new PrivateProtocolThread.ISocketDataHeaderListener() {
            @Override
            public void onVideoHeaderGotten(int startTime, int endTime) {
                // With storage type 1 the header's startTime value becomes mTotalTime, overriding
                // the model's value.
                if (1 == mStorageType) {
                    mTotalTime = startTime;
                    HikPlayerLog.infoLog(TAG, "reset total time from header = " + startTime);
                }
            }
        }, mFileUrl, mResolution);
        // Without an executor the thread is started directly.
        if (mSingleThreadExecutor != null) {
            mSingleThreadExecutor.execute(mPrivateProtocolThread);
        } else {
            mPrivateProtocolThread.start();
        }
    }

    /**
     * 暂停播放
     */
    public void pausePlay() {
        if (mPlayer != null && !isPaused) {
            if (!mPlayer.pause(mPortID, 1)) {
                HikPlayerLog.errorLog(TAG, "player pause error with " + mPlayer.getLastError(mPortID));
                callbackFailure(HikVideoConstant.PLAYER_PAUSE_FAIL, "PLAYER_PAUSE_FAIL", mPlayer.getLastError(mPortID));
                return;
            }
            isPaused = true;
            HikPlayerLog.infoLog(TAG, "player pause success");
            callbackSuccess(HikVideoConstant.PLAYER_PAUSE_SUCCESS, "PLAYER_PAUSE_SUCCESS");
        }
    }

    /**
     * Same pause as pausePlay, but reports START_BUFFERING instead of PLAYER_PAUSE_SUCCESS; called
     * from the reader thread.
     */
    private void pausePlayAndBuffering() {
        if (mPlayer != null && !isPaused) {
            if (!mPlayer.pause(mPortID, 1)) {
                HikPlayerLog.errorLog(TAG, "player pause error with " + mPlayer.getLastError(mPortID));
                callbackFailure(HikVideoConstant.PLAYER_PAUSE_FAIL, "PLAYER_PAUSE_FAIL", mPlayer.getLastError(mPortID));
                return;
            }
            isPaused = true;
            HikPlayerLog.infoLog(TAG, "player pause success");
            callbackSuccess(HikVideoConstant.START_BUFFERING, "START_BUFFERING");
        }
    }

    /**
     * 恢复播放
     */
    public void resumePlay() {
        if (mPlayer != null && isPaused) {
            if (!mPlayer.pause(mPortID, 0)) {
                HikPlayerLog.errorLog(TAG, "player resume error with " + mPlayer.getLastError(mPortID));
                callbackFailure(HikVideoConstant.PLAYER_RESUME_FAIL, "PLAYER_RESUME_FAIL", mPlayer.getLastError(mPortID));
                return;
            }
            isPaused = false;
            HikPlayerLog.infoLog(TAG, "player resume success");
            callbackSuccess(HikVideoConstant.PLAYER_RESUME_SUCCESS, "PLAYER_RESUME_SUCCESS");
        }
    }

    /**
     * Reads what the cache stream reports as available, capped at 512 KB (524,288 bytes); e.g.
     * 700,000 available gives a 524,288-byte array, and 0 available gives an empty array.
     */
    private byte[] readFileSdcardFile() {
        byte[] readBytes = null;
        try {
            int len = mTmpFileInputStream.available();
            int max = 1024 * 512;
            readBytes = new byte[len > max ? max : len];
            mTmpFileInputStream.read(readBytes);
        } catch (Exception e) {
            // Any failure, such as a closed or null stream, returns null, which the reader treats
            // like no data.
            HikPlayerLog.errorLog(TAG, "exception:" + e.toString());
        }
        return readBytes;
    }

    private FileOutputStream mTmpFileOutputStream;
    private FileInputStream mTmpFileInputStream;
    /**
     * Makes a full disk produce one FILE_WRITE_FAILED_WITH_NO_SPACE per cache file; the play, seek
     * and download runnables clear it.
     */
    private boolean isNoSpaceError;

    /**
     * The fields keep their closed streams, so later reads or writes on them fail and are caught
     * by their callers.
     */
    private void closeCacheStreams() {
        try {
            if (mTmpFileInputStream != null) {
                mTmpFileInputStream.close();
            }
            if (mTmpFileOutputStream != null) {
                mTmpFileOutputStream.close();
            }
        } catch (IOException e) {
            HikPlayerLog.errorLog(TAG, e.getMessage());
        }
    }

    /**
     * Appends a packet to the cache file for the reader thread; a null stream throws an exception
     * with no message, which is reported as FILE_WRITE_FAILED.
     */
    private void writeFileSdcardFile(byte[] fileContent) {
        try {
            mTmpFileOutputStream.write(fileContent);
        } catch (Exception e) {
            HikPlayerLog.errorLog(TAG, e.getMessage());
            // Only exceptions whose message contains "No space" are treated as a full disk,
            // reported once; every other failure is reported each time.
            if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("No space")) {
                if (!isNoSpaceError) {
                    isNoSpaceError = true;
                    HikPlayerLog.errorLog(TAG, "write file error with no space");
                    callbackFailure(HikVideoConstant.FILE_WRITE_FAILED_WITH_NO_SPACE, "FILE_WRITE_FAILED_WITH_NO_SPACE", -1);
                }
            } else {
                HikPlayerLog.errorLog(TAG, "write file error");
                callbackFailure(HikVideoConstant.FILE_WRITE_FAILED, "FILE_WRITE_FAILED", -1);
            }
        }
    }

    /**
     * Detaches display, stops, closes the stream and frees the port, then closes the cache
     * streams; it may run on the reader thread or the control thread, and with a null player it
     * only closes the streams.
     */
    private void stopOnlinePlayer() {
        if (mPlayer != null) {
            if (!mPlayer.setDisplayCB(mPortID, null)) {
                HikPlayerLog.errorLog(TAG, "player setDisplayCB error with " + mPlayer.getLastError(mPortID));
                callbackFailure(HikVideoConstant.PLAYER_SET_DISPLAY_CB_FAIL, "PLAYER_SET_DISPLAY_CB_FAIL", mPlayer.getLastError(mPortID));
            }

            if (!mPlayer.stop(mPortID)) {
                HikPlayerLog.errorLog(TAG, "player stop error with " + mPlayer.getLastError(mPortID));
                callbackFailure(HikVideoConstant.PLAYER_STOP_FAIL, "PLAYER_STOP_FAIL", mPlayer.getLastError(mPortID));
            }

            if (!mPlayer.closeStream(mPortID)) {
                HikPlayerLog.errorLog(TAG, "player closeStream error with " + mPlayer.getLastError(mPortID));
                callbackFailure(HikVideoConstant.PLAYER_CLOSE_STREAM_FAIL, "PLAYER_CLOSE_STREAM_FAIL", mPlayer.getLastError(mPortID));
            }

            if (!mPlayer.freePort(mPortID)) {
                HikPlayerLog.errorLog(TAG, "player freePort error with " + mPlayer.getLastError(mPortID));
                callbackFailure(HikVideoConstant.PLAYER_FREE_PORT_FAIL, "PLAYER_FREE_PORT_FAIL", mPlayer.getLastError(mPortID));
            }
            mPlayer = null;
            mPortID = -1;
            HikPlayerLog.infoLog(TAG, "stop player online success");
            callbackSuccess(HikVideoConstant.PLAYER_STOP_SUCCESS, "PLAYER_STOP_SUCCESS");
        }
        closeCacheStreams();
    }

    @Override
    public void onNPCData(int iClientID, int nDataType, byte[] pData, int nDataLen, byte[] userdata) {
        switch (nDataType) {
            case NPC_DATA_SDP:
                HikPlayerLog.infoLog(TAG, "NPC_DATA_SDP nDataLen=" + nDataLen);
                break;
            case NPC_DATA_VIDEO:
                HikPlayerLog.infoLog(TAG, "NPC_DATA_VIDEO nDataLen=" + nDataLen);
                inputRtmpData(pData, nDataLen);
                break;
            case NPC_DATA_AUDIO:
                HikPlayerLog.infoLog(TAG, "NPC_DATA_AUDIO nDataLen=" + nDataLen);
                inputRtmpData(pData, nDataLen);
                break;
            case NPC_DATA_MULTI:
                HikPlayerLog.infoLog(TAG, "NPC_DATA_MULTI nDataLen=" + nDataLen);
                if (mPlayer != null) {
                    // Clamps the length to the array, e.g. nDataLen 5000 with a 4096-byte array
                    // gives 4096; a negative length or null data gives 0.
                    int copyLen = pData == null ? 0 : Math.min(Math.max(nDataLen, 0), pData.length);
                    // If this packet would overflow the 2 MB head buffer, what was collected is
                    // fed to the player and later data goes to the cache file, starting with this
                    // whole packet.
                    if (isHeadData && headBuffer != null && headByteLength + copyLen > headBuffer.length) {
                        if (headByteLength > 0 && !mPlayer.inputData(mPortID, headBuffer, headByteLength)) {
                            HikPlayerLog.infoLog(TAG, "inputData getLastError " + mPlayer.getLastError(mPortID));
                        }
                        isHeadData = false;
                        headBuffer = null;
                        writeFileSdcardFile(pData);
                    } else if (isHeadData && headBuffer != null) {
                        System.arraycopy(pData, 0, headBuffer, headByteLength, copyLen);
                        headByteLength += copyLen;
                        HikPlayerLog.infoLog(TAG, "byte length = " + headByteLength);
                        if (headByteLength > 1.5 * 1024 * 1024) {
                            if (!mPlayer.inputData(mPortID, headBuffer, headByteLength)) {
                                HikPlayerLog.infoLog(TAG, "inputData getLastError " + mPlayer.getLastError(mPortID));
                            }
                            HikPlayerLog.infoLog(TAG, "inputData getSourceBufferRemain = " + mPlayer.getSourceBufferRemain(mPortID));
                            isHeadData = false;
                            headBuffer = null;
                        }
                    } else {
                        writeFileSdcardFile(pData);
                    }
                }
                break;
            case NPC_RTMP_INFO:
                HikPlayerLog.infoLog(TAG, "NPC_RTMP_INFO nDataLen=" + nDataLen);
                // Each RTMP info packet starts a transform whose output chunks go to the cache
                // file; PLAY_WRITE_SUCCESS reports each chunk size.
                PackageTransform.startRealTimeTransform(1, 2, 0, new OutputDataCallback() {
                    @Override
                    public void onDataCallback(byte[] dataBuffer, int dataSize) {
                        callbackSuccess(HikVideoConstant.PLAY_WRITE_SUCCESS, String.valueOf(dataSize));
                        writeFileSdcardFile(dataBuffer);
                    }
                });
                // The packet is also fed to the transform started just above.
                inputRtmpData(pData, nDataLen);
                break;
            case NPC_DATA_HEAD:
                HikPlayerLog.infoLog(TAG, "NPC_DATA_HEAD nDataLen=" + nDataLen);
                // A fresh 2 MB (2,097,152-byte) buffer replaces any earlier one, and collection
                // restarts at 0.
                int headMaxByte = 1024 * 1024 * 2;
                headBuffer = new byte[headMaxByte];
                headByteLength = 0;
                isHeadData = true;
                break;
            case NPC_DATA_VIDEOPARA:
                HikPlayerLog.infoLog(TAG, "NPC_DATA_VIDEOPARA nDataLen=" + nDataLen);
                inputRtmpData(pData, nDataLen);
                break;
            case NPC_DATA_AUDIOPARA:
                HikPlayerLog.infoLog(TAG, "NPC_DATA_AUDIOPARA nDataLen=" + nDataLen);
                inputRtmpData(pData, nDataLen);
                break;
            case NPC_DATA_AGGREGATE:
                HikPlayerLog.infoLog(TAG, "NPC_DATA_AGGREGATE nDataLen=" + nDataLen);
                inputRtmpData(pData, nDataLen);
                break;
            default:
                HikPlayerLog.errorLog(TAG, "onNPCData default nDataType=" + nDataType);
                break;
        }
    }

    @Override
    public void onNPCMsg(int iClientID, int nMsgType, byte[] pMsg, int nMsgLen, byte[] userdata) {
        switch (nMsgType) {
            case NPC_STREAM_CLOSE:
                HikPlayerLog.infoLog(TAG, "NPC_STREAM_CLOSE");
                isStreamClosed = true;
                if (isHeadData) {
                    // 特殊情况，文件过小，读取头数据包小于一定长度，会导致inputdata不足以开始播放
                    if (mPlayer != null) {
                        // No head data at all means nothing can play, so it reports
                        // PLAYER_NO_DATA_FAIL and leaves head mode.
                        if (headByteLength == 0) {
                            HikPlayerLog.errorLog(TAG, "headBuffer length = 0");
                            isHeadData = false;
                            headBuffer = null;
                            callbackFailure(HikVideoConstant.PLAYER_NO_DATA_FAIL, "PLAYER_NO_DATA_FAIL", mPlayer.getLastError(mPortID));
                            return;
                        }
                        if (!mPlayer.inputData(mPortID, headBuffer, headByteLength)) {
                            HikPlayerLog.errorLog(TAG, "player inputData error with " + mPlayer.getLastError(mPortID));
                            callbackFailure(HikVideoConstant.PLAYER_INPUT_DATA_FAIL, "PLAYER_INPUT_DATA_FAIL", mPlayer.getLastError(mPortID));
                        }
                        HikPlayerLog.infoLog(TAG, "inputData getSourceBufferRemain = " + mPlayer.getSourceBufferRemain(mPortID));
                        isHeadData = false;
                        headBuffer = null;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passes NPClient packets to PackageTransform, whose output callback writes them to the cache
     * file.
     */
    private void inputRtmpData(final byte[] pData, final int nDataLen) {
        if (mSingleThreadExecutor != null) {
            // The Thread object is only used as a Runnable, so its run executes on the executor's
            // thread and is not started as a separate thread.
            mSingleThreadExecutor.execute(new Thread(new Runnable() {
                @Override
                public void run() {
                    PackageTransform.inputData(pData, nDataLen);
                }
            }));
        } else {
            PackageTransform.inputData(pData, nDataLen);
        }
    }

    /**
     * 获取总时长
     */
    public long getTotalTime() {
        if (mPlayer != null) {
            if ((PLAY_MODE_STREAM_FILE == mPlayMode && 1 == mPackageFormat) || mPlayMode == PLAY_MODE_LOCAL_FILE) {
                mTotalTime = mPlayer.getFileTime(mPortID);
            }
        }
        HikPlayerLog.infoLog(TAG, "total time = " + mTotalTime);
        return mTotalTime;
    }

    /**
     * Epoch milliseconds of the first stream frame time seen; it is assigned only while it is 0 or
     * less.
     */
    private long startPlayedTime;

    /**
     * 获取已播放时间
     */
    public int getPlayedTime() {
        if (mPlayer != null) {
            if (mPlayMode == PLAY_MODE_LOCAL_FILE) {
                mPlayedTime = mPlayer.getPlayedTime(mPortID);
            } else {
                Player.MPSystemTime systemTime = new Player.MPSystemTime();
                mPlayer.getSystemTime(mPortID, systemTime);
                if (startPlayedTime <= 0) {
                    startPlayedTime = parsePlayedTime(systemTime.year, systemTime.month, systemTime.day, systemTime.hour,
                            systemTime.min, systemTime.sec);
                }
                mPlayedTime = (int) (parsePlayedTime(systemTime.year, systemTime.month, systemTime.day, systemTime.hour,
                        systemTime.min, systemTime.sec) - startPlayedTime)/1000;
            }
        }
        HikPlayerLog.infoLog(TAG, "played time = " + mPlayedTime + ", mPlayMode: " + mPlayMode);
        if (PLAY_MODE_STREAM_FILE == mPlayMode) {
            // Reaching one second before the total starts a near-end timer instead of reporting at
            // once.
            if (mPlayedTime == mTotalTime - 1) {
                if (mNearEndTime == 0) {
                    mNearEndTime = System.currentTimeMillis();
                    HikPlayerLog.infoLog(TAG, "set mNearEndTime = " + mNearEndTime);
                }
            }
            // The end is reported after more than 2 s near the end, only while playing and not
            // already reported.
            if (mNearEndTime != 0 && Math.abs(System.currentTimeMillis() - mNearEndTime) > 2000 && !isNotifyFinished && !isPaused) {
                mNearEndTime = 0;
                HikPlayerLog.infoLog(TAG, "PLAYER_ON_PLAY_END mPlayedTime = " + mPlayedTime + " mTotalTime = " + mTotalTime);
                isNotifyFinished = true;
                callbackSuccess(HikVideoConstant.PLAYER_ON_PLAY_END, "PLAYER_ON_PLAY_END");
            }
        }
        return mPlayedTime;
    }

    /**
     * Shared by getPlayedTime and getPlayedFrames; 0 means no near-end timer is running.
     */
    private long mNearEndTime = 0;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Formats the fields as yyyyMMddHHmmss, e.g. hour 3, minute 4, second 5 end in "030405", and
     * parses them in the default time zone to epoch milliseconds; a parse failure returns 0.
     */
    private long parsePlayedTime(int year, int month, int day, int hour, int min, int sec) {
        try {
            String dateString = String.format("%04d%02d%02d%02d%02d%02d", year, month, day, hour, min, sec);
            return dateFormat.parse(dateString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 获取已播放帧数
     */
    public int getPlayedFrames() {
        if (mPlayer != null) {
            mPlayedFrames = mPlayer.getPlayedFrames(mPortID);
        }
        HikPlayerLog.infoLog(TAG, "played frames = " + mPlayedFrames);
        if (PLAY_MODE_STREAM_FILE == mPlayMode) {
            // Counts within 5 of the total start the shared near-end timer.
            if (mPlayedFrames >= mTotalTime - 5) {
                if (mNearEndTime == 0) {
                    mNearEndTime = System.currentTimeMillis();
                    HikPlayerLog.infoLog(TAG, "set mNearEndTime = " + mNearEndTime);
                }
            }
            // This timer path reports the end only while paused, unlike getPlayedTime, which
            // requires playing.
            if (mNearEndTime != 0 && Math.abs(System.currentTimeMillis() - mNearEndTime) > 2000 && !isNotifyFinished && isPaused) {
                mNearEndTime = 0;
                HikPlayerLog.infoLog(TAG, "PLAYER_ON_PLAY_END mPlayedFrames = " + mPlayedFrames + " mTotalTime = " + mTotalTime);
                isNotifyFinished = true;
                callbackSuccess(HikVideoConstant.PLAYER_ON_PLAY_END, "PLAYER_ON_PLAY_END");
            }
            // A count at or above a non-zero total reports the end at once, once per play.
            if (mTotalTime != 0 && mPlayedFrames >= mTotalTime) {
                if (!isNotifyFinished) {
                    HikPlayerLog.infoLog(TAG, "PLAYER_ON_PLAY_END mPlayedFrames = " + mPlayedFrames + " mTotalTime = " + mTotalTime);
                    isNotifyFinished = true;
                    callbackSuccess(HikVideoConstant.PLAYER_ON_PLAY_END, "PLAYER_ON_PLAY_END");
                }
            }
        }
        return mPlayedFrames;
    }

    /**
     * 视频截图
     *
     * @param filePath
     */
    public void captureVideoImage(String filePath) {
        if (mPlayer == null) {
            callbackFailure(HikVideoConstant.PLAYER_CAPTURE_FAIL, "PLAYER_CAPTURE_FAIL", 402);
            return;
        }

        byte[] imageData;
        // Decoder type 1 takes the BMP path; the first getBMP call with a null buffer only fills
        // retLen with the needed size.
        if (1 == mPlayer.getDecoderType(mPortID)) {
            try {// 硬解码方式
                Player.MPInteger retLen = new Player.MPInteger();
                boolean result = mPlayer.getBMP(mPortID, null, 0, retLen);
                HikPlayerLog.infoLog(TAG, "hard captureVideoImage getBMP 1 " + result + " " + mPlayer.getLastError(mPortID));
                if (!result) {
                    callbackFailure(HikVideoConstant.PLAYER_CAPTURE_FAIL, "PLAYER_CAPTURE_FAIL", mPlayer.getLastError(mPortID));
                    return;
                }
                imageData = new byte[retLen.value];
                result = mPlayer.getBMP(mPortID, imageData, imageData.length, retLen);
                HikPlayerLog.infoLog(TAG, "hard captureVideoImage getBMP 2 " + result + " " + mPlayer.getLastError(mPortID));
                if (!result) {
                    callbackFailure(HikVideoConstant.PLAYER_CAPTURE_FAIL, "PLAYER_CAPTURE_FAIL", mPlayer.getLastError(mPortID));
                    return;
                }
            } catch (Exception e) {
                HikPlayerLog.errorLog(TAG, "hard captureVideoImage ex = " + e.getMessage());
                callbackFailure(HikVideoConstant.PLAYER_CAPTURE_FAIL, "PLAYER_CAPTURE_FAIL", mPlayer.getLastError(mPortID));
                return;
            }
        } else {// 软解码方式
            try {
                Player.MPInteger width = new Player.MPInteger();
                Player.MPInteger height = new Player.MPInteger();
                boolean result = mPlayer.getPictureSize(mPortID, width, height);
                HikPlayerLog.infoLog(TAG, "soft captureVideoImage getPictureSize " + result + " " + mPlayer.getLastError(mPortID));
                if (!result) {
                    callbackFailure(HikVideoConstant.PLAYER_CAPTURE_FAIL, "PLAYER_CAPTURE_FAIL", mPlayer.getLastError(mPortID));
                    return;
                }
                Player.MPInteger retLen = new Player.MPInteger();
                // The JPEG buffer is sized at width times height times 3/2, e.g. 1920 by 1080
                // gives 3,110,400 bytes, then trimmed to the length the player returns.
                imageData = new byte[width.value * height.value * 3 / 2];
                result = mPlayer.getJPEG(mPortID, imageData, imageData.length, retLen);
                HikPlayerLog.infoLog(TAG, "soft captureVideoImage getJPEG " + result + " " + mPlayer.getLastError(mPortID));
                if (!result) {
                    callbackFailure(HikVideoConstant.PLAYER_CAPTURE_FAIL, "PLAYER_CAPTURE_FAIL", mPlayer.getLastError(mPortID));
                    return;
                }
                imageData = Arrays.copyOf(imageData, retLen.value);
            } catch (Exception e) {
                HikPlayerLog.errorLog(TAG, "soft captureVideoImage ex = " + e.getMessage());
                callbackFailure(HikVideoConstant.PLAYER_CAPTURE_FAIL, "PLAYER_CAPTURE_FAIL", mPlayer.getLastError(mPortID));
                return;
            }
        }

        // Success is reported after bytesToFile returns; its result is not checked.
        HikPlayerUtil.bytesToFile(imageData, filePath);
        callbackSuccess(HikVideoConstant.PLAYER_CAPTURE_SUCCESS, "PLAYER_CAPTURE_SUCCESS");
        System.gc();
    }

    /**
     * Registered for both local and stream playback: the first frame reports
     * PLAYER_START_PLAY_SUCCESS and clears the end flag, later frames report PLAYER_ON_DISPLAY
     * until the end is reported, and frames are dropped while isStopping is set.
     */
    private PlayerCallBack.PlayerDisplayCB mDisplayCB = new PlayerCallBack.PlayerDisplayCB() {
        @Override
        public void onDisplay(int port, byte[] pbuf, int size, int width, int height, int stamp, int type, int frameCount) {
            HikPlayerLog.infoLog(TAG, "onDisplay " + port);
            if (!isPlayStarted) {
                if (isStopping) {
                    return;
                }
                isPlayStarted = true;
                isNotifyFinished = false;
                isStopping = false;
                callbackSuccess(HikVideoConstant.PLAYER_START_PLAY_SUCCESS, "PLAYER_START_PLAY_SUCCESS");
            } else {
                if (isStopping) {
                    return;
                }
                if (!isNotifyFinished && mPlayer != null) {
                    callbackSuccess(HikVideoConstant.PLAYER_ON_DISPLAY, "PLAYER_ON_DISPLAY");
                }
                HikPlayerLog.infoLog(TAG, "mPlayedTime = " + mPlayedTime + " mTotalTime = " + mTotalTime + " mPlayedFrames = " + mPlayedFrames);
                // Uses the mPlayedTime last cached by getPlayedTime, so this end check moves
                // forward only as fast as the caller polls.
                if (PLAY_MODE_STREAM_FILE == mPlayMode && mTotalTime != 0) {
                    if (mPlayedTime >= mTotalTime && !isNotifyFinished) {
                        HikPlayerLog.infoLog(TAG, "PLAYER_ON_PLAY_END");
                        isNotifyFinished = true;
                        callbackSuccess(HikVideoConstant.PLAYER_ON_PLAY_END, "PLAYER_ON_PLAY_END");
                    }
                }
            }
        }
    };

    /**
     * Called by the player when a local file ends; it reports the end each time without checking
     * isNotifyFinished.
     */
    private PlayerCallBack.PlayerPlayEndCB mPlayEndCB = new PlayerCallBack.PlayerPlayEndCB() {
        @Override
        public void onPlayEnd(int port) {
            HikPlayerLog.infoLog(TAG, "onPlayEnd " + port);
            isNotifyFinished = true;
            callbackSuccess(HikVideoConstant.PLAYER_ON_PLAY_END, "PLAYER_ON_PLAY_END");
        }
    };

    /**
     * Registered for local files; it only logs.
     */
    private PlayerCallBack.PlayerFileRefCB mFileRefCB = new PlayerCallBack.PlayerFileRefCB() {
        @Override
        public void onFileRefDone(int port) {
            HikPlayerLog.infoLog(TAG, "onFileRefDone " + port);
        }
    };

    /**
     * Posts the event to the main thread; with no callback set, the event is dropped.
     */
    private void callbackSuccess(final int msgID, final String msg) {
        if (mVideoCallBack != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mVideoCallBack.onVideoSuccess(msgID, msg);
                }
            });
        }
    }

    /**
     * Same main-thread posting as callbackSuccess, carrying the error code as well; with no
     * callback set, the failure is dropped.
     */
    private void callbackFailure(final int msgID, final String msg, final int errorCode) {
        if (mVideoCallBack != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mVideoCallBack.onVideoFailure(msgID, msg, errorCode);
                }
            });
        }
    }

}
