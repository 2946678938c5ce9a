/*
 * Streams data from a device over a TCP socket and hands it to a listener on the main thread. run
 * opens or reuses a socket held in a static field shared by all instances, writes a fixed request,
 * then reads in a loop. The first 40 bytes go to onDataStarted, and the rest is cut into 1404-byte
 * packets whose leading 4-byte length selects the payload passed to onDataReceived. End of stream,
 * leaving the loop, or an exception reports onDataFinished or onDataFailed with a code, and close
 * stops the loop between reads.
 */
package com.hikvision.playerlibrary;

import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;

public class PrivateProtocolPreviewThread extends Thread {
    public static final String TAG = PrivateProtocolPreviewThread.class.getSimpleName();
    /**
     * Host comes from the dvr.device.host system property, with a fixed fallback.
     */
    private static final String serverIp = System.getProperty("dvr.device.host", "192.168.42.1"); // 服务器ip
    /**
     * Static, so a connection left open by one thread is picked up by the next thread's run
     * instead of reconnecting.
     */
    private static Socket socket;
    /**
     * Static and overwritten by every constructor, so the last constructed instance decides the
     * port for any later connect.
     */
    private static int socketPort = 9800 + 1;
    private DataInputStream dis;
    private InputStream in;
    private OutputStream out;

    /**
     * Sums raw read results including -1, so it equals -1 only when the very first read hits end
     * of stream.
     */
    private int mReceivedDataSize = 0;
    private int mReceivedFileSize = 0;
    /**
     * Bytes held in pending that are not yet split into packets; it matches pending's length after
     * each pass.
     */
    private int mCurrentDataSize = 0;
    private boolean isFirstData = true;
    private byte[] mHeadData;
    /**
     * Tail of a partial packet carried over to the front of the next read's data.
     */
    private byte[] mRestData;
    private int mSplitHeadSize = 0;
    private int mPacketSize = 0;
    private int mFileSize = 0;
    private boolean isRetry = false;
    private boolean isCallback = false;
    private ISocketDataListener mListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int mSeekType = 0;
    private int mSeekValue = 0;
    private String mFileName;
    private int mResolution;
    /**
     * Volatile so a close() call from another thread is seen by the read loop.
     */
    private volatile boolean runFlg = true;

    /**
     * Closes the shared socket but leaves the field set; callers assign a new socket or null right
     * after.
     */
    private static void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * type picks the port as 9800 plus type; for example, type 1 gives 9801, the same as the
     * static default.
     */
    public PrivateProtocolPreviewThread(ISocketDataListener listener, int type) {
        this.mListener = listener;
        socketPort = 9800 + type;
        HikPlayerLog.infoLog(TAG, "socketPort = " + socketPort);
    }

    /**
     * 写入请求数据包
     *
     * @throws IOException
     */
    private void writeRequestData() throws IOException {
        // Resets the counters and rebinds in and out to the current socket, so it must run after
        // each new Socket. It then writes two hex-coded markers and three ints 0, 1, 0 in that
        // order. A marker that fails to convert is logged and skipped.
        HikPlayerLog.infoLog(TAG, "init size");
        mReceivedDataSize = 0;
        mReceivedFileSize = 0;
        mCurrentDataSize = 0;
        HikPlayerLog.infoLog(TAG, "prepare write to server");
        in = socket.getInputStream();
        out = socket.getOutputStream();
        HikPlayerLog.infoLog(TAG, "begin write to server");
        // 写入信息到服务器
        byte[] request1 = HikPlayerUtil.hexStrToBytes("AABB");
        if (request1 != null) {
            out.write(request1);
            HikPlayerLog.infoLog(TAG, "write 1 AABB");
        } else {
            HikPlayerLog.errorLog(TAG, "write 1 null");
        }

        byte[] request2 = HikPlayerUtil.hexStrToBytes("BA0B");
        if (request2 != null) {
            out.write(request2);
            HikPlayerLog.infoLog(TAG, "write 2 BA0B");
        } else {
            HikPlayerLog.errorLog(TAG, "write 2 null");
        }
        byte[] data3 = HikPlayerUtil.intToByteArray(0);
        out.write(data3);
        HikPlayerLog.infoLog(TAG, "write 3 0");
        byte[] data4 = HikPlayerUtil.intToByteArray(1);
        out.write(data4);
        HikPlayerLog.infoLog(TAG, "write 4 1");
        byte[] data5 = HikPlayerUtil.intToByteArray(0);
        out.write(data5);
        HikPlayerLog.infoLog(TAG, "write 5 0");
        // Flush so the whole request is sent before run starts reading.
        out.flush();
        HikPlayerLog.infoLog(TAG, "after write to server");
    }

    @Override
    public void run() {
        try {
            // A socket left by an earlier thread is reused; if that connection is stale, the write
            // below fails and the catch reconnects once.
            if (socket == null) {
                HikPlayerLog.infoLog(TAG, "new Socket");
                socket = new Socket(serverIp, socketPort);
            } else {
                HikPlayerLog.infoLog(TAG, "not new Socket");
            }
            try {
                HikPlayerLog.infoLog(TAG, "writeRequestData first");
                writeRequestData();
            } catch (IOException e) {
                // 写入失败时重新建立连接再写一次
                HikPlayerLog.infoLog(TAG, "writeRequestData second");
                HikPlayerLog.infoLog(TAG, "new Socket");
                // If writeRequestData fails again here, the IOException goes to the handler below
                // and is reported as code 101.
                closeSocket();
                socket = new Socket(serverIp, socketPort);
                writeRequestData();
            }
            // in was set by writeRequestData, so this wraps the stream of whichever socket the
            // request went to.
            dis = new DataInputStream(in);
            // 64 KB read buffer; one read may hold several packets or only part of one.
            byte[] buffer = new byte[1024 * 64];
            while (runFlg) {
                // read blocks, so runFlg is checked again only once data arrives or the stream
                // ends.
                int read = dis.read(buffer);
                HikPlayerLog.infoLog(TAG, "read = " + read);
                mReceivedDataSize += read;
                HikPlayerLog.infoLog(TAG, "mReceivedDataSize = " + mReceivedDataSize);
                // Both -1 means the first read ended the stream with nothing received, so the code
                // reconnects, resends and pauses 500 ms once. writeRequestData resets the counter
                // to 0, so another empty stream again gives -1 and, with isRetry set, leaves the
                // loop for the size check below.
                if (read == -1 && mReceivedDataSize == -1) {
                    // 连接后未收到任何数据，只重试一次
                    if (!isRetry) {
                        isRetry = true;
                        HikPlayerLog.infoLog(TAG, "writeRequestData third");
                        HikPlayerLog.infoLog(TAG, "new Socket");
                        closeSocket();
                        socket = new Socket(serverIp, socketPort);
                        writeRequestData();
                        dis = new DataInputStream(in);
                        sleep(500);
                        continue;
                    }
                    HikPlayerLog.infoLog(TAG, "writeRequestData third break");
                    break;
                }

                // A -1 after data has arrived goes to the else branch as end of stream.
                if (read != -1) {
                    // Only the bytes read are copied, since buffer is reused on every read.
                    byte[] pending = Arrays.copyOfRange(buffer, 0, read); // copyOfRange是复制初始数组array的范围在from-to之间的元素到一个新的数组中。包含from,不包含to

                    HikPlayerLog.infoLog("b1", HikPlayerUtil.bytesToHex(pending));
                    mCurrentDataSize += read;
                    HikPlayerLog.infoLog(TAG, "mCurrentDataSize before = " + mCurrentDataSize);
                    // The leftover tail is prepended so packets spanning two reads are rebuilt;
                    // mCurrentDataSize already counts the tail.
                    if (mRestData != null) {
                        byte[] merged = new byte[mRestData.length + pending.length];
                        System.arraycopy(mRestData, 0, merged, 0, mRestData.length);
                        System.arraycopy(pending, 0, merged, mRestData.length, pending.length);
                        pending = merged;
                    }
                    // The head is taken once from the first 40 bytes of the stream. Removing them
                    // from the buffer and the count keeps those 40 bytes out of frame parsing.
                    if (isFirstData && mCurrentDataSize >= 40) {
                        isFirstData = false;
                        HikPlayerLog.infoLog(TAG, "onDataStarted");
                        final byte[] headData = Arrays.copyOfRange(pending, 0, 40);
                        // Posting to the main looper runs listener callbacks on the main thread in
                        // post order, so the head arrives before any packet.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onDataStarted(headData);
                            }
                        });

                        pending = Arrays.copyOfRange(pending, 40, pending.length);
                        mCurrentDataSize -= 40;
                    }
                    // 每个包1404字节，前4字节为有效数据长度
                    int index = 0;
                    int length = 0;
                    // For example, a first read of 3000 bytes loses 40 to the head, leaving 2960.
                    // Packets at index 0 and 1404 are taken, and 152 bytes from index 2808 are
                    // kept as mRestData. A next read of 1300 merges to 1452, yields one packet and
                    // keeps 48.
                    while (mCurrentDataSize >= 1404) {
                        byte[] headIntBytes = Arrays.copyOfRange(pending, index, index + 4);
                        length = HikPlayerUtil.byteArrayToInt(headIntBytes, 0);
                        HikPlayerLog.infoLog(TAG, "index = " + index);
                        HikPlayerLog.infoLog(TAG, "length = " + length);
                        // A length outside 0 to 1400, or one running past the data, ends the
                        // stream through the IOException handler with code 101.
                        if (length < 0 || length > 1404 - 4 || index + 4 + length > pending.length) {
                            throw new IOException("invalid packet length " + length);
                        }
                        // Each packet gets a fresh copy, so each posted Runnable holds its own
                        // payload.
                        byte[] data = Arrays.copyOfRange(pending, index + 4, index + 4 + length);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onDataReceived(data);
                            }
                        });
                        // The full 1404-byte slot is consumed whatever the payload length, so
                        // bytes after the payload are skipped.
                        mCurrentDataSize -= 1404;
                        index += 1404;
                    }
                    // A leftover shorter than 1404 bytes is kept for the next read.
                    if (mCurrentDataSize > 0) {
                        mRestData = Arrays.copyOfRange(pending, index, pending.length);
                        HikPlayerLog.infoLog(TAG, "mRestData = " + mRestData.length);
                    } else {
                        mRestData = null;
                        HikPlayerLog.infoLog(TAG, "mRestData = null");
                    }
                    HikPlayerLog.infoLog(TAG, "mCurrentDataSize after = " + mCurrentDataSize);
                } else {
                    // Marks that a callback was sent, so the check after the loop does not report
                    // a second time.
                    isCallback = true;
                    // 文件完成
                    if (mReceivedFileSize - 40 == mFileSize || mReceivedFileSize == mFileSize) {
                        // Counts as finished when the received count equals mFileSize either as is
                        // or after subtracting the 40 head bytes; otherwise failure code 99 is
                        // reported.
                        HikPlayerLog.infoLog(TAG, "read == -1 file total size equal");
                        // 表示文件接收完毕
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onDataFinished();
                            }
                        });
                    } else {
                        HikPlayerLog.infoLog(TAG, "read == -1 file total size not equal");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onDataFailed(99);
                            }
                        });
                    }
                    // Stop reading after end of stream.
                    break;
                }
            }
            HikPlayerLog.infoLog(TAG, "file download finish");
            // Reached when the loop was left through close() or the empty-stream break; the same
            // size check applies, with failure code 103.
            if (!isCallback) {
                if (mReceivedFileSize - 40 == mFileSize || mReceivedFileSize == mFileSize) {
                    HikPlayerLog.infoLog(TAG, "file total size equal");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onDataFinished();
                        }
                    });
                } else {
                    HikPlayerLog.infoLog(TAG, "file total size not equal");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onDataFailed(103);
                        }
                    });
                }

            }


            // The static socket is kept for the next thread unless the thread was closed, the
            // file name is not set, or the file is an mp4 or video.
            if (!runFlg || mFileName == null || mFileName.endsWith(".mp4") || mFileName.endsWith("video")) {
                // Closing the socket's output stream also closes the socket, and clearing the
                // field makes the next run connect anew.
                out.close();
                HikPlayerLog.infoLog(TAG, "mp4 socket = null");
                socket = null;
            }
            mReceivedDataSize = 0;
            mReceivedFileSize = 0;
            mCurrentDataSize = 0;
        } catch (UnknownHostException e) {
            HikPlayerLog.infoLog(TAG, "UnknownHostException " + e.getMessage());
            HikPlayerLog.infoLog(TAG, "1 socket = null");
            // An unknown host reports 102; no socket was created, so there is nothing to close.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onDataFailed(102);
                }
            });
            socket = null;
        } catch (IOException e) {
            HikPlayerLog.infoLog(TAG, "IOException " + e.getMessage());
            HikPlayerLog.infoLog(TAG, "2 socket = null");
            // I/O failures, including a bad packet length and failed writes, report 101 and drop
            // the shared socket.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onDataFailed(101);
                }
            });
            closeSocket();
            socket = null;
        } catch (Exception e) {
            HikPlayerLog.infoLog(TAG, "Exception " + e.getMessage());
            HikPlayerLog.infoLog(TAG, "3 socket = null");
            // Any other exception reports 100 and also drops the shared socket.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onDataFailed(100);
                }
            });
            closeSocket();
            socket = null;
        } finally {
            HikPlayerLog.infoLog(TAG, "interrupt");
            // Sets this thread's interrupt flag as run ends.
            interrupt();// 中断本线程
        }
    }

    /**
     * Only stops the loop at its next check, so a blocked read is not interrupted; the shared
     * socket is then dropped after the loop.
     */
    public void close() {
        runFlg = false;
    }

    /**
     * All four callbacks are invoked on the main thread through mainHandler.
     */
    public interface ISocketDataListener {
        void onDataStarted(byte[] data);

        void onDataFinished();

        void onDataReceived(byte[] data);

        /**
         * errCode values are 99 for a stream ending with a size mismatch, 100 for an unexpected
         * exception, 101 for an I/O error, 102 for an unknown host, and 103 for leaving the loop
         * with a size mismatch.
         */
        void onDataFailed(int errCode);
    }


}
