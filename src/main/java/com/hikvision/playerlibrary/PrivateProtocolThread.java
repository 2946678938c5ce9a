/*
 * Downloads one named file from a device over a TCP connection and hands its payload to a
 * listener. run connects, or reuses the static socket an earlier instance left open, and sends the
 * request built by writeRequestData from the seek values, resolution and name. It then reads the
 * reply as a chain of packets: a 16-byte header (status at bytes 4-8, payload length at 8-12,
 * total file size at 12-16) followed by that many payload bytes. Headers are stripped even when
 * split across two reads, and payload, start, finish and failure are posted to the main looper in
 * arrival order. readDataAfterSeek must be called before start to affect the request, and close
 * stops the loop from another thread.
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

/**
 * Meant to run once; the per-download counters are reset in writeRequestData and again at the end
 * of run.
 */
public class PrivateProtocolThread extends Thread {
    /**
     * Volatile because close reads it from another thread to unblock a pending read; rebound each
     * time writeRequestData runs on a new socket.
     */
    private volatile InputStream in;
    private DataInputStream dis;
    private OutputStream out;
    /**
     * The host comes from the dvr.device.host system property when set, with a built-in fallback;
     * the port below is fixed.
     */
    private static final String serverIp = System.getProperty("dvr.device.host", "192.168.42.1");
    private static final int socketPort = 7881;
    /**
     * Static, so one connection is shared by every instance: it is set to null after any
     * exception, after close, and after downloads whose name ends in .mp4 or video, and otherwise
     * left open for the next instance.
     */
    private static Socket socket;
    /**
     * Sum of raw read results since the last request, a -1 included; it equals -1 only when the
     * first read after a request hits end of stream, which is what triggers the single reconnect.
     */
    private int mReceivedDataSize = 0;
    /**
     * Payload bytes posted to the listener, compared with mFileSize and mFileSize + 40 to decide
     * completion.
     */
    private int mReceivedFileSize = 0;
    /**
     * Bytes of the current packet seen so far, header included; once the loop subtracts a finished
     * packet, read - mCurrentDataSize is the offset of the next header in the buffer.
     */
    private int mCurrentDataSize = 0;
    private boolean isFirstData = true;
    /**
     * Holds a header cut off at the end of a read; the missing mSplitHeadSize bytes are filled
     * from the start of the next read, and it is null when no header is pending.
     */
    private byte[] mHeadData;
    /**
     * Header bytes still due at the start of the next read, which is also the offset where that
     * read's payload begins.
     */
    private int mSplitHeadSize = 0;
    private int mPacketSize = 0;
    /**
     * Total file size from a header; -1 means the device has not sent it yet.
     */
    private int mFileSize = 0;
    /**
     * Limits the reconnect after an empty first read to one attempt per thread.
     */
    private boolean isRetry = false;
    /**
     * Set once a finish or failure callback is posted inside the loop, so the check after the loop
     * does not post another.
     */
    private boolean isCallback = false;
    /**
     * Every ISocketDataListener call is posted here, so it runs on the main thread in the order
     * posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ISocketDataListener mListener;
    private ISocketDataHeaderListener mHeaderListener;
    private String mFileName;
    private int mResolution;
    /**
     * Both seek values go into the request; they stay 0 unless readDataAfterSeek changes them.
     */
    private int mSeekType = 0;
    private int mSeekValue = 0;
    public static final String TAG = "PrivateProtocolThread";
    /**
     * Volatile loop flag cleared by close on another thread; checked only at the top of each read.
     */
    private volatile boolean runFlg = true;
    /**
     * Reset per request, so analyzeHikHeaderData reports the video header at most once per
     * request.
     */
    private boolean isHikHeaderGotten = false;



    /**
     * mResolution stays 0 and no header listener is set, so the video header is never reported.
     */
    public PrivateProtocolThread(ISocketDataListener listener, String fileName) {
        mListener = listener;
        mFileName = fileName;
        HikPlayerLog.infoLog(TAG,"init 1 file name = " + mFileName);
    }

    /**
     * No header listener: analyzeHikHeaderData still parses the header but reports nothing.
     */
    public PrivateProtocolThread(ISocketDataListener listener, String fileName,int resolution) {
        mListener = listener;
        mFileName = fileName;
        mResolution = resolution;
        HikPlayerLog.infoLog(TAG,"init 2 file name = " + mFileName);
    }

    /**
     * Only this form supplies the listener that analyzeHikHeaderData calls.
     */
    public PrivateProtocolThread(ISocketDataListener listener, ISocketDataHeaderListener headListener, String fileName, int resolution) {
        mListener = listener;
        mHeaderListener = headListener;
        mFileName = fileName;
        mResolution = resolution;
        HikPlayerLog.infoLog(TAG,"init 3 file name = " + mFileName);
    }

    /**
     * Runs the whole download on this thread; every exception is caught here and turned into an
     * onDataFailed code.
     */
    @Override
    public void run() {
        try {
            // A stale reused connection shows up as an IOException on the first write, handled
            // just below.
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
                // The write on a reused socket failed: close it and retry once on a fresh
                // connection; a second failure falls to the outer IOException handler, which
                // reports 101.
                HikPlayerLog.infoLog(TAG,"writeRequestData second");
                HikPlayerLog.infoLog(TAG, "new Socket");
                closeSocket(socket);
                socket = new Socket(serverIp, socketPort);
                writeRequestData();
            }
            dis = new DataInputStream(in);
            // One 64 KB buffer is reused for each read; each posted chunk is a copyOfRange slice,
            // so later reads cannot change data already handed out.
            final byte[] buffer = new byte[64 * 1024];
            readLoop:
            while (runFlg) {
                int read = dis.read(buffer);
                HikPlayerLog.infoLog(TAG,"read = " + read);
                mReceivedDataSize += read;
                HikPlayerLog.infoLog(TAG,"mReceivedDataSize = " + mReceivedDataSize);
                // mReceivedDataSize was zeroed by writeRequestData, so it is -1 only when the
                // first read returned end of stream: reconnect, resend and wait 500 ms once, and
                // on a repeat leave the loop for the size check after it.
                if (read == -1 && mReceivedDataSize == -1) {
                    if (!isRetry) {
                        isRetry = true;
                        HikPlayerLog.infoLog(TAG, "writeRequestData third");
                        HikPlayerLog.infoLog(TAG, "new Socket");
                        closeSocket(socket);
                        socket = new Socket(serverIp, socketPort);
                        writeRequestData();
                        dis = new DataInputStream(in);
                        sleep(500);
                        continue;
                    } else {
                        HikPlayerLog.infoLog(TAG,"writeRequestData third break");
                        break;
                    }
                } else if (read == -1) {
                    isCallback = true;
                    if (mReceivedFileSize - 40 != mFileSize && mReceivedFileSize != mFileSize) {
                        HikPlayerLog.infoLog(TAG,"read == -1 file total size not equal");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onDataFailed(99);
                            }
                        });
                    } else {
                        HikPlayerLog.infoLog(TAG,"read == -1 file total size equal");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onDataFinished();
                            }
                        });
                    }
                    break;
                } else {
                    final byte[] data = Arrays.copyOfRange(buffer, 0, read);
                    mCurrentDataSize += read;
                    HikPlayerLog.infoLog(TAG,"mCurrentDataSize = " + mCurrentDataSize);
                    // The first read starts with a response header; only status 0 or 1 continues,
                    // any other status is posted as the error code and ends the loop.
                    if (isFirstData) {
                        byte[] head = Arrays.copyOfRange(data, 0, 16);
                        // 获取第一个包的状态
                        final int retVal = HikPlayerUtil.byteArrayToInt(Arrays.copyOfRange(head, 4, 8), 0);
                        HikPlayerLog.infoLog(TAG,"first package retVal == " + retVal);
                        if (retVal == 0 || retVal == 1) {
                            mPacketSize = checkPacketSize(HikPlayerUtil.byteArrayToInt(Arrays.copyOfRange(head, 8, 12), 0));
                            mFileSize = HikPlayerUtil.byteArrayToInt(Arrays.copyOfRange(head, 12, 16), 0);
                            HikPlayerLog.infoLog(TAG,"first package mPacketSize = " + mPacketSize);
                            HikPlayerLog.infoLog(TAG,"first package mFileSize = " + mFileSize);
                            // With -1 the onDataStarted call waits until a later header carries a
                            // real size, picked up in the multi-packet branch below.
                            if (mFileSize != -1) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListener.onDataStarted(mFileSize);
                                    }
                                });
                            }
                        } else {
                            isCallback = true;
                            HikPlayerLog.infoLog(TAG,"first package retVal error");
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mListener.onDataFailed(retVal);
                                }
                            });
                            break;
                        }
                    }
                    // 上次读取时头部被拆分，拼接剩余的头部数据
                    if (mHeadData != null) {
                        // The rest of a cut header is taken from the front of this read; later
                        // headers accept any status up to 1, while the first header needs exactly
                        // 0 or 1.
                        System.arraycopy(data, 0, mHeadData, 16 - mSplitHeadSize, mSplitHeadSize);
                        final int retVal = HikPlayerUtil.byteArrayToInt(Arrays.copyOfRange(mHeadData, 4, 8), 0);
                        HikPlayerLog.infoLog(TAG,"split mHeadData package retVal == " + retVal);
                        if (retVal <= 1) {
                            // 组装头部数据
                            mPacketSize = checkPacketSize(HikPlayerUtil.byteArrayToInt(Arrays.copyOfRange(mHeadData, 8, 12), 0));
                            HikPlayerLog.infoLog(TAG,"split mHeadData package mPacketSize = " + mPacketSize);
                            mHeadData = null;
                        } else {
                            isCallback = true;
                            HikPlayerLog.infoLog(TAG,"split mHeadData package retVal error");
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mListener.onDataFailed(retVal);
                                }
                            });
                            break;
                        }
                    }
                    // 这里被符合头部和拷贝的数据包都综合计算了进去，因此需要减去 16
                    if (mCurrentDataSize > mPacketSize + 16) {
                        // Payload of the current packet starts after the header on the first read,
                        // or after the tail of a cut header on later reads.
                        int start = isFirstData ? 16 : mSplitHeadSize;
                        // Each pass closes one packet. Example: a first read of 100 bytes with
                        // packet size 50 leaves 100 - 66 = 34, so the next header sits at offset
                        // 66.
                        while (mCurrentDataSize > mPacketSize + 16) {
                            mCurrentDataSize = mCurrentDataSize - mPacketSize - 16;
                            HikPlayerLog.infoLog(TAG, "total greater than packet mCurrentDataSize = " + mCurrentDataSize);
                            if (mCurrentDataSize >= 16) {
                                mSplitHeadSize = 0;
                                mHeadData = null;
                                byte[] head = Arrays.copyOfRange(data, read - mCurrentDataSize, read - mCurrentDataSize + 16);
                                int retVal = HikPlayerUtil.byteArrayToInt(Arrays.copyOfRange(head, 4, 8), 0);
                                HikPlayerLog.infoLog(TAG, "total greater than packet retVal == " + retVal);
                                if (retVal <= 1) {
                                    // 获取到包的头部信息
                                    mPacketSize = checkPacketSize(HikPlayerUtil.byteArrayToInt(Arrays.copyOfRange(head, 8, 12), 0));
                                    HikPlayerLog.infoLog(TAG, "total greater than packet mPacketSize = " + mPacketSize);
                                    // Takes the file size from the first later header that has one
                                    // when the first header gave -1.
                                    if (mFileSize == -1) {
                                        mFileSize = HikPlayerUtil.byteArrayToInt(Arrays.copyOfRange(head, 12, 16), 0);
                                        HikPlayerLog.infoLog(TAG,"total greater than packet mFileSize = " + mFileSize);
                                        if (mFileSize != -1) {
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mListener.onDataStarted(mFileSize);
                                                }
                                            });
                                        }
                                    }
                                    final byte[] content;
                                    int begin = start;
                                    // 是否是第一次进入，第一次需要加16，剔除头部数据
                                    if (isFirstData) {
                                        isFirstData = false;
                                        begin = 16;
                                    }
                                    // Tail of the closed packet up to the next header; empty when
                                    // the previous pass's content2 already reached this header.
                                    content = Arrays.copyOfRange(data, begin, read - mCurrentDataSize);
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mListener.onDataReceived(content);
                                        }
                                    });
                                    mReceivedFileSize += content.length;
                                    HikPlayerLog.infoLog(TAG,"total greater than packet content = " + content.length);
                                    // 第一次去分析文件头信息
                                    analyzeHikHeaderData(content);
                                    // 获取余下的剩余数据包
                                    final byte[] content2 = Arrays.copyOfRange(data, read - mCurrentDataSize + 16, Math.min(read, read - mCurrentDataSize + 16 + mPacketSize));
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mListener.onDataReceived(content2);
                                        }
                                    });
                                    mReceivedFileSize += content2.length;
                                    HikPlayerLog.infoLog(TAG,"total greater than packet content2 = " + content2.length);
                                    // The next pass resumes after the bytes already posted.
                                    start = read - mCurrentDataSize + 16 + content2.length;
                                } else {
                                    isCallback = true;
                                    HikPlayerLog.infoLog(TAG,"total greater than packet retVal error");
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mListener.onDataFailed(retVal);
                                        }
                                    });
                                    // The labeled break leaves both loops, so this read's
                                    // completion check is skipped.
                                    break readLoop;
                                }

                            } else {
                                // 获取数据包头部不完全的数据
                                mSplitHeadSize = 16 - mCurrentDataSize;
                                // Fewer than 16 bytes remain, so they are kept as a partial
                                // header. Example: 8 bytes left gives mSplitHeadSize 8, and the
                                // next read completes the header and starts its payload at offset
                                // 8.
                                mHeadData = new byte[16];
                                System.arraycopy(data, read - mCurrentDataSize, mHeadData, 0, mCurrentDataSize);
                                HikPlayerLog.infoLog(TAG,"total less than 16 mCurrentDataSize = " + mCurrentDataSize);
                                // The closed packet's remaining tail, which ends where the partial
                                // header begins.
                                final byte[] content3 = Arrays.copyOfRange(data, start, read - mCurrentDataSize);
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListener.onDataReceived(content3);
                                    }
                                });
                                mReceivedFileSize += content3.length;
                                HikPlayerLog.infoLog(TAG,"total less than 16 content = " + content3.length);
                                // This break ends only the inner loop, so the completion check
                                // below still runs.
                                break;
                            }
                        }
                    } else {
                        // The whole read belongs to the current packet: the first read skips its
                        // 16-byte header, later reads skip only the bytes that completed a cut
                        // header.
                        if (isFirstData) {
                            final byte[] content4 = Arrays.copyOfRange(data, 16, read);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mListener.onDataReceived(content4);
                                }
                            });
                            mReceivedFileSize += content4.length;
                            HikPlayerLog.infoLog(TAG,"first package total less than packet content = " + content4.length);
                            HikPlayerLog.infoLog(TAG,"first package total less than packet mReceivedFileSize = " + mReceivedFileSize);
                            isFirstData = false;
                        } else {
                            final byte[] content5 = Arrays.copyOfRange(data, mSplitHeadSize, read);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mListener.onDataReceived(content5);
                                }
                            });
                            mReceivedFileSize += content5.length;
                            HikPlayerLog.infoLog(TAG,"not first package total less than packet content = " + content5.length);
                            HikPlayerLog.infoLog(TAG,"not first package total less than packet mReceivedFileSize = " + mReceivedFileSize);
                            // 重置分片头部大小
                            mSplitHeadSize = 0;
                            analyzeHikHeaderData(content5);
                        }
                        isFirstData = false;
                    }
                    HikPlayerLog.infoLog(TAG,"mReceivedFileSize = " + mReceivedFileSize + " mFileSize = " + mFileSize);
                    // 这里的40是视频文件头
                    if (mReceivedFileSize - 40 == mFileSize || mReceivedFileSize == mFileSize) {
                        // Stops as soon as the count matches, without waiting for end of stream.
                        isCallback = true;
                        HikPlayerLog.infoLog(TAG,"file total size equal mReceivedFileSize = " + mReceivedFileSize + " mFileSize = " + mFileSize);
                        // 跳出循环，停止读数据
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onDataFinished();
                            }
                        });
                        break;
                    }
                }
            }
            HikPlayerLog.infoLog(TAG,"file download finish");
            // Reached without a terminal callback only when close cleared runFlg or the reconnect
            // limit was hit.
            if (!isCallback) {
                // A size mismatch after such a stop is reported as 103.
                if (mReceivedFileSize - 40 != mFileSize && mReceivedFileSize != mFileSize) {
                    HikPlayerLog.infoLog(TAG,"file total size not equal");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onDataFailed(103);
                        }
                    });
                } else {
                    HikPlayerLog.infoLog(TAG,"file total size equal");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onDataFinished();
                        }
                    });
                }
            }
            // Closing the socket's output stream also closes the socket, hence the static
            // reference is cleared; for other names the socket stays open for the next instance.
            if (!runFlg || mFileName.endsWith(".mp4") || mFileName.endsWith("video")) {
                // 关闭输出流
                out.close();
                // 置空socket
                HikPlayerLog.infoLog(TAG, "mp4 socket = null");
                socket = null;
            }
            // 重置接收数据的大小
            mReceivedDataSize = 0;
            mReceivedFileSize = 0;
            mCurrentDataSize = 0;
        } catch (UnknownHostException e) {
            // Each failure closes and drops the shared socket so the next instance reconnects;
            // codes: 102 unknown host, 101 other I/O errors (including a bad packet size), 100
            // anything else.
            HikPlayerLog.infoLog(TAG,"UnknownHostException " + e.getMessage());
            HikPlayerLog.infoLog(TAG, "1 socket = null");
            closeSocket(socket);
            socket = null;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onDataFailed(102);
                }
            });
        } catch (IOException e) {
            HikPlayerLog.infoLog(TAG,"IOException " + e.getMessage());
            HikPlayerLog.infoLog(TAG, "2 socket = null");
            closeSocket(socket);
            socket = null;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onDataFailed(101);
                }
            });
        } catch (Exception e) {
            HikPlayerLog.infoLog(TAG,"Exception " + e.getMessage());
            HikPlayerLog.infoLog(TAG, "3 socket = null");
            closeSocket(socket);
            socket = null;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onDataFailed(100);
                }
            });
        } finally {
            HikPlayerLog.infoLog(TAG,"interrupt");
            // Sets this thread's own interrupt flag as its last action.
            interrupt();
        }
    }

    /**
     * 发送控制指令
     *
     * @throws IOException
     */
    private void writeRequestData() throws IOException {
        // Counters and the header flag are reset here, so the first request and each reconnect
        // count from zero.
        HikPlayerLog.infoLog(TAG,"init size");
        mReceivedDataSize = 0;
        mReceivedFileSize = 0;
        mCurrentDataSize = 0;
        isHikHeaderGotten = false;
        HikPlayerLog.infoLog(TAG,"prepare write to server");
        in = socket.getInputStream();
        // Streams are rebound to the current static socket, so a reconnect must replace socket
        // before calling this.
        out = socket.getOutputStream();
        HikPlayerLog.infoLog(TAG,"begin write to server");
        // Request order: the bytes of the two hex strings, seek type, seek value and resolution
        // through intToByteArray, then the name in a zero-padded 128-byte field.
        byte[] head = HikPlayerUtil.hexStrToBytes("AABB");
        if (head != null) {
            out.write(head);
            HikPlayerLog.infoLog(TAG,"write 1 AABB");
        } else {
            HikPlayerLog.errorLog(TAG,"write 1 null");
        }
        byte[] actionType = HikPlayerUtil.hexStrToBytes("B90B");
        if (actionType != null) {
            out.write(actionType);
            HikPlayerLog.infoLog(TAG,"write 2 B90B");
        } else {
            HikPlayerLog.errorLog(TAG,"write 2 null");
        }
        byte[] seekType = HikPlayerUtil.intToByteArray(mSeekType);
        out.write(seekType);
        HikPlayerLog.infoLog(TAG,"write 3 " + mSeekType);
        byte[] seekValue = HikPlayerUtil.intToByteArray(mSeekValue);
        out.write(seekValue);
        HikPlayerLog.infoLog(TAG,"write 4 " + mSeekValue);
        byte[] resolution = HikPlayerUtil.intToByteArray(mResolution);
        out.write(resolution);
        HikPlayerLog.infoLog(TAG,"write 5 " + mResolution);
        // The name must fit in 128 UTF-8 bytes; a longer one makes arraycopy throw, which run's
        // general handler reports as 100.
        byte[] fileName = new byte[128];
        byte[] fileNameByte = mFileName.getBytes("UTF-8");
        System.arraycopy(fileNameByte, 0, fileName, 0, fileNameByte.length);
        out.write(fileName);
        HikPlayerLog.infoLog(TAG,"write 6 " + mFileName);
        out.flush();
        HikPlayerLog.infoLog(TAG,"after write to server");
    }

    /**
     * Bounding the size keeps mPacketSize + 16 in run from overflowing; a negative or too large
     * value becomes an IOException that run reports as 101.
     */
    private static int checkPacketSize(int size) throws IOException {
        if (size < 0 || size > Integer.MAX_VALUE - 16) {
            throw new IOException("Invalid packet size " + size);
        }
        return size;
    }

    /**
     * Close errors are dropped so cleanup in run's handlers cannot throw.
     */
    private static void closeSocket(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    // 关闭读数据线程
    public void close() {
        // Clearing the flag stops the loop at its next check; closing the input stream also closes
        // its socket, so a blocked read ends in an IOException that run reports as 101.
        runFlg = false;
        InputStream stream = in;
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }


    /**
     * 拖动读取数据
     */
    public void readDataAfterSeek(int seekType, int seekValue) {
        // Only stores the values; the next writeRequestData sends them, so call this before start
        // or it affects only a reconnect.
        HikPlayerLog.infoLog(TAG, "seekType = " + seekType + " seekValue = " + seekValue);
        mSeekType = seekType;
        mSeekValue = seekValue;
    }

    /**
     * 分析海康视频文件头
     */
    private void analyzeHikHeaderData(byte[] data) {
        // 只分析一次
        if (!isHikHeaderGotten) {
            // Only names ending in .mp4 or video are parsed, and only when one chunk holds all 40
            // bytes; a shorter chunk leaves the flag unset so a later chunk is tried.
            if (mFileName.endsWith(".mp4") || mFileName.endsWith("video")) {
                // 数据至少有40个字节的时候才开始分析
                if (data.length >= 40) {
                    byte[] hikHeader = Arrays.copyOfRange(data, 0, 40);
                    HikPlayerLog.infoLog("b1", HikPlayerUtil.bytesToHex(hikHeader));
                    // Three ints at offsets 24, 28 and 32 are decoded with bytesToIntLittle; the
                    // listener receives ext - begin first and size second.
                    int begin = HikPlayerUtil.bytesToIntLittle(Arrays.copyOfRange(hikHeader, 24, 28), 0);
                    int ext = HikPlayerUtil.bytesToIntLittle(Arrays.copyOfRange(hikHeader, 28, 32), 0);
                    int size = HikPlayerUtil.bytesToIntLittle(Arrays.copyOfRange(hikHeader, 32, 36), 0);
                    HikPlayerLog.infoLog("b1", begin + " " + ext + " " + size);
                    isHikHeaderGotten = true;
                    // Called directly on the reader thread, not posted to mainHandler like the
                    // data callbacks.
                    if (mHeaderListener != null) {
                        mHeaderListener.onVideoHeaderGotten(ext - begin, size);
                    }
                }
            }
        }
    }

    /**
     * run posts every call through mainHandler, so all of them run on the main looper in read
     * order; errorCode is 99 to 103 or the status of a rejected header.
     */
    public interface ISocketDataListener {
        /**
         * 数据开始传输回调
         *
         * @param totalSize 需要传输的数据大小
         */
        void onDataStarted(int totalSize);

        /**
         * 接收到数据的回调
         *
         * @param buffer 接收到的数据
         */
        void onDataReceived(byte[] buffer);

        /**
         * 数据传输完毕回调
         */
        void onDataFinished();

        /**
         * 数据传输失败回调
         *
         * @param errorCode 错误码
         */
        void onDataFailed(int errorCode);
    }

    /**
     * Called on the reader thread by analyzeHikHeaderData, with ext - begin as the first argument
     * and the size field as the second.
     */
    public interface ISocketDataHeaderListener {
        /**
         * 获取到海康视频文件头
         */
        void onVideoHeaderGotten(int time, int ext);
    }
}
