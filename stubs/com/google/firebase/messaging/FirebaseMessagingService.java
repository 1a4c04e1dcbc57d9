/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging, served
 * only as an AAR and backed by the cloud push service): the members the app overrides. A push
 * delivered to the service is handed to deliver(), as the library does with its MESSAGING_EVENT.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

public abstract class FirebaseMessagingService extends Service {

    /** A data message arrived. A hook: the library's own version does nothing. */
    public void onMessageReceived(RemoteMessage message) {
        // subclasses handle the message
    }

    /** The registration token changed. A hook: the library's own version does nothing. */
    public void onNewToken(String token) {
        // subclasses send the token to their server
    }

    /** Hands a received data message to onMessageReceived, as the push service does. */
    public final void deliver(RemoteMessage message) {
        onMessageReceived(message);
    }

    /** A token refresh as the push service makes it: the new token is handed out, then onNewToken is called. */
    public final void refreshToken(String token) {
        FirebaseInstanceId.getInstance().replaceToken(token);
        onNewToken(token);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
