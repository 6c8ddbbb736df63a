/*
 * Represents one queued read. execute asks the connection for the characteristic's value. Because
 * hasAvailableCompletionCallback is true, GattManager keeps the operation current until
 * onCharacteristicRead, where onRead passes the bytes to the callback.
 */
package com.priririx.wifilink.bluetooth.gatt.operations;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.priririx.wifilink.bluetooth.gatt.GattCharacteristicReadCallback;

import java.util.UUID;

/**
 * Reads a characteristic; GattManager hands the bytes to the callback on onCharacteristicRead.
 */
public class GattCharacteristicReadOperation extends GattOperation {

    private final UUID mServiceUuid;
    private final UUID mCharacteristicUuid;
    private final GattCharacteristicReadCallback mCallback;

    public GattCharacteristicReadOperation(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid,
                                           GattCharacteristicReadCallback callback) {
        super(device);
        mServiceUuid = serviceUuid;
        mCharacteristicUuid = characteristicUuid;
        mCallback = callback;
    }

    @Override
    public void execute(BluetoothGatt connection) {
        // When the device lacks the service, getService returns null and this line throws;
        // GattManager logs it and moves on without ever calling the callback.
        connection.readCharacteristic(connection.getService(mServiceUuid).getCharacteristic(mCharacteristicUuid));
    }

    @Override
    public boolean hasAvailableCompletionCallback() {
        return true;
    }

    public void onRead(byte[] value) {
        mCallback.call(value);
    }
}
