/*
 * TCP client built on Netty that connects to a device, reports the result through a
 * ConnectListener, and passes each received chunk to a CallBack as a hex string. connectDevice
 * starts an asynchronous connect whose listener retries once on failure. The inner handler stores
 * the channel context on activation, and isConnected and sendData then use it. disconnect closes
 * the context and shuts down the event loop group, and an exception in the pipeline clears the
 * context and closes the channel.
 */
package com.calverel.library.util;

import com.calverel.library.listener.ConnectListener;
import com.calverel.library.listener.DisconnectListener;
import com.calverel.library.model.BaseModel;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

/**
 * TCPClient
 */
public class DeviceCommunication {

    public static final String TAG = "DeviceCommunication";

    private EventLoopGroup mWorkerGroup;
    private ChannelFuture mChannelFuture;
    private ChannelHandlerContext mChannelHandlerContext;
    private ConnectListener mConnectListener;
    private CallBack mCallBack;
    /**
     * Counts failed attempts in the current connect cycle; it goes back to 0 when onConnectFailed
     * is reported.
     */
    private int mConnectingCount = 0;

    public void connectDevice(final String ip, final int port, final ConnectListener connectListener, final CallBack callBack) {
        this.mConnectListener = connectListener;
        this.mCallBack = callBack;

        // A repeated call, including the retry below, shuts down the previous event loop group
        // before creating a new one.
        if (mWorkerGroup != null) {
            mWorkerGroup.shutdownGracefully();
        }
        mWorkerGroup = new NioEventLoopGroup();
        try {
            Bootstrap b = new Bootstrap();
            b.group(mWorkerGroup);
            b.channel(NioSocketChannel.class);
            b.option(ChannelOption.SO_KEEPALIVE, true);
            // A connect attempt gives up after 5000 ms, which leads to the failure branch of the
            // listener.
            b.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5 * 1000);
            b.handler(new ChannelInitializer<SocketChannel>() {
                @Override
                public void initChannel(SocketChannel ch) throws Exception {
                    ch.pipeline().addLast(new ClientHandler());
                }
            });
            //异步链接服务器
            mChannelFuture = b.connect(ip, port);
            mChannelFuture.addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture channelFuture) throws Exception {
                    CalverelLog.debugLog(TAG, "connect has finished");
                    // Trace: the first failure makes the count 1, which is below 2, so
                    // connectDevice runs again with the same arguments. A second failure makes it
                    // 2, resets it to 0 and calls onConnectFailed. Success is reported from
                    // channelActive instead.
                    if (!channelFuture.isSuccess()) {
                        mConnectingCount++;
                        if (mConnectingCount < 2) {
                            connectDevice(ip, port, connectListener, callBack);
                        } else if (mConnectListener != null) {
                            mConnectingCount = 0;
                            mConnectListener.onConnectFailed(new BaseModel());
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ClientHandler extends ChannelInboundHandlerAdapter {

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            CalverelLog.debugLog(TAG, "connect has established");
            // Storing the context marks the client as connected and gives sendData its channel.
            mChannelHandlerContext = ctx;
            if (mConnectListener != null) {
                mConnectListener.onConnectSuccess(new BaseModel());
            }
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            CalverelLog.debugLog(TAG, "something arrived");
            ByteBuf byteBuf = ((ByteBuf) msg);
            // Copies every readable byte, then releases the buffer because this handler is the
            // last to use it. The hex text is delivered with type 0.
            byte[] bytes = new byte[byteBuf.readableBytes()];
            byteBuf.readBytes(bytes);
            byteBuf.release();
            if (mCallBack != null) {
                mCallBack.getMessage(ParseUtil.bytesToHexString(bytes), 0);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            CalverelLog.debugLog(TAG, "something unexpected happened = " + cause.toString());
            // Clearing the context makes isConnected false and stops sendData before the channel
            // closes.
            mChannelHandlerContext = null;
            ctx.close();
        }
    }

    public void disconnect(DisconnectListener disconnectListener) {
        try {
            // Teardown order: close the channel, drop the connect future, shut down the worker
            // threads, then report success. Any exception along the way is logged and reported
            // through onDisconnectFailed.
            if (mChannelHandlerContext != null) {
                mChannelHandlerContext.close();
                mChannelHandlerContext = null;
            }

            if (mChannelFuture != null) {
                mChannelFuture.channel().closeFuture();
                mChannelFuture = null;
            }

            if (mWorkerGroup != null) {
                mWorkerGroup.shutdownGracefully();
                mWorkerGroup = null;
            }

            if (disconnectListener != null) {
                disconnectListener.onDisconnectSuccess(new BaseModel());
            }
        } catch (Exception e) {
            CalverelLog.debugLog(TAG, "disconnect fail reason = " + e.toString());
            if (disconnectListener != null) {
                disconnectListener.onDisconnectFailed(new BaseModel());
            }
        }
    }

    public boolean isConnected() {
        return mChannelHandlerContext != null;
    }

    public boolean isConnecting() {
        // True only while a connect attempt exists and has not completed, whether it will succeed
        // or fail.
        return mChannelFuture != null && !mChannelFuture.isDone();
    }

    public void sendData(byte[] data) {
        // Reads the field once, so a context cleared on the Netty thread between the check and the
        // write cannot cause a null dereference. With no context, the data is dropped silently.
        ChannelHandlerContext context = mChannelHandlerContext;
        if (context != null) {
            ByteBuf byteBuf = context.alloc().buffer(data.length);
            byteBuf.writeBytes(data);
            context.writeAndFlush(byteBuf);
        }
    }
}
