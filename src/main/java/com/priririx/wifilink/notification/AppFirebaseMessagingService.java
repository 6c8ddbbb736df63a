package com.priririx.wifilink.notification;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.priririx.wifilink.util.ApplicationConstants;

import java.util.HashMap;

import org.droidparts.util.L;

/**
 * Relays every incoming FCM message to in-app listeners as a local broadcast.
 */
public class AppFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        L.d("From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            L.d("Message data payload: " + remoteMessage.getData());

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            L.d("Message Notification Body: " + remoteMessage.getNotification());
        }

        // Broadcast the notification to be handled by the application.
        HashMap<String, String> data = new HashMap<>();
        // This action and the NOTIFICATION extra key must match what NotificationManager filters
        // and checks for.
        Intent intent = new Intent(ApplicationConstants.ACTION_NOTIFICATION_RECEIVED);
        // A notification payload wins over data keys. Absent titles or bodies are stored as null.
        if (remoteMessage.getNotification() != null) {
            data.put("title", remoteMessage.getNotification().getTitle());
            data.put("body", remoteMessage.getNotification().getBody());
        } else {
            data.put("title", remoteMessage.getData().get("title"));
            data.put("body", remoteMessage.getData().get("body"));
        }

        intent.putExtra(ApplicationConstants.NOTIFICATION, data);
        // A local broadcast reaches only receivers inside this app's process.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

    }
}
