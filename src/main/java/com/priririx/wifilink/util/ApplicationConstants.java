/*
 * Shared constants: string keys for tutorial and intro completion and the user log path,
 * notification identifiers, a Bluetooth request code, and sensor channel counts.
 */
package com.priririx.wifilink.util;

import javax.inject.Singleton;

@Singleton
public class ApplicationConstants {

    public static final String PERIPHERAL = "PERIPHERAL";

    // Request code for enabling Bluetooth
    public static final int REQUEST_ENABLE_BT = 1;

    // onboarding
    public static final String COMPLETED_ONBOARDING_SENSOR_TUTORIAL = "COMPLETED_ONBOARDING_SENSOR_TUTORIAL";
    public static final String COMPLETED_ONBOARDING_SENSOR_LIST_TUTORIAL ="COMPLETED_ONBOARDING_SENSOR_LIST_TUTORIAL";

    //intro
    public static final String COMPLETED_APPLICATION_INTRO = "COMPLETED_APPLICATION_INTRO";

    //notifications
    public static final String ACTION_NOTIFICATION_RECEIVED = "ACTION_NOTIFICATION_RECEIVED";
    /**
     * Bundle key that NotificationPaser reads; the value must be a HashMap with "body" and "title"
     * entries.
     */
    public static final String NOTIFICATION = "NOTIFICATION";
    public static final String NOTIFICATION_CHANNEL = "com.priririx.app";
    public static final int NOTIFICATION_ID = 1009;

    //feedback mail
    public static final String FEEDBACKEMAIL = "support@mail.example";

    //logging file path
    public static final String USERLOGPATH="USERLOGPATH";

    //Sensor Channel information
    public static final int COUNT_16CHANNEL=18;
    /**
     * AppUtil.getSensorCount compares the reading count only against this value.
     */
    public static final int COUNT_10CHANNEL=10;

}
