/*
 * Each resume creates the app's own NotificationManager with this activity as both listeners, and
 * each pause stops it, so only the resumed activity receives messages. handleNotification declines
 * every DefaultNotification, and the unhandled path builds a system notification through
 * CustomNotificationBuilder. A subclass can consume messages by overriding handleNotification.
 */
package com.priririx.wifilink.ui.base;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.priririx.wifilink.notification.DefaultNotification;
import com.priririx.wifilink.notification.NotificationListener;
import com.priririx.wifilink.notification.NotificationManager;
import com.priririx.wifilink.notification.UnhandledNotificationListener;
import com.priririx.wifilink.ui.notification.CustomNotificationBuilder;

/**
 * Receives push messages while in front and shows the ones it does not handle as system
 * notifications.
 */
public class BaseActivity extends AppCompatActivity implements NotificationListener, UnhandledNotificationListener {

    private NotificationManager notificationManager;

    @Override
    protected void onResume() {
        super.onResume();
        notificationManager = new NotificationManager(this);
        notificationManager.start(this, this);
    }

    @Override
    protected void onPause() {
        // After this, a paused activity shows nothing for new messages; PushMessageTest checks
        // that.
        notificationManager.stop();
        super.onPause();
    }

    @Override
    public boolean handleNotification(DefaultNotification defaultNotification) {
        return false;
    }

    @Override
    public void onNotificationNotHandled(DefaultNotification defaultNotification, Intent intent) {
        new CustomNotificationBuilder(defaultNotification, this).showNotification();
    }
}
