package com.priririx.wifilink.bluetooth.gatt.operations;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

/**
 * One step that GattManager runs on a device's connection.
 */
public abstract class GattOperation {

    private final BluetoothDevice mDevice;

    public GattOperation(BluetoothDevice device) {
        mDevice = device;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public abstract void execute(BluetoothGatt connection);

    /**
     * True when the operation ends with a GATT callback; GattManager then waits for it before
     * running the next one.
     */
    public abstract boolean hasAvailableCompletionCallback();
}
