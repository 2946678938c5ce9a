/*
 * Android Handler that passes each message to a component reached only through a WeakReference;
 * messages arriving after the component is collected are dropped.
 */
package com.calverel.library.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakReferenceHandler<C extends WeakReferenceHandler.IHandler> extends Handler {

    private final WeakReference<C> mWeakReference;

    public WeakReferenceHandler(C component){
        mWeakReference = new WeakReference<>(component);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Null once the component has been garbage-collected.
        IHandler component = mWeakReference.get();
        if(component != null){
            component.handleMessage(msg);
        }
    }

    public interface IHandler {
        void handleMessage(Message msg);
    }
    
}
