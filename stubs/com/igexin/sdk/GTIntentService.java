// Stand-in for the Getui push SDK's GTIntentService: receives pushes and hands them to the app's callbacks.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * A push arrives as a start of this service with {@link #transmit} (or {@link #clientId}): a
 * transmitted payload goes to onReceiveMessageData, a client id to onReceiveClientId.
 */
public abstract class GTIntentService extends Service {

    static final String EXTRA_PAYLOAD = "gt:payload";
    static final String EXTRA_MESSAGE_ID = "gt:messageId";
    static final String EXTRA_CLIENT_ID = "gt:clientId";

    /** The intent that pushes payload to the service class. */
    public static Intent transmit(Context context, Class<? extends GTIntentService> service, String messageId, byte[] payload) {
        return new Intent(context, service).putExtra(EXTRA_PAYLOAD, payload).putExtra(EXTRA_MESSAGE_ID, messageId);
    }

    /** The intent that gives the service class its client id. */
    public static Intent clientId(Context context, Class<? extends GTIntentService> service, String clientId) {
        return new Intent(context, service).putExtra(EXTRA_CLIENT_ID, clientId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.hasExtra(EXTRA_CLIENT_ID)) {
                onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
                onReceiveOnlineState(this, true);
            }
            byte[] payload = intent.getByteArrayExtra(EXTRA_PAYLOAD);
            if (payload != null) {
                Log.i("GTIntentService", "push " + intent.getStringExtra(EXTRA_MESSAGE_ID) + ": " + payload.length + " bytes");
                onReceiveMessageData(this, new GTTransmitMessage(intent.getStringExtra(EXTRA_MESSAGE_ID), payload));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage message);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage message);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage message);
}
