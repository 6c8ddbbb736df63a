/*
 * Turns on notifications for one characteristic of a connected device. execute looks up the
 * service by UUID, finds the characteristic (falling back to a second fixed UUID), enables
 * notification locally, then writes the enable value to the chosen descriptor. Before that it logs
 * the descriptors of every discovered service for diagnosis. Short sleeps separate the local
 * enable from the descriptor write and follow the write, and hasAvailableCompletionCallback
 * returns false.
 */
package com.priririx.wifilink.bluetooth.gatt.operations;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.priririx.wifilink.bluetooth.gatt.GattManager;
import com.priririx.wifilink.data.remote.GattServices;

import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import org.droidparts.util.L;

public class GattSetNotificationOperation extends GattOperation {


    @Inject
    GattManager mGattManager;

    /**
     * These UUIDs are fixed at construction; if the connection lacks the service, execute only
     * logs and returns.
     */
    private final UUID mServiceUuid;
    private final UUID mCharacteristicUuid;
    private final UUID mDescriptorUuid;

    public GattSetNotificationOperation(BluetoothDevice device, UUID serviceUuid,
                                        UUID characteristicUuid,
                                        UUID descriptorUuid) {
        super(device);
        mServiceUuid = serviceUuid;
        mCharacteristicUuid = characteristicUuid;
        mDescriptorUuid = descriptorUuid;
    }

    @Override
    public boolean hasAvailableCompletionCallback() {
        return false;
    }

    @Override
    public void execute(BluetoothGatt connection) {
        // getService returns null when the connection does not offer this service, which leads to
        // the else branch at the end.
        BluetoothGattService service = connection.getService(mServiceUuid);
        Log.d("", "mServiceUuid that I am Looking For -> " + mServiceUuid);
        Log.d("","Services -> " + connection.getServices());
        Log.d("","Service : "+ service);
        Log.d("", " Setting notification for address : " + getDevice().getAddress() + "  " + mServiceUuid);

        // A diagnostic pass that runs only when the target service exists: it walks every service
        // and characteristic and logs each descriptor, changing no state.
        if (service != null)
        {
            List<BluetoothGattService> serviceList = connection.getServices();
            if (serviceList != null)
            {
                for (BluetoothGattService serviceItem: serviceList)
                {
                    List<BluetoothGattCharacteristic> bluetoothGattCharacteristics = serviceItem.getCharacteristics();
                    L.d(" BluetoothGattService: " + serviceItem.getUuid());
                    for (BluetoothGattCharacteristic characteristicItem: bluetoothGattCharacteristics)
                    {
                        List<BluetoothGattDescriptor> descriptors = characteristicItem.getDescriptors();
                        for (BluetoothGattDescriptor gattDescriptor: descriptors)
                        {
                            L.d(" Descriptor: " + gattDescriptor.getUuid());
                            L.d(" Service : " + service);
                        }
                    }
                }
            }
        }

        if (service != null) {
            BluetoothGattCharacteristic characteristic =
                    service.getCharacteristic(mCharacteristicUuid);

            // As a fallback, the characteristic with GattServices.DATA_16CHANNEL_SERVICE_UUID in
            // the same service is tried; execute stops only if both lookups fail.
            if (characteristic == null)
            {

              characteristic =  service.getCharacteristic(GattServices.DATA_16CHANNEL_SERVICE_UUID);
            }
            if (characteristic == null)
            {
                L.d(" Characteristic is Null, Something is wrong : " + mCharacteristicUuid);
                return;
            }
            // This enables delivery on the local side only; the device also needs the descriptor
            // write below before it sends notifications.
            connection.setCharacteristicNotification(characteristic, true);

            // A 1 ms pause sits between the local enable and the descriptor write; on interrupt
            // the flag is restored and execution continues.
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
           final BluetoothGattDescriptor descriptor =
                    characteristic.getDescriptor(mDescriptorUuid);
            // If the characteristic has no such descriptor, the write is skipped silently and only
            // the local enable remains.
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                connection.writeDescriptor(descriptor);
            }

            // A 100 ms pause after the write holds the calling thread before execute returns.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
        else
        {
            L.d(" Service is Null, Something is wrong : "+ service);
        }

    }
}
