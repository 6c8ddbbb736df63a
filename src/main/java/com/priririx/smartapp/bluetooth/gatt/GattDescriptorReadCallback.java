/*
 * Single-method callback that receives a raw byte array through call.
 */
package com.priririx.smartapp.bluetooth.gatt;

public interface GattDescriptorReadCallback {
    void call(byte[] characteristic);
}
