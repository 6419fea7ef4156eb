/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which no registry serves
 * here. Written from this app's calls only. Nothing connects to Firebase: a push reaches the app
 * when the host builds a RemoteMessage and calls onMessageReceived on the service.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;

/**
 * Base of the app's push service: one call per received message, one per new token.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
    }

    public void onNewToken(@NonNull String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
