/*
 * Receives notifications; returning false sends them on to UnhandledNotificationListener.
 */
package com.priririx.wifilink.notification;

public interface NotificationListener {

    boolean handleNotification(DefaultNotification defaultNotification);

}
