/*
 * Bridges local broadcasts of received notifications to listener callbacks for one activity. start
 * registers a receiver on the activity's LocalBroadcastManager. Each matching intent is parsed
 * into a BaseNotification and offered to the NotificationListener, then passed to the
 * UnhandledNotificationListener when that returns false. stop unregisters the receiver, so it must
 * follow start.
 */
package com.priririx.wifilink.notification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.priririx.wifilink.util.ApplicationConstants;
import com.priririx.wifilink.util.NotificationPaser;

public class NotificationManager {

    private final Activity activity;
    private BroadcastReceiver notificationsReceiver;

    public NotificationManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Calling start twice leaves the earlier receiver registered, because stop only unregisters
     * the one stored last.
     */
    public void start(final NotificationListener notificationListener, final UnhandledNotificationListener onNotificationNotHandled) {
        notificationsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is rechecked and the NOTIFICATION extra, which
                // AppFirebaseMessagingService sets, is required before parsing.
                if (intent.hasExtra(ApplicationConstants.NOTIFICATION) && ApplicationConstants.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                    /*
					 * Handle the Notification
					 */
                    BaseNotification baseNotification = NotificationPaser.getNotificationData(intent.getExtras());

					/*
                     * If notification was not handled pass an event to the handler (typically the activity) so that it knows how to handle it
					 */
                    if (!baseNotification.handleNotification(notificationListener)) {
                        baseNotification.onNotificationNotHandled(onNotificationNotHandled, intent);
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ApplicationConstants.ACTION_NOTIFICATION_RECEIVED);
        LocalBroadcastManager.getInstance(activity).registerReceiver(notificationsReceiver, intentFilter);
    }

    /**
     * Must follow start, since it unregisters the receiver start stored.
     */
    public void stop() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(notificationsReceiver);
    }
}
