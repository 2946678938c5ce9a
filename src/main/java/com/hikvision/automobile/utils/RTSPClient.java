/*
 * Runs a socket client on two threads: a non-blocking channel bound to a local address and
 * connected to a remote one, and a selector loop in run() that polls about every 50 ms and sends
 * connect and read events back to this object. Outgoing byte arrays get a msg_id parsed from their
 * JSON and are queued for the inner SendThread, which copies them through the shared sendBuf into
 * write(). Received bytes go to the CallBack as UTF-8 text. A read-write lock guards
 * socketChannel: readers use the channel, and closeRtsp takes the write lock to close it and set
 * it to null.
 */
package com.hikvision.automobile.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calverel.library.util.CallBack;
import com.calverel.library.util.IEvent;
import com.hikvision.automobile.model.SendDataModel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * rtsp客户端
 */
public class RTSPClient extends Thread implements IEvent {


	private static final String TAG = "RTSPClient";

	/**
	 * Both buffers are direct and this size, so one receive() returns at most 8192 bytes and
	 * larger sends are split.
	 */
	private static final int BUFFER_SIZE = 8 * 1024 ;
	private final ByteBuffer sendBuf;
	private final ByteBuffer receiveBuf;

	private Selector selector;
	private SocketChannel socketChannel;

	private final InetSocketAddress remoteAddress;
	private final InetSocketAddress localAddress;
	/**
	 * Ends the run() loop once closeRtsp sets it; it is assigned last in the constructor.
	 */
	private AtomicBoolean shutdown;

	private SendThread sendThread;

    /**
     * Counts connect() calls made while already connected; see connect() for how it wraps.
     */
    private int count = 0;
    private static final int MAX_TRY_COUNT = 10;

	private CallBack mCall = null;


	private ReadWriteLock rwl = new ReentrantReadWriteLock();

	public RTSPClient(InetSocketAddress remoteAddress, InetSocketAddress localAddress) {

		this.remoteAddress = remoteAddress;
		this.localAddress = localAddress;
		sendThread = new SendThread();

        sendBuf = ByteBuffer.allocateDirect(BUFFER_SIZE);
		receiveBuf = ByteBuffer.allocateDirect(BUFFER_SIZE);

		// The field is always null at this point; if open fails it stays null and select() returns
		// without doing anything.
		if (selector == null) {
			try {
				selector = Selector.open();
			} catch (IOException e) {
				HikLog.errorLog(TAG, "IOException : " + e.toString());
			}
		}
		this.startup();
		sendThread.start();
		shutdown = new AtomicBoolean(false);
	}



	private void startup() {

		HikLog.infoLog(TAG, "startup");

		try {
			socketChannel = SocketChannel.open();

			socketChannel.socket().setSoTimeout(9000);
			socketChannel.configureBlocking(false);
			socketChannel.socket().setReuseAddress(true);
			// Reuse-address lets a new client bind the same local address again soon after an
			// earlier one closed.
			socketChannel.socket().bind(localAddress);

			// A non-blocking connect returns true only if it finishes at once; otherwise
			// OP_CONNECT fires later and connect(key) completes it.
			if (socketChannel.connect(remoteAddress)) {
				HikLog.infoLog(TAG, "success connect to : " + remoteAddress);
			} else {
				HikLog.infoLog(TAG, "try to connect : " + remoteAddress);
			}

			// This object is the attachment, which select() casts to IEvent; OP_WRITE is
			// registered, but select() only handles connectable and readable keys.
			socketChannel.register(selector, SelectionKey.OP_CONNECT
					| SelectionKey.OP_WRITE | SelectionKey.OP_READ, this);
			HikLog.infoLog(TAG, "socket open success");
		} catch (IOException e) {
			HikLog.errorLog(TAG, "IOException : " + e.toString());
		}
	}

	public void clearQueue() {
		sendThread.clearQueue();
	}


    /**
     * The parsed msg_id is used by SendThread to skip repeated ids and to report send failures;
     * non-JSON data is still queued, only without a msg_id set.
     */
    public void addSendData(byte[]datas) {
        if (datas != null && datas.length >=1) {
            SendDataModel data = new SendDataModel();
            data.setData(datas);
            try {
                String jsonStr = new String(datas,Charset.forName("UTF-8"));
                JSONObject jsonObject = JSON.parseObject(jsonStr);
                if (jsonObject != null) {
                    if (jsonObject.containsKey("msg_id")) {
                        data.setMsgId(jsonObject.getIntValue("msg_id"));
                    }
                }
            } catch (JSONException e) {
                HikLog.errorLog(TAG, "JSONException : " + e.toString());
            }
            sendThread.addData(data);
        } else {
            HikLog.errorLog(TAG, "addSendData null");
        }
    }


	@Override
	public void write() throws IOException {

		HikLog.infoLog(TAG, "write");

		if (isConnected()) {
			long ret = 0;
			// A non-blocking write may take only part of the buffer, so this loops until it is
			// empty, locking each pass so closeRtsp can run between passes.
			while (sendBuf.hasRemaining()) {
				// The read lock keeps closeRtsp from nulling the channel during each write.
				rwl.readLock().lock();
				try {
					if (socketChannel == null) {
						throw new IOException("socket is null or device not connected");
					}
					ret += socketChannel.write(sendBuf);
				} finally {
					rwl.readLock().unlock();
				}
			}
			HikLog.infoLog(TAG, "write ret : " + ret);
		} else {
			HikLog.errorLog(TAG, "socket is null or device not connected");
			throw new IOException("socket is null or device not connected");
		}
	}

	public byte[] receive() {

		HikLog.infoLog(TAG, "receive");

		if (isConnected()) {
			int readLen = 0;
			int readBytes;

            try {
                // Locking on receiveBuf stops two receive calls from clearing and reading the same
                // buffer at once.
                synchronized (receiveBuf) {
                    ((Buffer) receiveBuf).clear();
                    try {
                        HikLog.infoLog(TAG, "receive() rwl.readLock().lock()");
                        rwl.readLock().lock();
                        // Stops when read returns 0 (nothing ready, or buffer full at 8192) or -1
                        // (end of stream); bytes left over are read on a later select.
                        while (isConnected()
                                && (readBytes = socketChannel.read(receiveBuf)) > 0) {
                            readLen += readBytes;
                        }
                        HikLog.infoLog(TAG, "read size is " + readLen);
                    } finally {
                        HikLog.infoLog(TAG, "receive() rwl.readLock().unlock()");
                        rwl.readLock().unlock();
                        ((Buffer) receiveBuf).flip();
                    }

                    // A read of zero bytes, such as the peer closing at once with -1, gives null,
                    // and read() then cancels the key.
                    if (readLen > 0) {
                        byte[] buf = new byte[readLen];
                        receiveBuf.get(buf);
                        return buf;
                    }else {
                        HikLog.errorLog(TAG, "receiver buffer is empty");
                    }
                }
            } catch (IOException e) {
                HikLog.errorLog(TAG, "IOException : " + e.toString());
            }
		} else {
			HikLog.errorLog(TAG, "socket is null or device not connected");
		}

		return null;
	}

	public boolean isConnected() {

		HikLog.infoLog(TAG, "isConnected() rwl.readLock().lock()");
        rwl.readLock().lock();
        boolean isConnec;
        try {
            if(socketChannel == null){
                HikLog.errorLog(TAG, "socket channel is null");
            }
            if (socketChannel != null && !socketChannel.isConnected()) {
                HikLog.errorLog(TAG, "socket is not connected!");
            }
            isConnec = (socketChannel != null && socketChannel.isConnected());
        } finally {
            HikLog.infoLog(TAG, "isConnected() rwl.readLock().unlock()");
            rwl.readLock().unlock();
        }

        HikLog.infoLog(TAG, "isConnected return " + isConnec);
        return isConnec;
	}

	private void select() {

		int selectLen = 0;
		try {
			if (selector == null) {
				return;
			}

			selectLen = selector.select(1000L);
		} catch (Exception e) {
			HikLog.errorLog(TAG, "Exception : " + e.toString());
		}

		if (selectLen > 0) {
			Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
			while (keys.hasNext()) {
				SelectionKey key = keys.next();
				keys.remove();

				if (!key.isValid()) {
					continue;
				}

				IEvent client = (IEvent) key.attachment();

				try {
					if (key.isConnectable()) {
						client.connect(key);
					} else if (key.isReadable()) {
						client.read(key);
					}
				} catch (Exception e) {
					// If connect() throws between its lock and unlock, this thread still holds a
					// read lock; releasing it keeps closeRtsp's write lock from waiting forever.
					if (((ReentrantReadWriteLock) rwl).getReadHoldCount() > 0) {
						HikLog.infoLog(TAG, "select() rwl.readLock().unlock()");
						rwl.readLock().unlock();
					}
					client.error(e);
					// A cancelled key gets no more events from this selector.
					key.cancel();
				}
			}
		}
	}

    /**
     * 关闭socket
     */
	public void closeRtsp() {
		HikLog.infoLog(TAG, "closeRtsp() rwl.readLock().lock()");
		// The write lock waits until write, receive, isConnected and connect have released their
		// read locks before closing the channel.
		rwl.writeLock().lock();
		try {
			HikLog.infoLog(TAG, "closeRtsp");
			// Interrupting first clears SendThread's isRunning and wakes it from wait or sleep.
			sendThread.interrupt();
			shutdown.set(true);
			if (selector != null) {
				try {
					selector.close();
				} catch (IOException e) {
					HikLog.errorLog(TAG, "IOException : " + e.toString());
				}
			}
			if (socketChannel == null) {
				HikLog.infoLog(TAG, "socketChannel is null");
				// Returns inside the try, so the finally below still releases the write lock; a
				// second call after run() ends takes this path.
				return;
			}
			try {
				socketChannel.close();
				HikLog.infoLog(TAG, "socket close success");
			} catch (IOException e) {
				HikLog.errorLog(TAG, "IOException : " + e.toString());
			} finally {
				socketChannel = null;
				HikLog.infoLog(TAG, "finish close socket");
			}
		} finally {
			HikLog.infoLog(TAG, "closeRtsp() rwl.readLock().unlock()");
			rwl.writeLock().unlock();
		}
	}

	@Override
	public void run() {
		while (!shutdown.get()) {
			try {
				select();
				try {
					Thread.sleep(50);
				} catch (Exception e) {
					HikLog.errorLog(TAG, "run() " + e.toString());
				}
			} catch (Exception e) {
				HikLog.errorLog(TAG, "run() " + e.toString());
			}
		}
		HikLog.infoLog(TAG,"close rtsp in RTSPClient thread");
		// Called again after the loop so the channel is closed even when shutdown was set some
		// other way.
		closeRtsp();
	}

	@Override
	public void connect(SelectionKey key) throws IOException{

		HikLog.infoLog(TAG, "connect");

		// While connected, the first ten calls return at once; on the eleventh, count++ yields 10,
		// the test fails and count resets to 0, so finishConnect is called again.
		if (this.isConnected() && count++ < MAX_TRY_COUNT) {
            return;
        } else {
            count = 0;
        }

		HikLog.infoLog(TAG, "connect() rwl.readLock().lock()");
		rwl.readLock().lock();
		socketChannel.finishConnect();
		HikLog.infoLog(TAG, "connect() rwl.readLock().unlock()");
		rwl.readLock().unlock();

		// 等待连接完成
		while (!socketChannel.isConnected()) {
			try {
				Thread.sleep(300L);
			} catch (InterruptedException e) {
				HikLog.errorLog(TAG, "connect() InterruptedException : " + e.toString());
			}
			socketChannel.finishConnect();
		}
	}

	@Override
	public void error(Exception e) {
		HikLog.errorLog(TAG, "error() " + e.toString());
	}

	@Override
	public void read(SelectionKey key) throws IOException {
		byte[] data = receive();
		if(data != null){
			// 将收到的消息交给回调处理
			String request = new String(data,Charset.forName("UTF-8"));
			mCall.getMessage(request, 0);
		}else{
			// Cancelling stops read events for this channel after an empty or failed receive.
			key.cancel();
		}
	}

	public void setCallBackListener(CallBack call){
		mCall = call;
	}

	private class SendThread extends Thread {

        /**
         * With 0 the diff < 0 test below holds only if the clock goes backwards, so repeated msg
         * ids are in practice still sent.
         */
        private static final long MIN_SEND_MILLIONS = 0;

        private final Object syncObj = new Object();
		private DataQueue dataQueue = new DataQueue();
		/**
		 * Cleared by interrupt() so the loop ends even if the interrupt is swallowed elsewhere.
		 */
		private boolean isRunning = true;
		private int ambaType = -1;

        private long preSendTime = 0;

		public SendThread() {
		}

		public void addData(SendDataModel data) {
			// Queueing before notifying, and checking the size under syncObj in run(), means a
			// message added just before the wait still wakes the thread.
			dataQueue.queue(data);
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
						if (dataQueue.size() == 0) {
							syncObj.wait();
						}
					}

				} catch (InterruptedException e) {
					HikLog.errorLog(TAG, "run() " + e.toString());
					break;
				}

				if (!dataQueue.hasRequest()) {
					continue;
				}

				SendDataModel data = dataQueue.dequeue();

				if (data == null) continue;

				HikLog.infoLog(TAG, "send msg id is " + data.getMsgId());

				// Skips a message whose msg_id equals the last one sent if it comes within
				// MIN_SEND_MILLIONS ms.
				if (ambaType == data.getMsgId()) {
					long diff = System.currentTimeMillis() - preSendTime;
					if (diff < MIN_SEND_MILLIONS) {
						continue;
					}
				}

				ambaType = data.getMsgId();
                preSendTime = System.currentTimeMillis();

				byte[] bytes = data.getData();
				// A message longer than BUFFER_SIZE (8192) bytes is written in several chunks.
				try {
					// Splits the message into BUFFER_SIZE chunks; 20000 bytes go out as 8192, 8192
					// and 3616.
					for (int off = 0; off < bytes.length; off += BUFFER_SIZE) {
						((Buffer) sendBuf).clear();
						sendBuf.put(bytes, off, Math.min(BUFFER_SIZE, bytes.length - off));
						((Buffer) sendBuf).flip();
						write();
					}
					// Pauses 100 ms after each full message before taking the next one.
					sleep(100L);
				} catch (IOException e) {
					HikLog.errorLog(TAG, "write data failed IOException " + e.toString());
					// Reports the failed msg_id through the callback and goes on to the next
					// queued message.
					mCall.getMessage("amba_send_failed",ambaType);
				} catch (InterruptedException e) {
					HikLog.errorLog(TAG, "write data failed InterruptedException " + e.toString());
					break;
				}
			}
		}

		@Override
		public void interrupt() {
			isRunning = false;
			super.interrupt();
		}


	}

}
