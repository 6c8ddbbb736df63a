/*
 * Double dispatch: a notification passes itself to the listener overload for its concrete type, so
 * listeners receive DefaultNotification without casting.
 */
package com.priririx.wifilink.notification;

import android.content.Intent;

import com.fasterxml.jackson.annotation.JsonTypeName;

import java.io.Serializable;

/**
 * Logical type name Jackson matches when the base type is read polymorphically.
 */
@JsonTypeName("NEW_MESSAGE")
public class DefaultNotification extends BaseNotification implements Serializable {

    private boolean authenticatedMessage;

    @Override
    public void onNotificationNotHandled(UnhandledNotificationListener unhandledNotificationListener, Intent intent) {
        unhandledNotificationListener.onNotificationNotHandled(this, intent);
    }

    @Override
    public boolean handleNotification(NotificationListener notificationListener) {
        return notificationListener.handleNotification(this);
    }

}
