/*
 * A Handler that forwards each message to a target it holds only weakly, so a pending message does
 * not keep the target reachable. Once the target is collected, messages are dropped silently. The
 * target implements IHandler and is called on this handler's looper thread.
 */
package com.hikvision.automobile.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 本类是一个带弱引用的Handler
 * 使用时候最好继承使用，而并非直接new
 *
 */

public class WeakReferenceHandler<C extends WeakReferenceHandler.IHandler> extends Handler {

    private final WeakReference<C> mWeakReference;

    public WeakReferenceHandler(C t) {
        mWeakReference = new WeakReference<>(t);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        C t = mWeakReference.get();
        if (t != null) {
            t.handleMessage(msg);
        }
    }

    public interface IHandler {
        void handleMessage(Message msg);
    }
}
