package com.priririx.wifilink.bluetooth.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Callback given the device address and characteristic whose value changed; BleConnectionManager
 * implements it to broadcast notifications.
 */
public interface CharacteristicChangeListener {
    void onCharacteristicChanged(String address, BluetoothGattCharacteristic mCharacteristic);
}
