/*
 * Holds a mutable title and body plus two hooks that each subclass implements. One offers the
 * message to a NotificationListener and reports whether it was taken; the other passes it, with an
 * Intent, to an UnhandledNotificationListener.
 */
package com.priririx.wifilink.notification;

import android.content.Intent;

/**
 * A push message's title and body, dispatched to listeners by its concrete type.
 */
public abstract class BaseNotification {

    private String title;
    private String body;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public abstract boolean handleNotification(NotificationListener notificationListener);

    public abstract void onNotificationNotHandled(UnhandledNotificationListener unhandledNotificationListener, Intent intent);
}
