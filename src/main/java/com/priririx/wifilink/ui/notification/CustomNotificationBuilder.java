package com.priririx.wifilink.ui.notification;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.priririx.wifilink.R;
import com.priririx.wifilink.notification.BaseNotification;
import com.priririx.wifilink.util.ApplicationConstants;

/**
 * Shows a BaseNotification's title and body as a system notification, posted through the calling
 * activity.
 */
public class CustomNotificationBuilder {
    private Activity callingActivity;
    private BaseNotification baseNotification;
    private NotificationTextBuilder notificationTextBuilder;
    private Intent intent;

    public Intent getIntent() {
        return intent;
    }

    public CustomNotificationBuilder setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    private Activity notificationPendingActivity;

    public Activity getNotificationPendingActivity() {
        return notificationPendingActivity;
    }

    public CustomNotificationBuilder setNotificationPendingActivity(Activity notificationPendingActivity) {
        this.notificationPendingActivity = notificationPendingActivity;
        return this;
    }

    public BaseNotification getBaseNotification() {
        return baseNotification;
    }

    public void setBaseNotification(BaseNotification baseNotification) {
        this.baseNotification = baseNotification;
    }

    public CustomNotificationBuilder(BaseNotification baseNotification, Activity activity){
        this.callingActivity = activity;
        this.baseNotification = baseNotification;
    }

    public NotificationTextBuilder getNotificationTextBuilder() {
        return notificationTextBuilder;
    }

    public CustomNotificationBuilder setNotificationTextBuilder(NotificationTextBuilder notificationTextBuilder) {
        this.notificationTextBuilder = notificationTextBuilder;
        return this;

    }

    /**
     * TargetApi only silences lint for VISIBILITY_PUBLIC; there is no runtime version check here.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showNotification(){

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(callingActivity);

        // A tap opens the configured intent, else brings back the pending (or calling) activity
        // as it was started. Request code 0 with FLAG_UPDATE_CURRENT means every call shares and
        // updates one PendingIntent.
        Intent tapIntent = intent != null ? intent
                : new Intent((notificationPendingActivity != null ? notificationPendingActivity : callingActivity).getIntent())
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(callingActivity.getApplicationContext(), 0,
                        tapIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        // On Android 8 and later, the channel must already exist or the notification is not
        // shown.
        final Notification notification =
                new NotificationCompat.Builder(callingActivity.getApplicationContext(), ApplicationConstants.NOTIFICATION_CHANNEL)

                        // Show on the lock screen.
                        .setVisibility(Notification.VISIBILITY_PUBLIC)

                        // Show a message.
                        .setContentTitle(baseNotification.getTitle())
                        .setContentText(baseNotification.getBody())

                        // Set the pending intent to be initiated when the user touches
                        // the notification.
                        .setContentIntent(pendingIntent)

                        .setOngoing(false)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)

                        .setSmallIcon(R.drawable.logo_round_xxxhdpi)
                        // Build the notification.
                        .build();

        // Automatically dismiss the notification when it is touched.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Fixed id, so each call replaces the previous notification instead of adding another.
        notificationManagerCompat.notify(ApplicationConstants.NOTIFICATION_ID, notification);

    }
}
