// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging), which no reachable registry
// serves. Handles the two intents the host sends: a new token and a message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras() != null ? intent.getExtras() : new Bundle()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
