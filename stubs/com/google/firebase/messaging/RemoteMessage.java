// Stand-in for a Firebase message, read from a bundle: "from" is the sender,
// "notification.title" and "notification.body" the notification, every other string the data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the message from a bundle's extras; its notification carries only a title and body,
 * whereas Firebase's also exposes fields such as icon, sound and click action.
 */
public class RemoteMessage {

    public static final String FROM = "from";
    public static final String NOTIFICATION_TITLE = "notification.title";
    public static final String NOTIFICATION_BODY = "notification.body";

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        from = bundle.getString(FROM);
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.equals(FROM) && !key.startsWith("notification.")) {
                data.put(key, (String) value);
            }
        }
        notification = bundle.containsKey(NOTIFICATION_TITLE) || bundle.containsKey(NOTIFICATION_BODY)
                ? new Notification(bundle.getString(NOTIFICATION_TITLE), bundle.getString(NOTIFICATION_BODY))
                : null;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
