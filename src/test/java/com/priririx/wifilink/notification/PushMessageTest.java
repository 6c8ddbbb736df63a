/*
 * Delivers push messages to AppFirebaseMessagingService as intents and checks what reaches the
 * system notification manager. A message arriving while WelcomeActivity is resumed is posted under
 * id 1009 on channel com.priririx.app and opens that activity; nothing is posted once the activity
 * pauses. The second test covers a message carrying only data keys, and the token service's log
 * line.
 */
package com.priririx.wifilink.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.priririx.wifilink.ui.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    private static void deliver(Intent message) {
        // startCommand hands the intent to the service as the system would, and the Firebase
        // service reads its extras as a message.
        Robolectric.buildService(AppFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // Runs whatever the service posted to the main thread before the assertions look.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageReachingTheAppIsShownByTheActivityInFrontUntilItPauses() {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        deliver(new Intent().putExtra(RemoteMessage.FROM, "sender")
                .putExtra(RemoteMessage.NOTIFICATION_TITLE, "Battery low")
                .putExtra(RemoteMessage.NOTIFICATION_BODY, "10 %"));

        assertNotNull(manager().getNotificationChannel("com.priririx.app"));
        Notification shown = notifications().getNotification(1009);
        assertEquals("com.priririx.app", shown.getChannelId());
        assertEquals("Battery low", shadowOf(shown).getContentTitle());
        assertEquals("10 %", shadowOf(shown).getContentText());
        // The pending intent must be immutable, since Android 12 and later require an explicit
        // mutability flag.
        assertTrue(shadowOf(shown.contentIntent).isImmutable());
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // Clearing first means the null below shows that the later message posted nothing, not
        // merely that the old one is gone.
        manager().cancelAll();
        welcome.pause();
        deliver(new Intent().putExtra(RemoteMessage.NOTIFICATION_TITLE, "Later"));
        assertNull(notifications().getNotification(1009));
    }

    @Test
    public void dataOnlyMessageUsesItsDataAndTokenRefreshLogsTheToken() {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        deliver(new Intent().putExtra("title", "Update").putExtra("body", "New firmware"));
        // Pausing only after delivery keeps the activity resumed while the message is handled.
        welcome.pause();

        Notification shown = notifications().getNotification(1009);
        assertEquals("Update", shadowOf(shown).getContentTitle());
        assertEquals("New firmware", shadowOf(shown).getContentText());

        // The test then expects a log line holding the token that FirebaseInstanceId returns.
        Robolectric.buildService(AppFirebaseInstanceIDService.class, new Intent()).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // |= keeps the flag true once any log line matches.
            logged |= item.msg.contains("Refreshed token: " + token);
        }
        assertTrue(logged);
    }
}
