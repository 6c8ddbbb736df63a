/*
 * Interface with no methods; CustomNotificationBuilder stores an instance through its setter.
 */
package com.priririx.wifilink.ui.notification;

public interface NotificationTextBuilder {
}
