/*
 * An enum with no constants, so no instance of it exists.
 */
package com.priririx.wifilink.notification;

enum NotificationType {
    ;
}
