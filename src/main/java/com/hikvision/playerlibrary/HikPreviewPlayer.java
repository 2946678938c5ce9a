/*
 * Plays a live video preview into a TextureView and reports every result through HikVideoCallBack
 * on the main looper. startPreview, stopPreview, release and setTextureView each post a runnable
 * to one "play-stop" HandlerThread, so opening, tearing down and rebinding the surface run one at
 * a time in posting order. A start takes a player port and then opens one of two sources: an
 * NPClient session on the URL when the protocol is 0, or a PrivateProtocolPreviewThread on a port
 * number parsed from the URL. The first header chunk configures the Player and starts it on the
 * view's surface, and later chunks go to inputData. Recording writes a fixed header to a file and
 * then appends the data the player's pre-record callback delivers. The flags isPlaying,
 * isHeadGotten and isPlayStarted are shared by the handler thread, the source callbacks and the
 * display callback.
 */
package com.hikvision.playerlibrary;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.TextureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;
import org.hik.np.NPClient;
import org.hik.np.NPClientCB;

/**
 * The instance itself is registered with NPClient as both the message and the data callback in
 * openNPCClient, so onNPCMsg and onNPCData receive that session's events.
 */
public class HikPreviewPlayer implements NPClientCB.NPCMsgCB, NPClientCB.NPCDataCB {

    private static final String TAG = HikPreviewPlayer.class.getSimpleName();

    /**
     * Passed as the buffer size to openStreamAdvanced on the NPClient path only; the private path
     * passes its own literal to openStream.
     */
    private static final int BUFF_SIZE = 2097152; // 2M

    /**
     * Data type values that onNPCData switches on: 0 carries the session header that opens the
     * stream, and 1 carries payload that is fed to the player.
     */
    private static final int NPC_DATA_SDP = 0;

    private static final int NPC_DATA_VIDEO = 1;

    // 码流已关闭
    private static final int NPC_STREAM_CLOSE = 1;

    /**
     * 处理工作线程的Handler
     */
    private Handler mHandler;
    /**
     * Both callbackSuccess and callbackFailure post through this handler, so HikVideoCallBack
     * methods always run on the main thread, whichever thread reported the result.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A non-null value means release has not yet taken effect. QuitRunnable sets it to null, and
     * from then on each public start, stop or release call reports PLAYER_HAS_BEEN_RELEASED.
     */
    private HandlerThread mPlayStopThread;

    /**
     * The runnables are created once and reused, so removeCallbacks can find and drop a pending
     * instance before the same object is posted again.
     */
    private PlayRunnable mPlayRunnable;

    private StopRunnable mStopRunnable;

    private QuitRunnable mQuitRunnable;

    // NPClient
    private NPClient mNPClient;
    // NPClient id
    private int mClientID;
    // Player
    private Player mPlayer;
    /**
     * Port returned by Player.getPort and accepted only in the range 0..15. Every Player call on
     * the session uses it, and StopRunnable sets it to -1.
     */
    private int mPortID;
    // 结果回调
    private HikVideoCallBack mVideoCallBack;
    // TextureView
    private TextureView mTextureView;
    /**
     * Copied from the model in startPreview and applied through setHardDecode when the stream is
     * opened, as 1 for hard and 0 for soft.
     */
    private boolean isHardDecode;
    /**
     * Set to true by PlayRunnable and to false by StopRunnable, which makes a repeated start or
     * stop a no-op. The private-protocol data path and TextureChangeTask also check it before they
     * touch the player.
     */
    private boolean isPlaying;
    // 视频流RTSP地址
    private String mRTSPAddress;
    /**
     * Makes the stream setup run once per session, whichever path delivers the header.
     * StopRunnable resets it only when a player was present.
     */
    private boolean isHeadGotten = false;
    // 是否播放成功
    private boolean isPlayStarted = false;
    // 数据线程
    private PrivateProtocolPreviewThread mPrivateProtocolThread = null;
    /**
     * A value of 0 selects NPClient and any other value selects the private protocol. startPreview
     * changes it only when the model carries a protocol, so otherwise the previous session's value
     * is kept.
     */
    private int mProtocol;
    /**
     * The recording sink. startRecord opens it and writes the header, preRecordCB appends to it,
     * and closeRecordFile closes it.
     */
    private FileOutputStream mFileOutputStream;
    private FileOutputStream mRtpFileOutputStream;
    /**
     * Logs mDataLenPerSecond every 1000 ms and then resets it, so each log line shows the bytes
     * fed during the past second. stopPreview cancels it.
     */
    private Timer mDataTimer;
    private int mDataLenPerSecond;

    // 播放库显示回调
    private PlayerCallBack.PlayerDisplayCB mDisplayCB = new PlayerCallBack.PlayerDisplayCB() {

        // The first displayed frame after startPreview reports PLAYER_START_PLAY_SUCCESS and sets
        // isPlayStarted. Every later frame posts PLAYER_ON_DISPLAY, so the main thread gets one
        // callback per displayed frame.
        @Override
        public void onDisplay(int i, byte[] bytes, int i1, int i2
                , int i3, int i4, int i5, int i6) {
            if (!isPlayStarted) {
                HikPlayerLog.infoLog(TAG, "display success");
                callbackSuccess(HikVideoConstant.PLAYER_START_PLAY_SUCCESS, "PLAYER_START_PLAY_SUCCESS");
                isPlayStarted = true;
            } else {
                callbackSuccess(HikVideoConstant.PLAYER_ON_DISPLAY, "PLAYER_ON_DISPLAY");
            }
        }
    };
    // 预录回调
    private PlayerCallBack.PlayerPreRecordCB preRecordCB = new PlayerCallBack.PlayerPreRecordCB() {
        // Each chunk from the player is appended to the record file after the header that
        // startRecord wrote. The boolean result of the write is ignored here, but a failure still
        // reaches the callback from inside writeFileSdcardFile.
        @Override
        public void onPreRecord(int nDataType, byte[] byData, int nDataLen) {
            HikPlayerLog.infoLog(TAG, "PlayerPreRecordCB nDataLen = " + nDataLen);
            writeFileSdcardFile(byData);
        }
    };


    /**
     * The constructor starts the play-stop thread at once, so each instance owns a running thread
     * until release is called.
     */
    public HikPreviewPlayer() {
        init();
    }

    /**
     * The Handler is bound to the new thread's looper, so every runnable posted through mHandler
     * runs on that thread in FIFO order.
     */
    private void init() {
        mPlayStopThread = new HandlerThread("play-stop");
        mPlayStopThread.start();
        mHandler = new Handler(mPlayStopThread.getLooper());
        mPlayer = Player.getInstance();
        mNPClient = NPClient.getInstance();
    }

    public void setVideoCallBack(HikVideoCallBack videoCallBack) {
        mVideoCallBack = videoCallBack;
    }

    /**
     * Parameters are checked and stored on the caller's thread, and the actual opening is queued.
     * A null thread reports PLAYER_HAS_BEEN_RELEASED, and an empty URL or a null view reports
     * PLAYER_PARAM_INVALID without queuing anything.
     */
    public void startPreview(HikVideoModel videoModel) {
        if (null == mPlayStopThread) {
            callbackFailure(HikVideoConstant.PLAYER_HAS_BEEN_RELEASED, "PLAYER_HAS_BEEN_RELEASED", (-1));
            return;
        }
        mRTSPAddress = videoModel.getUrl();
        mTextureView = videoModel.getTextureView();
        isHardDecode = videoModel.isHardDecode();
        // When the model carries no protocol, mProtocol keeps its current value, which is 0
        // (NPClient) for a new instance.
        if (videoModel.getPreviewProtocol() != null) {
            mProtocol = videoModel.getPreviewProtocol().getType();
        }
        if (TextUtils.isEmpty(mRTSPAddress) || mTextureView == null) {
            callbackFailure(HikVideoConstant.PLAYER_PARAM_INVALID, "PLAYER_PARAM_INVALID", (-1));
            return;
        }
        // Resetting this flag makes the next displayed frame report PLAYER_START_PLAY_SUCCESS
        // again rather than PLAYER_ON_DISPLAY.
        isPlayStarted = false;
        if (null == mPlayRunnable) {
            mPlayRunnable = new PlayRunnable(this);
        }
        // Only a pending start is removed, so the latest of several quick starts runs. A stop
        // queued earlier still runs first, and this start follows it.
        mHandler.removeCallbacks(mPlayRunnable);
        // The view is set again on the play-stop thread, because a queued stop clears it.
        final TextureView textureView = mTextureView;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTextureView = textureView;
            }
        });
        // PlayRunnable returns early when isPlaying is already true, so a second start without a
        // stop between them opens nothing.
        mHandler.post(mPlayRunnable);
    }

    // 重新绑定Texture，让playsdk重新渲染
    public void setTextureView(TextureView textureView) {
        // The field is written on the caller's thread, and the rebinding runs later on the
        // play-stop thread. If no session is playing by then, the task returns without touching
        // the player.
        mTextureView = textureView;
        mHandler.post(new TextureChangeTask(this));
    }

    /**
     * Any pending start and stop are dropped and one stop is queued, so stop requests made in
     * quick succession collapse into a single teardown. The rate timer is cancelled right away on
     * the caller's thread.
     */
    public void stopPreview() {
        if (null == mPlayStopThread) {
            callbackFailure(HikVideoConstant.PLAYER_HAS_BEEN_RELEASED, "PLAYER_HAS_BEEN_RELEASED", (-1));
            return;
        }
        if (null == mStopRunnable) {
            mStopRunnable = new StopRunnable(this);
        }
        // Dropping a start that has not yet run means a start followed quickly by a stop never
        // opens a stream at all.
        mHandler.removeCallbacks(mPlayRunnable);
        mHandler.removeCallbacks(mStopRunnable);
        mHandler.post(mStopRunnable);
        if (mDataTimer != null) {
            mDataTimer.cancel();
            mDataTimer = null;
        }
    }

    /**
     * Queues only the thread quit; the player and the client are not closed here. A stop that was
     * queued earlier still runs first, because the handler executes runnables in posting order.
     */
    public void release() {
        if (null == mPlayStopThread) {
            callbackFailure(HikVideoConstant.PLAYER_HAS_BEEN_RELEASED, "PLAYER_HAS_BEEN_RELEASED", (-1));
            return;
        }
        if (null == mQuitRunnable) {
            mQuitRunnable = new QuitRunnable();
        }
        mHandler.removeCallbacks(mQuitRunnable);
        mHandler.post(mQuitRunnable);
    }

    /**
     * Creates the client, sets the message callback and opens it, in that order. Each failure
     * reports its own code and ends the sequence. After a successful open, the stream arrives
     * through onNPCData.
     */
    private void openNPCClient() {
        HikPlayerLog.infoLog(TAG, "rtsp address = " + mRTSPAddress);
        // Create
        int clientID = mNPClient.npcCreate(mRTSPAddress, NPClient.NPCSignalProtocol.NPC_PRO_AUTO);
        // npcCreate returns a negative value on failure, and that value is passed on as the error
        // code.
        if (clientID < 0) {
            HikPlayerLog.errorLog(TAG, "npclient npcCreate error with " + clientID);
            callbackFailure(HikVideoConstant.NPCLIENT_CREATE_FAIL, "NPCLIENT_CREATE_FAIL", clientID);
            return;
        }
        mClientID = clientID;
        // SetMsgCallBack
        byte[] address = mRTSPAddress.getBytes();
        // The URL bytes are copied into an array one byte longer, ending in 0, and passed as user
        // data to both calls. For example, an 8-byte address becomes a 9-byte array whose last
        // byte is 0. getBytes uses the platform default charset.
        byte[] byAddress = new byte[address.length + 1];
        System.arraycopy(address, 0, byAddress, 0, address.length);
        byAddress[byAddress.length - 1] = 0x00;
        int msgCallBack = mNPClient.npcSetMsgCallBack(mClientID, this, byAddress);
        if (msgCallBack != 0) {
            HikPlayerLog.errorLog(TAG, "npclient npcSetMsgCallBack error with " + msgCallBack);
            callbackFailure(HikVideoConstant.NPCLIENT_SET_MSG_CALLBACK_FAIL, "NPCLIENT_SET_MSG_CALLBACK_FAIL", msgCallBack);
            return;
        }
        // Open
        int open = mNPClient.npcOpen(mClientID, this, byAddress);
        // Any nonzero result from npcOpen counts as failure. Because this instance was passed as
        // the data callback, a successful open starts onNPCData deliveries.
        if (open != 0) {
            HikPlayerLog.errorLog(TAG, "npclient npcOpen error with " + open);
            callbackFailure(HikVideoConstant.NPCLIENT_OPEN_FAIL, "NPCLIENT_OPEN_FAIL", open);
            return;
        }
        HikPlayerLog.infoLog(TAG, "npclient open success");
        callbackSuccess(HikVideoConstant.NPCLIENT_OPEN_SUCCESS, "NPCLIENT_OPEN_SUCCESS");
    }

    /**
     * On this path the stored address must be a decimal port number, and it is handed to
     * PrivateProtocolPreviewThread. Success is reported as soon as the thread starts, before any
     * data has arrived.
     */
    private void openPrivateProtocol() {
        int port = 0;
        try {
            // If the address is not a number, the error is reported and no thread is started.
            port = Integer.parseInt(mRTSPAddress);
        } catch (Exception e) {
            HikPlayerLog.errorLog(TAG, e.getMessage());
            callbackFailure(HikVideoConstant.PLAYER_PARAM_INVALID, "PLAYER_PARAM_INVALID", (-1));
            return;
        }
        mPrivateProtocolThread = new PrivateProtocolPreviewThread(new PrivateProtocolPreviewThread.ISocketDataListener() {
            @Override
            public void onDataStarted(final byte[] data) {
                // This is posted to mHandler like received data, so it never runs at the same
                // time as StopRunnable. The stream is opened only once, from the first chunk.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isPlaying) {
                            openPrivatePreview(data, data.length);
                        }
                    }
                });
            }

            @Override
            public void onDataReceived(final byte[] data) {
                // Each chunk is queued in arrival order behind any pending stop. onPreview then
                // discards it if the session is no longer playing.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPreview(data, data.length);
                    }
                });
            }

            @Override
            public void onDataFinished() {
            }

            @Override
            public void onDataFailed(int error) {

            }
        }, port);
        mPrivateProtocolThread.start();

        HikPlayerLog.infoLog(TAG, "npclient open success");
        callbackSuccess(HikVideoConstant.NPCLIENT_OPEN_SUCCESS, "NPCLIENT_OPEN_SUCCESS");
    }

    /**
     * Sets up the player in the same order as the SDP branch of onNPCData, but uses stream open
     * mode 1 and openStream with the raw first chunk. The flag is set before the null check, so a
     * call that returns early still blocks any later setup in the same session.
     */
    private void openPrivatePreview(byte[] data, int length) {
        if (isHeadGotten) {
            return;
        } else {
            isHeadGotten = true;
        }
        if (mPlayer == null) {
            return;
        }

        // Only a failure here or a missing view ends the setup. Failures of openStream,
        // setDisplayBuf, setHardDecode, setDisplayCB and playEx are reported, and the following
        // steps still run.
        if (!mPlayer.setStreamOpenMode(mPortID, 1)) {
            HikPlayerLog.errorLog(TAG, "player setStreamOpenMode error with " + mPlayer.getLastError(mPortID));
            callbackFailure(HikVideoConstant.PLAYER_SET_STREAM_OPEN_MODE_FAIL, "PLAYER_SET_STREAM_OPEN_MODE_FAIL", mPlayer.getLastError(mPortID));
            return;
        }

        if (!mPlayer.openStream(mPortID, data, 40, 20971520)) {
            HikPlayerLog.errorLog(TAG, "player openStream error with " + mPlayer.getLastError(mPortID));
            callbackFailure(HikVideoConstant.PLAYER_OPEN_STREAM_FAIL, "PLAYER_OPEN_STREAM_FAIL", mPlayer.getLastError(mPortID));
        }
        if (!mPlayer.setDisplayBuf(mPortID, 15)) {
            HikPlayerLog.errorLog(TAG, "player setDisplayBuf error with " + mPlayer.getLastError(mPortID));
            callbackFailure(HikVideoConstant.PLAYER_SET_DISPLAY_BUFF_FAIL, "PLAYER_SET_DISPLAY_BUFF_FAIL", mPlayer.getLastError(mPortID));
        }
        HikPlayerLog.infoLog(TAG, "isHardDecode = " + isHardDecode);
        if (!mPlayer.setHardDecode(mPortID, isHardDecode ? 1 : 0)) {
            HikPlayerLog.errorLog(TAG, "player setHardDecode error with " + mPlayer.getLastError(mPortID));
            callbackFailure(HikVideoConstant.PLAYER_SET_HARD_DECODE_FAIL, "PLAYER_SET_HARD_DECODE_FAIL", mPlayer.getLastError(mPortID));
        }
        if (!mPlayer.setDisplayCB(mPortID, mDisplayCB)) {
            HikPlayerLog.errorLog(TAG, "player setDisplayCB error with " + mPlayer.getLastError(mPortID));
            callbackFailure(HikVideoConstant.PLAYER_SET_DISPLAY_CB_FAIL, "PLAYER_SET_DISPLAY_CB_FAIL", mPlayer.getLastError(mPortID));
        }
        // The view is null when a stop has run since the last start, because StopRunnable clears
        // it. This case is reported with the literal code 402.
        if (mTextureView == null) {
            HikPlayerLog.errorLog(TAG, "player playEx error mTextureView == null");
            callbackFailure(HikVideoConstant.PLAYER_PLAY_EX_FAIL, "PLAYER_PLAY_EX_FAIL", 402);
            return;
        }
        if (!mPlayer.playEx(mPortID, mTextureView.getSurfaceTexture())) {
            HikPlayerLog.errorLog(TAG, "player playEx error with " + mPlayer.getLastError(mPortID));
            callbackFailure(HikVideoConstant.PLAYER_PLAY_EX_FAIL, "PLAYER_PLAY_EX_FAIL", mPlayer.getLastError(mPortID));
        }
        // The rate timer starts only after setup reaches this point, so an early return above
        // leaves no timer running.
        mDataTimer = new Timer();
        mDataTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                HikPlayerLog.infoLog(TAG, "mDataLenPerSecond = " + mDataLenPerSecond);
                mDataLenPerSecond = 0;
            }
        }, 0, 1000);
    }

    /**
     * Data is dropped when no session is playing or the player has been released by a stop. The
     * byte count grows whether or not inputData succeeds.
     */
    private void onPreview(byte[] byData, int nDataLen) {
        if (mPlayer != null && isPlaying) {
            HikPlayerLog.infoLog(TAG, "byData nDataLen = " + nDataLen);
            if (!mPlayer.inputData(mPortID, byData, nDataLen)) {
                HikPlayerLog.errorLog(TAG, "player inputData error with " + (mPlayer == null ? 0 : mPlayer.getLastError(mPortID)));
                callbackFailure(HikVideoConstant.PLAYER_INPUT_DATA_FAIL, "PLAYER_INPUT_DATA_FAIL", mPlayer == null ? 0 : mPlayer.getLastError(mPortID));
            } else {
                HikPlayerLog.infoLog(TAG, "inputData true");
            }
            mDataLenPerSecond += nDataLen;
        }
    }

    /**
     * Runs on the caller's thread, not the play-stop thread. The file is written from imageData
     * and success is reported without checking the result of bytesToFile.
     */
    public void captureVideoImage(String tempPath) {
        if (mPlayer == null) {
            callbackFailure(HikVideoConstant.PLAYER_CAPTURE_FAIL, "PLAYER_CAPTURE_FAIL", 402);
            return;
        }
        byte[] imageData;
        // 硬解
        if (1 == mPlayer.getDecoderType(mPortID)) {
            // When the decoder type is 1, the BMP is read in two calls: the first, with a null
            // buffer of length 0, only fills nBmpSizeReal with the needed size, and the second
            // fills a buffer of exactly that size.
            try {
                Player.MPInteger nBmpSizeReal = new Player.MPInteger();
                boolean isSuccess = mPlayer.getBMP(mPortID, null, 0, nBmpSizeReal);
                HikPlayerLog.infoLog(TAG, "hard captureVideoImage " + isSuccess + " " + mPlayer.getLastError(mPortID));
                if (!isSuccess) {
                    callbackFailure(HikVideoConstant.PLAYER_CAPTURE_FAIL, "PLAYER_CAPTURE_FAIL", mPlayer.getLastError(mPortID));
                    return;
                }
                int nBmpSize = nBmpSizeReal.value;
                imageData = new byte[nBmpSize];
                isSuccess = mPlayer.getBMP(mPortID, imageData, nBmpSize, nBmpSizeReal);
                HikPlayerLog.infoLog(TAG, "hard captureVideoImage " + isSuccess + " " + mPlayer.getLastError(mPortID));
                if (!isSuccess) {
                    callbackFailure(HikVideoConstant.PLAYER_CAPTURE_FAIL, "PLAYER_CAPTURE_FAIL", mPlayer.getLastError(mPortID));
                    return;
                }
            } catch (Exception e) {
                HikPlayerLog.errorLog(TAG, "hard captureVideoImage ex = " + e.getMessage());
                callbackFailure(HikVideoConstant.PLAYER_CAPTURE_FAIL, "PLAYER_CAPTURE_FAIL", mPlayer.getLastError(mPortID));
                return;
            }

        } else {
            // 软解
            Player.MPInteger width = new Player.MPInteger();
            // In the soft-decode path the picture size sets the JPEG buffer size, and the real
            // JPEG length comes back in realBuf.
            Player.MPInteger height = new Player.MPInteger();
            try {
                boolean isSuccess = mPlayer.getPictureSize(mPortID, width, height);
                HikPlayerLog.infoLog(TAG, "soft captureVideoImage " + isSuccess + " " + mPlayer.getLastError(mPortID));
                if (!isSuccess) {
                    callbackFailure(HikVideoConstant.PLAYER_CAPTURE_FAIL, "PLAYER_CAPTURE_FAIL", mPlayer.getLastError(mPortID));
                    return;
                }
                int size = width.value * height.value;
                Player.MPInteger realBuf = new Player.MPInteger();
                // The buffer holds width × height × 3 / 2 bytes. For example, 1920 × 1080 is
                // 2,073,600 pixels, which gives 3,110,400 bytes.
                int BufLen = size * 3 / 2;
                imageData = new byte[BufLen];
                isSuccess = mPlayer.getJPEG(mPortID, imageData, BufLen, realBuf);
                HikPlayerLog.infoLog(TAG, "soft captureVideoImage " + isSuccess + " " + mPlayer.getLastError(mPortID));
                if (!isSuccess) {
                    callbackFailure(HikVideoConstant.PLAYER_CAPTURE_FAIL, "PLAYER_CAPTURE_FAIL", mPlayer.getLastError(mPortID));
                    return;
                }
                // The buffer is cut down to the bytes getJPEG actually wrote, so the file holds no
                // trailing zeros.
                imageData = Arrays.copyOf(imageData, realBuf.value);
            } catch (Exception e) {
                HikPlayerLog.errorLog(TAG, "soft captureVideoImage ex = " + e.getMessage());
                callbackFailure(HikVideoConstant.PLAYER_CAPTURE_FAIL, "PLAYER_CAPTURE_FAIL", mPlayer.getLastError(mPortID));
                return;
            }
        }
        HikPlayerUtil.bytesToFile(imageData, tempPath);
        callbackSuccess(HikVideoConstant.PLAYER_CAPTURE_SUCCESS, "PLAYER_CAPTURE_SUCCESS");
        System.gc();
    }

    /**
     * Writes one of two fixed 40-byte headers, chosen by isHardware, and then turns on the
     * player's pre-record flag and callback. Every failure after the file is opened closes it
     * before returning.
     */
    public void startRecord(boolean isHardware, String tmpPath) {
        if (TextUtils.isEmpty(tmpPath)) {
            callbackFailure(HikVideoConstant.PLAYER_PARAM_INVALID, "PLAYER_PARAM_INVALID", (-1));
            return;
        }
        if (mPlayer == null) {
            callbackFailure(HikVideoConstant.PLAYER_PRE_RECORD_START_FAIL, "PLAYER_PRE_RECORD_START_FAIL", 402);
            return;
        }
        byte[] records;
        if (isHardware) {
            records = new byte[]{
                    0x49, 0x4D, 0x4B, 0x48, 0x01, 0x01, 0x00, 0x00, 0x02, 0x00, 0x05,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
            };
        } else {
            records = new byte[]{
                    0x49, 0x4D, 0x4B, 0x48, 0x01, 0x01, 0x00, 0x00, 0x02, 0x00, 0x00,
                    0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
            };
        }

        try {

            File mFile = new File(tmpPath);
            // A false result from createNewFile is reported as FILE_CREATE_FAILED and no stream is
            // opened.
            boolean isCreated = HikPlayerUtil.createNewFile(tmpPath);
            if (!isCreated) {
                HikPlayerLog.errorLog(TAG, "createNewFile failed");
                callbackFailure(HikVideoConstant.FILE_CREATE_FAILED, "FILE_CREATE_FAILED", (-1));
                return;
            }
            // Any stream left by an earlier recording is closed before the field is replaced, so
            // it does not stay open.
            closeRecordFile();
            mFileOutputStream = new FileOutputStream(mFile);
            HikPlayerLog.infoLog(TAG, "length = " + records.length);
        } catch (IOException e) {
            HikPlayerLog.errorLog(TAG, e.getMessage());
            // An IOException here is reported with the literal code 307 and the exception message
            // added to the text.
            callbackFailure(307, "FILE_CREATE_FAILED " + e.getMessage(), (-1));
            return;
        }
        if (!writeFileSdcardFile(records)) {
            closeRecordFile();
            return;
        }
        // The flag is enabled only after the header is on disk, so the pre-record chunks land
        // after it in the file.
        if (!mPlayer.setPreRecordFlag(mPortID, true)) {
            HikPlayerLog.errorLog(TAG, "player setPreRecordFlag error with " + mPlayer.getLastError(mPortID));
            callbackFailure(HikVideoConstant.PLAYER_PRE_RECORD_START_FAIL, "PLAYER_PRE_RECORD_START_FAIL", mPlayer.getLastError(mPortID));
            closeRecordFile();
            return;
        }
        if (!mPlayer.setPreRecordCallBack(mPortID, preRecordCB)) {
            HikPlayerLog.errorLog(TAG, "player setPreRecordCallBack error with " + mPlayer.getLastError(mPortID));
            callbackFailure(HikVideoConstant.PLAYER_PRE_RECORD_CALLBACK_FAIL, "PLAYER_PRE_RECORD_CALLBACK_FAIL", mPlayer.getLastError(mPortID));
            closeRecordFile();
            return;
        }
        HikPlayerLog.infoLog(TAG, "player pre record start success");
        callbackSuccess(HikVideoConstant.PLAYER_PRE_RECORD_START_SUCCESS, "PLAYER_PRE_RECORD_START_SUCCESS");
    }

    /**
     * The flag is cleared before the file is closed. If clearing fails, the file stays open and
     * only the failure is reported. With no player, the file is closed and no callback is sent.
     */
    public void stopRecord() {
        if (mPlayer == null) {
            closeRecordFile();
            return;
        }
        if (!mPlayer.setPreRecordFlag(mPortID, false)) {
            HikPlayerLog.errorLog(TAG, "player setPreRecordFlag error with " + mPlayer.getLastError(mPortID));
            callbackFailure(HikVideoConstant.PLAYER_PRE_RECORD_STOP_FAIL, "PLAYER_PRE_RECORD_STOP_FAIL", mPlayer.getLastError(mPortID));
            return;
        }
        closeRecordFile();
        HikPlayerLog.infoLog(TAG, "player pre record stop success");
        callbackSuccess(HikVideoConstant.PLAYER_PRE_RECORD_STOP_SUCCESS, "PLAYER_PRE_RECORD_STOP_SUCCESS");
    }

    /**
     * Only message type 1, stream closed, is handled. It is reported and then passed to
     * stopPreview, so the teardown runs on the play-stop thread and not inside this callback.
     */
    @Override
    public void onNPCMsg(int iClientID, int nMsgType, byte[] pMsgBuf, int nMsgSize, byte[] pUserData) {
        if (nMsgType == NPC_STREAM_CLOSE) {
            HikPlayerLog.infoLog(TAG, "NPC_STREAM_CLOSE");
            callbackSuccess(HikVideoConstant.NPCLIENT_STREAM_CLOSED, "NPCLIENT_STREAM_CLOSED");
            stopPreview();
        }
    }

    /**
     * Type 0 opens the player stream once per session, and type 1 feeds payload. Unlike onPreview,
     * this path does not check isPlaying before inputData.
     */
    @Override
    public void onNPCData(int iClientID, int nDataType, byte[] pDataBuf, int nDataSize, byte[] pUserData) {
        HikPlayerLog.infoLog(TAG, "onNPCData " + nDataType + " " + nDataSize);
        switch (nDataType) {
            // SDP头
            case NPC_DATA_SDP:
                // Setting the flag first means only the first header of a session configures the
                // player, and later type 0 deliveries are ignored.
                if (isHeadGotten) {
                    return;
                } else {
                    isHeadGotten = true;
                }
                if (mPlayer == null) {
                    return;
                }

                if (!mPlayer.setStreamOpenMode(mPortID, 0)) {
                    HikPlayerLog.errorLog(TAG, "player setStreamOpenMode error with " + mPlayer.getLastError(mPortID));
                    callbackFailure(HikVideoConstant.PLAYER_SET_STREAM_OPEN_MODE_FAIL, "PLAYER_SET_STREAM_OPEN_MODE_FAIL", mPlayer.getLastError(mPortID));
                    return;
                }
                Player.SESSION_INFO sessionInfo = new Player.SESSION_INFO();
                // The session info carries the header length, nDataSize, together with the info
                // type value the code sets. The header bytes themselves are passed separately to
                // openStreamAdvanced.
                sessionInfo.nInfoLen = nDataSize;
                sessionInfo.nInfoType = 1;
                if (!mPlayer.openStreamAdvanced(mPortID, 1, sessionInfo, pDataBuf, BUFF_SIZE)) {
                    HikPlayerLog.errorLog(TAG, "player openStreamAdvanced error with " + mPlayer.getLastError(mPortID));
                    callbackFailure(HikVideoConstant.PLAYER_OPEN_STREAM_ADVANCED_FAIL, "PLAYER_OPEN_STREAM_ADVANCED_FAIL", mPlayer.getLastError(mPortID));
                    return;
                }
                // From here on, a failed step is reported and setup continues. Only a missing view
                // stops it before playEx.
                if (!mPlayer.setDisplayBuf(mPortID, 15)) {
                    HikPlayerLog.errorLog(TAG, "player setDisplayBuf error with " + mPlayer.getLastError(mPortID));
                    callbackFailure(HikVideoConstant.PLAYER_SET_DISPLAY_BUFF_FAIL, "PLAYER_SET_DISPLAY_BUFF_FAIL", mPlayer.getLastError(mPortID));
                }
                HikPlayerLog.infoLog(TAG, "isHardDecode = " + isHardDecode);
                if (!mPlayer.setHardDecode(mPortID, isHardDecode ? 1 : 0)) {
                    HikPlayerLog.errorLog(TAG, "player setHardDecode error with " + mPlayer.getLastError(mPortID));
                    callbackFailure(HikVideoConstant.PLAYER_SET_HARD_DECODE_FAIL, "PLAYER_SET_HARD_DECODE_FAIL", mPlayer.getLastError(mPortID));
                }
                if (!mPlayer.setDisplayCB(mPortID, mDisplayCB)) {
                    HikPlayerLog.errorLog(TAG, "player setDisplayCB error with " + mPlayer.getLastError(mPortID));
                    callbackFailure(HikVideoConstant.PLAYER_SET_DISPLAY_CB_FAIL, "PLAYER_SET_DISPLAY_CB_FAIL", mPlayer.getLastError(mPortID));
                }
                if (mTextureView == null) {
                    HikPlayerLog.errorLog(TAG, "player playEx error mTextureView == null");
                    callbackFailure(HikVideoConstant.PLAYER_PLAY_EX_FAIL, "PLAYER_PLAY_EX_FAIL", 402);
                    return;
                }
                if (!mPlayer.playEx(mPortID, mTextureView.getSurfaceTexture())) {
                    HikPlayerLog.errorLog(TAG, "player playEx error with " + mPlayer.getLastError(mPortID));
                    callbackFailure(HikVideoConstant.PLAYER_PLAY_EX_FAIL, "PLAYER_PLAY_EX_FAIL", mPlayer.getLastError(mPortID));
                }
                // The timer starts after playEx, whether playEx succeeded or not.
                mDataTimer = new Timer();
                mDataTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        HikPlayerLog.infoLog(TAG, "mDataLenPerSecond = " + mDataLenPerSecond);
                        mDataLenPerSecond = 0;
                    }
                }, 0, 1000);
                break;
            case NPC_DATA_VIDEO:
                if (mPlayer == null) {
                    return;
                }

                // The mPlayer null checks inside the error expressions cannot be true here,
                // because the case already returned when mPlayer was null.
                if (!mPlayer.inputData(mPortID, pDataBuf, nDataSize)) {
                    HikPlayerLog.errorLog(TAG, "player inputData error with " + (mPlayer == null ? 0 : mPlayer.getLastError(mPortID)));
                    callbackFailure(HikVideoConstant.PLAYER_INPUT_DATA_FAIL, "PLAYER_INPUT_DATA_FAIL", mPlayer == null ? 0 : mPlayer.getLastError(mPortID));
                }
                mDataLenPerSecond += nDataSize;
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when the write succeeds. On an IOException whose message contains "No space",
     * it reports FILE_WRITE_FAILED_WITH_NO_SPACE; any other IOException reports FILE_WRITE_FAILED.
     */
    private boolean writeFileSdcardFile(byte[] bytes) {
        try {
            mFileOutputStream.write(bytes);
        } catch (IOException e) {
            HikPlayerLog.errorLog(TAG, e.getMessage());

            if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("No space")) {
                HikPlayerLog.errorLog(TAG, "write file error with no space");
                callbackFailure(HikVideoConstant.FILE_WRITE_FAILED_WITH_NO_SPACE, "FILE_WRITE_FAILED_WITH_NO_SPACE", (-1));
            } else {
                HikPlayerLog.errorLog(TAG, "write file error");
                callbackFailure(HikVideoConstant.FILE_WRITE_FAILED, "FILE_WRITE_FAILED", (-1));
            }
            return false;
        }
        return true;
    }

    /**
     * Closes the stream but keeps the reference. A write after this takes the IOException path in
     * writeFileSdcardFile.
     */
    private void closeRecordFile() {
        if (mFileOutputStream != null) {
            try {
                mFileOutputStream.close();
            } catch (IOException e) {
                HikPlayerLog.errorLog(TAG, e.getMessage());
            }
        }
    }

    /**
     * Nothing is posted when no callback is set, so results reported before setVideoCallBack is
     * called are lost.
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
     * Works like callbackSuccess but carries an error code, which is a Player or NPClient error
     * value, a port number, or a literal.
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

    private void writeRtpFileHead(byte[] bytes, int length) {
        try {
            File mFile = new File("/mnt/sdcard/test/huiyan_rtp.mp4");
            boolean isCreated = HikPlayerUtil.createNewFile("/mnt/sdcard/test/huiyan_rtp.mp4");
            if (!isCreated) {
                return;
            }
            mRtpFileOutputStream = new FileOutputStream(mFile);
        } catch (IOException e) {
            HikPlayerLog.errorLog(TAG, e.getMessage());
            return;
        }
        try {
            mRtpFileOutputStream.write(bytes);
        } catch (IOException e) {
            HikPlayerLog.errorLog(TAG, e.getMessage());
        }
    }

    private void writeRtpFileData(byte[] bytes, int length) {
        try {
            mRtpFileOutputStream.write(HikPlayerUtil.intToByteArray(length));
            mRtpFileOutputStream.write(bytes);
        } catch (IOException e) {
            HikPlayerLog.errorLog(TAG, e.getMessage());
        }
    }

    /**
     * Holds the player weakly, so a queued runnable does not keep the instance alive. It marks
     * playing, fetches the singletons if a stop cleared them, takes a port and then opens the
     * source that mProtocol selects.
     */
    private static final class PlayRunnable implements Runnable {

        private WeakReference<HikPreviewPlayer> mWeakReference;

        PlayRunnable(HikPreviewPlayer player) {
            mWeakReference = new WeakReference<>(player);
        }

        @Override
        public void run() {
            final HikPreviewPlayer hikPlayer = mWeakReference.get();
            if (hikPlayer == null) {
                return;
            }
            if (hikPlayer.isPlaying) {
                return;
            }
            // The flag is set before the port check, so after a port failure it stays true. A
            // later start is then ignored until stopPreview runs the teardown.
            hikPlayer.isPlaying = true;
            if (hikPlayer.mPlayer == null) {
                hikPlayer.mPlayer = Player.getInstance();
            }
            if (hikPlayer.mNPClient == null) {
                hikPlayer.mNPClient = NPClient.getInstance();
            }
            if ((null == hikPlayer.mPlayer) || (null == hikPlayer.mNPClient)) {
                return;
            }

            // getPort results outside 0..15 are rejected. For example, -1 is reported as
            // PLAYER_GET_PORT_INVALID, with the value itself as the error code.
            int port = hikPlayer.mPlayer.getPort();
            if (port < 0 || port > 15) {
                HikPlayerLog.errorLog(TAG, "player getPort error with " + port);
                hikPlayer.callbackFailure(HikVideoConstant.PLAYER_GET_PORT_INVALID, "PLAYER_GET_PORT_INVALID", port);
                return;
            }
            hikPlayer.mPortID = port;

            if (hikPlayer.mProtocol == 0) {
                hikPlayer.openNPCClient();
            } else {
                hikPlayer.openPrivateProtocol();
            }
        }
    }

    /**
     * Closes the source and then releases the player in this order: resetBuffer, stop,
     * closeStream, freePort. Each failure is reported and the remaining steps still run. The
     * singleton fields are set to null, so the next PlayRunnable fetches them again.
     */
    private static final class StopRunnable implements Runnable {

        private WeakReference<HikPreviewPlayer> mWeakReference;

        StopRunnable(HikPreviewPlayer player) {
            mWeakReference = new WeakReference<>(player);
        }

        @Override
        public void run() {
            final HikPreviewPlayer hikPlayer = mWeakReference.get();
            if (hikPlayer == null) {
                return;
            }
            if (!hikPlayer.isPlaying) {
                return;
            }
            hikPlayer.isPlaying = false;

            if (hikPlayer.mProtocol == 0) {
                // NPCLIENT 释放
                NPClient npcClient = hikPlayer.mNPClient;
                // npcClose and npcDestroy both use the id that openNPCClient stored. Afterwards
                // the id becomes -1 and the client field null.
                if (null != npcClient) {
                    int closeResult = npcClient.npcClose(hikPlayer.mClientID);
                    if (closeResult != 0) {
                        HikPlayerLog.errorLog(TAG, "npclient npcClose error with " + closeResult);
                        hikPlayer.callbackFailure(HikVideoConstant.NPCLIENT_CLOSE_FAIL, "NPCLIENT_CLOSE_FAIL", closeResult);
                    }
                    int destroyResult = npcClient.npcDestroy(hikPlayer.mClientID);
                    if (destroyResult != 0) {
                        HikPlayerLog.errorLog(TAG, "npclient npcClose error with " + destroyResult);
                        hikPlayer.callbackFailure(HikVideoConstant.NPCLIENT_DESTROY_FAIL, "NPCLIENT_DESTROY_FAIL", destroyResult);
                    }
                    hikPlayer.mClientID = -1;
                    hikPlayer.mNPClient = null;
                }
            } else {
                if (hikPlayer.mPrivateProtocolThread != null) {
                    HikPlayerLog.infoLog(TAG, "private thread close");
                    hikPlayer.mPrivateProtocolThread.close();
                }
            }

            // Player 播放库释放
            Player player = hikPlayer.mPlayer;
            // The port is copied so that getLastError uses the same port as the call that failed.
            int port = hikPlayer.mPortID;
            if (null != player) {
                if (!player.resetBuffer(hikPlayer.mPortID, 1)) {
                    HikPlayerLog.errorLog(TAG, "player resetBuffer error with " + player.getLastError(port));
                    hikPlayer.callbackFailure(HikVideoConstant.PLAYER_RESET_BUFFER_FAIL, "PLAYER_RESET_BUFFER_FAIL", player.getLastError(port));
                }

                if (!player.stop(hikPlayer.mPortID)) {
                    HikPlayerLog.errorLog(TAG, "player stopPlay error with " + player.getLastError(port));
                    hikPlayer.callbackFailure(HikVideoConstant.PLAYER_STOP_FAIL, "PLAYER_STOP_FAIL", player.getLastError(port));
                }
                if (!player.closeStream(hikPlayer.mPortID)) {
                    HikPlayerLog.errorLog(TAG, "player closeStream error with " + player.getLastError(port));
                    hikPlayer.callbackFailure(HikVideoConstant.PLAYER_CLOSE_STREAM_FAIL, "PLAYER_CLOSE_STREAM_FAIL", player.getLastError(port));
                }
                if (!player.freePort(hikPlayer.mPortID)) {
                    HikPlayerLog.errorLog(TAG, "player freePort error with " + player.getLastError(port));
                    hikPlayer.callbackFailure(HikVideoConstant.PLAYER_FREE_PORT_FAIL, "PLAYER_FREE_PORT_FAIL", player.getLastError(port));
                }
                hikPlayer.mPortID = -1;
                hikPlayer.mPlayer = null;
                // Resetting the flag lets the next session's first header configure the player
                // again.
                hikPlayer.isHeadGotten = false;
            }
            // The view is cleared even when no player was present, which is why startPreview sets
            // it again on this thread before queuing PlayRunnable.
            hikPlayer.mTextureView = null;
            HikPlayerLog.infoLog(TAG, "stopPlay play success");
            hikPlayer.callbackSuccess(HikVideoConstant.PLAYER_STOP_SUCCESS, "PLAYER_STOP_SUCCESS");
        }
    }

    /**
     * An inner class, because it writes the owner's thread field. It runs on the very thread it
     * quits, and the null it leaves makes later public calls report PLAYER_HAS_BEEN_RELEASED.
     */
    private final class QuitRunnable implements Runnable {

        @Override
        public void run() {
            mPlayStopThread.quit();
            mPlayStopThread = null;
        }
    }

    /**
     * Rebinds rendering to the current view: the window is detached with a null surface, the
     * thread waits 100 ms, and the window is then attached to mTextureView's surface. It does
     * nothing when the session is not playing.
     */
    private static final class TextureChangeTask implements Runnable {

        private final Reference<HikPreviewPlayer> mWeakReference;

        TextureChangeTask(HikPreviewPlayer player) {
            mWeakReference = new WeakReference<>(player);
        }

        @Override
        public void run() {
            HikPreviewPlayer hikPlayer = mWeakReference.get();
            if (hikPlayer == null) {
                return;
            }
            if (!hikPlayer.isPlaying) {
                return;
            }
            Player player = hikPlayer.mPlayer;
            if (!player.setVideoWindowEx(hikPlayer.mPortID, 0, null)) {
                HikPlayerLog.errorLog(TAG, "Set video window error with " + player.getLastError(hikPlayer.mPortID));
            }
            try {
                // This sleep blocks the play-stop thread, so queued data, stops and starts wait
                // about 100 ms behind it.
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            if (!player.setVideoWindowEx(hikPlayer.mPortID, 0, hikPlayer.mTextureView.getSurfaceTexture())) {
                HikPlayerLog.errorLog(TAG, "Set video window error with " + player.getLastError(hikPlayer.mPortID));
            }
            // Success is reported even when either setVideoWindowEx call failed; those failures
            // are only logged.
            hikPlayer.callbackSuccess(HikVideoConstant.PLAYER_WINDOW_MUTATION_SUCCESS, "PLAYER_WINDOW_MUTATION_SUCCESS");
        }
    }
}
