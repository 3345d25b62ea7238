// Stand-in for Firebase's FirebaseMessagingService, a push service we do not rebuild: a plain
// Service whose onNewToken and onMessageReceived a host or test calls to deliver a token or message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
