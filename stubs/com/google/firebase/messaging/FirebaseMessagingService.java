// Stand-in for Firebase Messaging's FirebaseMessagingService (not served here): a plain service whose message and token hooks the SDK overrides.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** A message for this app arrived; whoever stands in for the push service calls it. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Messages were dropped on the server before they could be delivered. */
    public void onDeletedMessages() {
    }

    /** The device was given a new registration token. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
