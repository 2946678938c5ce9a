/*
 * Keeps a non-blocking TCP connection to remoteAddress and sends frames made of a 12-byte header
 * (flag, message id, payload length) followed by the payload. Callers queue frames through
 * addSendDataString or addSendData, and the inner SendThread takes them off the queue, copies them
 * into sendBuf and drains it with write(). Once started, the client thread loops select() and
 * hands connect and read events back to this object through the key attachment. Received bytes
 * reach the CallBack hex-encoded with code 0, handshake exhaustion arrives as -999 and a send
 * failure as "amba_send_failed". Channel operations hold rwl's read lock, while closeRtsp takes
 * the write lock to close and null the channel.
 */
package com.calverel.library.util;

import android.text.TextUtils;

import com.calverel.library.CalverelApi;
import com.hikvision.automobile.model.SendDataModel;
import com.hikvision.automobile.utils.DataQueue;
import com.hikvision.encryptelibrary.AESUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RTSPClient extends Thread implements IEvent {
    private final static String TAG = "RTSPClient";
    private static final int BUFFER_SIZE = 8192;
    /**
     * 握手最大轮询次数
     */
    private static final int MAX_TRY_COUNT = 10;
    private final InetSocketAddress remoteAddress;
    /**
     * Counts connect events since the last readable event; read() and the -999 report reset it to
     * 0.
     */
    private int count = 0;
    private Selector selector;
    private SocketChannel socketChannel;
    /**
     * Ends the loop in run(); closeRtsp sets it.
     */
    private AtomicBoolean shutdown;
    /**
     * Every channel operation holds the read lock and only closeRtsp takes the write lock, so the
     * channel cannot be closed and nulled in the middle of an operation.
     */
    private ReadWriteLock rwl = new ReentrantReadWriteLock();
    private SendThread sendThread;
    /**
     * Filled and flipped only by SendThread, then drained by write() on that same thread.
     */
    private final ByteBuffer sendBuf;
    private final ByteBuffer receiveBuf;
    private CallBack mCall = null;

    /**
     * Must be set through setAesKey before addSendDataString is called with any type other than 1.
     */
    private String aesKey;

    public RTSPClient(InetSocketAddress remoteAddress) {
        this.remoteAddress = remoteAddress;
        sendThread = new SendThread();
        sendBuf = ByteBuffer.allocateDirect(BUFFER_SIZE);
        receiveBuf = ByteBuffer.allocateDirect(BUFFER_SIZE);
        if (selector == null) {
            try {
                selector = Selector.open();
            } catch (IOException e) {
                CalverelLog.errorLog(TAG, "IOException : " + e.toString());
            }
        }
        startup();
        // The sending thread runs from construction, but select() runs only after the caller
        // invokes start() on this client.
        sendThread.start();
        shutdown = new AtomicBoolean(false);
    }

    /**
     * 初始化Socket
     */
    private void startup() {
        CalverelLog.infoLog(TAG, "startup");
        try {
            socketChannel = SocketChannel.open();
            socketChannel.socket().setSoTimeout(9 * 1000);
            socketChannel.configureBlocking(false);
            socketChannel.socket().setReuseAddress(true);
            // In non-blocking mode connect usually returns false, and the handshake is finished
            // later by connect(SelectionKey) through finishConnect.
            if (socketChannel.connect(remoteAddress)) {
                CalverelLog.infoLog(TAG, "success connect to : " + remoteAddress);
            } else {
                CalverelLog.infoLog(TAG, "try to connect : " + remoteAddress);
            }
            // Attaching this makes select() dispatch events to this instance. OP_WRITE is
            // registered, but select() acts only on connectable and readable keys.
            socketChannel.register(selector, SelectionKey.OP_CONNECT | SelectionKey.OP_READ | SelectionKey.OP_WRITE, this);
            CalverelLog.infoLog(TAG, "socket open success");
        } catch (IOException e) {
            CalverelLog.errorLog(TAG, "IOException : " + e.toString());
        }
    }

    public void clearQueue() {
        sendThread.clearQueue();
    }

    /**
     * 协议头
     */
    private byte[] getMsgHeader(int msgId, int msgLength) {
        // Bytes 0-3 hold the fixed flag, 4-7 the msgId and 8-11 the msgLength, in the byte order
        // ParseUtil.intToByteArray produces. For example, a 20-byte payload yields a 32-byte
        // frame.
        byte[] header = new byte[12];
        byte[] flag = {65, 66, 66, 67};
        System.arraycopy(flag, 0, header, 0, 4);
        System.arraycopy(ParseUtil.intToByteArray(msgId), 0, header, 4, 4);
        System.arraycopy(ParseUtil.intToByteArray(msgLength), 0, header, 8, 4);
        return header;
    }

    public void setAesKey(String aesKeyStr) {
        aesKey = aesKeyStr;
    }

    /**
     * 发送非文件格式数据
     *
     * @param type 消息类型
     * @param info 发送字符串
     */
    public void addSendDataString(int type, String info) {
        // Type 1 goes out as plain text. Every other type is AES-encrypted with aesKey, using the
        // GB2312 variant when the configured character set is 0.
        if (1 != type) {
            if (CalverelApi.getInstance().getCharacterSet() == 0) {
                info = AESUtils.AESEncryptGB2312(info, aesKey);
            } else {
                info = AESUtils.AESEncrypt(info, aesKey);
            }
        }

        // A null or empty string, including an empty encryption result, drops the message without
        // queuing anything.
        if (TextUtils.isEmpty(info)) {
            return;
        }
        // The length field is the byte count of info.getBytes() in the platform default charset,
        // which is also the payload below.
        byte[] header = getMsgHeader(type, info.getBytes().length);
        String send = ParseUtil.bytesToHexString(header) + info;
        CalverelLog.infoLog(CalverelApi.TAG, "send data is " + send);

        byte[] data = new byte[header.length + info.getBytes().length];
        System.arraycopy(header, 0, data, 0, header.length);
        System.arraycopy(info.getBytes(), 0, data, header.length, info.getBytes().length);
        addSendData(type, data);
    }

    /**
     * Rejects null or empty data. Otherwise it wraps the frame with its message id and queues it,
     * which wakes SendThread.
     */
    public void addSendData(int type, byte[] data) {
        if (data == null || data.length < 1) {
            CalverelLog.errorLog(TAG, "addSendData null");
            return;
        }

        SendDataModel sdm = new SendDataModel();
        sdm.setMsgId(type);
        sdm.setData(data);
        sendThread.addData(sdm);
    }

    /**
     * 发送数据
     */
    @Override
    public void write() throws IOException {
        CalverelLog.infoLog(TAG, "write");
        // Non-blocking writes are repeated until nothing remains between sendBuf's position and
        // limit, as set by SendThread. The read lock keeps the channel open during each write.
        do {
            rwl.readLock().lock();
            try {
                if (!isConnected()) {
                    CalverelLog.errorLog(TAG, "socket is null or device not connected");
                    // The unwritten bytes stay in sendBuf and no exception reaches SendThread.
                    return;
                }
                int ret = socketChannel.write(sendBuf);
                CalverelLog.infoLog(TAG, "write ret : " + ret);
            } finally {
                rwl.readLock().unlock();
            }
        } while (sendBuf.hasRemaining());
    }

    /**
     * 接收数据
     */
    private byte[] receive() {
        CalverelLog.infoLog(TAG, "receive");
        if (!isConnected()) {
            CalverelLog.errorLog(TAG, "socket is null or device not connected");
            return null;
        }
        try {
            // Serializes use of the shared receive buffer.
            synchronized (receiveBuf) {
                int size = 0;
                receiveBuf.clear();
                rwl.readLock().lock();
                try {
                    int ret;
                    // Reading stops when read returns 0 (nothing available or the buffer is full
                    // at 8192 bytes) or -1 (end of stream). Bytes beyond the buffer wait for the
                    // next readable event.
                    while ((ret = socketChannel.read(receiveBuf)) > 0) {
                        size += ret;
                    }
                    CalverelLog.infoLog(TAG, "read size is " + size);
                } finally {
                    rwl.readLock().unlock();
                    // The flip sits in finally so the buffer is always switched to reading mode,
                    // even if read throws.
                    receiveBuf.flip();
                }
                // A size of 0, which includes end of stream, returns null, and read() then cancels
                // the key.
                if (size > 0) {
                    byte[] resp = new byte[size];
                    receiveBuf.get(resp);
                    return resp;
                } else {
                    CalverelLog.errorLog(TAG, "receiver buffer is empty");
                }
            }
        } catch (IOException e) {
            CalverelLog.errorLog(TAG, "IOException : " + e.toString());
        }

        return null;
    }

    /**
     * 设备是否连接
     */
    public boolean isConnected() {
        boolean ret;
        rwl.readLock().lock();
        if (socketChannel == null) {
            CalverelLog.errorLog(TAG, "socket channel is null");
        }
        if (socketChannel != null && !socketChannel.isConnected()) {
            CalverelLog.errorLog(TAG, "socket is not connected!");
        }
        // Both the channel and its socket must report connected. The read lock stops closeRtsp
        // from nulling the channel between these checks.
        ret = socketChannel != null && socketChannel.isConnected() && socketChannel.socket().isConnected();
        rwl.readLock().unlock();
        CalverelLog.infoLog(TAG, "isConnected return " + ret);
        return ret;
    }

    /**
     * socket数据处理
     */
    private void select() {
        int n = 0;
        try {
            if (selector == null) {
                return;
            }
            // Waits at most 1000 ms. A timeout or an exception leaves n at 0, so nothing is
            // dispatched.
            n = selector.select(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 如果select返回大于0，说明有待处理的I/O事件
        if (n > 0) {
            for (Iterator<SelectionKey> i = selector.selectedKeys()
                    .iterator(); i.hasNext(); ) {
                // 得到下一个事件SelectionKey
                SelectionKey sk = i.next();
                // Removing the key keeps it from being handled again on the next select.
                i.remove();
                // 跳过已失效的SelectionKey
                if (!sk.isValid()) {
                    continue;
                }
                IEvent ev = (IEvent) sk.attachment();
                try {
                    // Connect takes precedence, and a readable key is handled only when it is not
                    // also connectable.
                    if (sk.isConnectable()) {
                        ev.connect(sk);
                    } else if (sk.isReadable()) {
                        ev.read(sk);
                    }
                } catch (Exception ex) {
                    // If connect() threw while holding a read lock (finishConnect failing between
                    // lock and unlock), this releases the hold so closeRtsp's write lock is not
                    // blocked forever.
                    if (((ReentrantReadWriteLock) rwl).getReadHoldCount() > 0) {
                        rwl.readLock().unlock();
                    }
                    ev.error(ex);
                    // Cancelling the key stops further events for this channel after an error.
                    sk.cancel();
                }
            }
        }
    }

    /**
     * 断开socket连接
     */
    public void closeRtsp() {
        // Waits until no thread holds the read lock, so no read, write or finishConnect is in
        // flight during the close.
        rwl.writeLock().lock();
        CalverelLog.infoLog(TAG, "closeRtsp");
        // Stops SendThread, breaking it out of wait or sleep.
        sendThread.interrupt();
        shutdown.set(true);
        try {
            if (selector != null) {
                // Closing the selector also deregisters the channel's key.
                selector.close();
            }
        } catch (IOException e) {
            CalverelLog.errorLog(TAG, "IOException : " + e.toString());
        }
        if (socketChannel == null) {
            CalverelLog.infoLog(TAG, "socketChannel is null");
            rwl.writeLock().unlock();
            return;
        }
        try {
            socketChannel.close();
            CalverelLog.infoLog(TAG, "socket close success");
        } catch (IOException e) {
            CalverelLog.errorLog(TAG, "IOException : " + e.toString());
        } finally {
            // With the channel nulled, isConnected returns false from now on.
            socketChannel = null;
            CalverelLog.infoLog(TAG, "finish close socket");
            rwl.writeLock().unlock();
        }
    }

    @Override
    public void run() {
        while (!shutdown.get()) {
            try {
                select();
                try {
                    // Together with select's 1 s timeout, a shutdown is noticed within about a
                    // second.
                    Thread.sleep(50);
                } catch (Exception e) {
                    CalverelLog.errorLog(TAG, e.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        CalverelLog.debugLog(TAG, "close rtsp in RTSPClient thread");
    }

    @Override
    public void connect(SelectionKey sk) throws IOException {
        CalverelLog.infoLog(TAG, "connect：" + count);
        // Only the first MAX_TRY_COUNT events (count 0 to 9) poll. Each poll calls finishConnect
        // every 300 ms until connected and blocks the select thread meanwhile. When count is
        // already 10, the callback gets (null, -999) and the count restarts at 0.
        if (count++ < MAX_TRY_COUNT) {
            while (socketChannel != null && !socketChannel.isConnected()) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                rwl.readLock().lock();
                // finishConnect throws IOException if the connection attempt failed; select() then
                // reports it through error() and cancels the key.
                boolean ret = socketChannel.finishConnect();
                CalverelLog.infoLog(TAG, "finishConnect ret : " + ret);
                rwl.readLock().unlock();
            }
        } else {
            // socket握手失败
            if (mCall != null) {
                mCall.getMessage(null, -999);
            }
            count = 0;
        }
    }

    @Override
    public void error(Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void read(SelectionKey sk) throws IOException {
        // Any readable event restarts the handshake counter.
        count = 0;
        byte[] data = receive();
        if (data != null) {
            String resp = ParseUtil.bytesToHexString(data);
            // mCall must be set through setCallBackListener before data arrives.
            mCall.getMessage(resp, 0);
        } else {
            // A null result (no data, end of stream or a disconnected channel) cancels the key, so
            // no more events arrive for this channel.
            sk.cancel();
        }
    }

    public void setCallBackListener(CallBack cb) {
        this.mCall = cb;
    }

    /**
     * Sends queued frames one at a time on its own thread, so callers never block on socket I/O.
     */
    private class SendThread extends Thread {
        private final static long MIN_SEND_MILLIONS = 0;
        private final Object syncObj = new Object();
        private DataQueue dataQueue = new DataQueue();
        private boolean isRunning;
        // 上次发送数据的消息类型
        private int ambaType = -1;
        /**
         * When the previous frame was sent, in milliseconds, used with ambaType for the same-id
         * spacing check.
         */
        private long preSendTime = 0;

        public SendThread() {
            this.isRunning = true;
        }

        public void addData(SendDataModel dataModel) {
            dataQueue.queue(dataModel);
            // The notify wakes run() if it is waiting on an empty queue.
            synchronized (syncObj) {
                syncObj.notify();
            }
        }

        public void clearQueue() {
            dataQueue.clear();
        }

        @Override
        public void run() {
            while (isRunning) {
                try {
                    synchronized (syncObj) {
                        // This is an if rather than a loop, so after waking the queue is checked
                        // again through hasRequest and dequeue.
                        if (dataQueue.size() == 0) {    //队列为空时等待新数据
                            syncObj.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }

                if (!dataQueue.hasRequest()) {
                    continue;
                }
                SendDataModel dataModel = dataQueue.dequeue();
                if (null == dataModel) {
                    continue;
                }
                CalverelLog.infoLog(TAG, "send msg id is " + dataModel.getMsgId());

                // A frame with the same id as the previous one is skipped if it comes less than
                // MIN_SEND_MILLIONS ms later.
                if (ambaType == dataModel.getMsgId() && System.currentTimeMillis() - preSendTime < MIN_SEND_MILLIONS) {
                    continue;
                }
                ambaType = dataModel.getMsgId();
                preSendTime = System.currentTimeMillis();

                byte[] data = dataModel.getData();
                // A frame longer than BUFFER_SIZE (8192) bytes is written in several chunks.
                try {
                    // Example: a 20000-byte frame goes out as chunks of 8192, 8192 and 3616 bytes,
                    // each flipped so write() drains exactly that chunk.
                    for (int off = 0; off < data.length; off += BUFFER_SIZE) {
                        sendBuf.clear();
                        sendBuf.put(data, off, Math.min(BUFFER_SIZE, data.length - off));
                        sendBuf.flip();
                        write();
                    }
                    // Pauses 100 ms after each complete frame before taking the next one.
                    sleep(100);
                } catch (IOException e) {
                    CalverelLog.errorLog(TAG, "write data failed");
                    e.printStackTrace();
                    // 发送失败
                    mCall.getMessage("amba_send_failed", ambaType);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt during the pause ends the thread.
                    break;
                }
            }
        }

        @Override
        public void interrupt() {
            // Clearing isRunning first makes the loop stop even when the interrupt lands outside
            // wait or sleep.
            this.isRunning = false;
            super.interrupt();
        }
    }
}
