/*
 * Single-method callback that receives a characteristic read's raw bytes.
 */
package com.priririx.smartapp.bluetooth.gatt;

public interface GattCharacteristicReadCallback {
    void call(byte[] characteristic);
}
