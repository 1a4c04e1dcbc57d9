/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid, served only as an AAR and
 * backed by the cloud push service): this install's push token and when it was made. Without the
 * push service the token is made here once per process, and replaced by a refresh (FirebaseMessagingService).
 */
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private volatile String token = UUID.randomUUID().toString();
    private volatile long creationTime = System.currentTimeMillis();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    /** A token refresh: from now on the new token is handed out. */
    public void replaceToken(String newToken) {
        creationTime = System.currentTimeMillis();
        token = newToken;
    }

    /** Milliseconds since the epoch. */
    public long getCreationTime() {
        return creationTime;
    }
}
