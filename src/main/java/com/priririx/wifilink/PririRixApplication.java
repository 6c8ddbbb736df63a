/*
 * Application class reached from any Context through get: onCreate sets up the droidparts Injector
 * and, on Android 8.0 or later, registers the notification channel, while the peripheral list is a
 * plain field any screen can read or replace.
 */
package com.priririx.wifilink;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.priririx.wifilink.data.model.Peripheral;
import com.priririx.wifilink.util.ApplicationConstants;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.Injector;

/**
 * Holds the peripherals chosen in the pairing dialog for the screens that follow.
 */
public class PririRixApplication extends Application {

    /**
     * Starts as an empty list, so a reader that comes before any setPeripheral gets no entries
     * rather than null.
     */
    private List<Peripheral> peripheral = new ArrayList<>();

    public static PririRixApplication get(Context context) {
        return (PririRixApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Injector.setUp(this);
        // CustomNotificationBuilder posts on this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26; creating one again with the same id on a later
            // process start updates it instead of adding a duplicate.
            NotificationChannel channel = new NotificationChannel(ApplicationConstants.NOTIFICATION_CHANNEL,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    public List<Peripheral> getPeripheral() {
        return peripheral;
    }

    public void setPeripheral(List<Peripheral> peripheral) {
        this.peripheral = peripheral;
    }
}
