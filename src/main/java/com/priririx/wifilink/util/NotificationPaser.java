/*
 * Turns a notification Bundle into a DefaultNotification with title and body.
 */
package com.priririx.wifilink.util;

import android.os.Bundle;

import com.priririx.wifilink.notification.BaseNotification;
import com.priririx.wifilink.notification.DefaultNotification;

import java.util.HashMap;

public class NotificationPaser {

    public static BaseNotification getNotificationData(Bundle b) {
        // If the NOTIFICATION extra is missing, map is null and the next line throws; missing keys
        // only leave title or body null.
        HashMap<String, String> map = (HashMap<String, String>) b.get(ApplicationConstants.NOTIFICATION);
        BaseNotification baseNotification = new DefaultNotification();
        baseNotification.setBody(map.get("body"));
        baseNotification.setTitle(map.get("title"));
        return baseNotification;
    }
}
