/*
 * Ends a device's GATT session by closing the BluetoothGatt passed to execute, logging the handle
 * first, and reports true from hasAvailableCompletionCallback.
 */
package com.priririx.wifilink.bluetooth.gatt.operations;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import org.droidparts.util.L;

public class GattDisconnectOperation extends GattOperation {

    public GattDisconnectOperation(BluetoothDevice device)
    {
        super(device);
    }

    @Override
    public boolean hasAvailableCompletionCallback() {
        return true;
    }

    @Override
    public void execute(BluetoothGatt connection) {
       // Closing the connection over here
        L.d("Coming Here on Disconnection");
        L.d("Bluetooth GATT -> " + connection);
        L.d("Let us refresh the device cache here as well");
        // close() releases the client handle, so this BluetoothGatt cannot be used again after the
        // operation runs.
        connection.close();
    }


}
