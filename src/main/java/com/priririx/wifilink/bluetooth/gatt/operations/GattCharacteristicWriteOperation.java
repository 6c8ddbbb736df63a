/*
 * Represents one queued write: the value is set on the characteristic found by the two UUIDs and
 * the write is started. GattManager waits for onCharacteristicWrite before it runs the next
 * operation.
 */
package com.priririx.wifilink.bluetooth.gatt.operations;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * Writes a value to a characteristic; ends on onCharacteristicWrite.
 */
public class GattCharacteristicWriteOperation extends GattOperation {

    private final UUID mServiceUuid;
    private final UUID mCharacteristicUuid;
    private final byte[] mValue;

    public GattCharacteristicWriteOperation(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        super(device);
        mServiceUuid = serviceUuid;
        mCharacteristicUuid = characteristicUuid;
        mValue = value;
    }

    @Override
    public void execute(BluetoothGatt connection) {
        // A missing service throws on this line and a missing characteristic throws on setValue,
        // so GattManager skips the write; GattManagerTest relies on this with characteristic 1999.
        BluetoothGattCharacteristic characteristic = connection.getService(mServiceUuid).getCharacteristic(mCharacteristicUuid);
        characteristic.setValue(mValue);
        connection.writeCharacteristic(characteristic);
    }

    @Override
    public boolean hasAvailableCompletionCallback() {
        return true;
    }
}
