/*
 * Fallback NotificationManager calls when NotificationListener returns false, with the original
 * intent.
 */
package com.priririx.wifilink.notification;

import android.content.Intent;

public interface UnhandledNotificationListener {
    void onNotificationNotHandled(DefaultNotification defaultNotification, Intent intent);
}
