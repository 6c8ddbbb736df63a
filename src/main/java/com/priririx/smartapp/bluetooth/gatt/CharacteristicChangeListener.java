/*
 * Callback that receives a changed GATT characteristic together with the address of the device
 * that sent it.
 */
package com.priririx.smartapp.bluetooth.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

public interface CharacteristicChangeListener {
    void onCharacteristicChanged(String deviceAddress, BluetoothGattCharacteristic characteristic);
}
