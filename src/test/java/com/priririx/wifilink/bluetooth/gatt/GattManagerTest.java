/*
 * Checks GattManager's queueing with Robolectric's Bluetooth shadows. Three operations are queued
 * before the device connects, one of them for a characteristic the service lacks, and completing
 * the connection runs them in order.
 */
package com.priririx.wifilink.bluetooth.gatt;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.priririx.wifilink.bluetooth.gatt.operations.GattCharacteristicReadOperation;
import com.priririx.wifilink.bluetooth.gatt.operations.GattCharacteristicWriteOperation;
import com.priririx.wifilink.util.UUIDUtils;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GattManagerTest {

    private static final UUID SERVICE = UUIDUtils.uuidFromShortCode16("1701");

    @Test
    public void operationsWaitForTheConnectionAndSkipWhatTheSensorLacks() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:09");
        GattManager manager = new GattManager(RuntimeEnvironment.getApplication());
        // A one-element array lets the read callback lambda store its result.
        byte[][] read = new byte[1][];
        // 1999 is never added to the service below, so this write throws and is skipped.
        manager.queue(new GattCharacteristicWriteOperation(device, SERVICE, UUIDUtils.uuidFromShortCode16("1999"), new byte[]{1}));
        manager.queue(new GattCharacteristicReadOperation(device, SERVICE, UUIDUtils.uuidFromShortCode16("1705"), data -> read[0] = data));
        manager.queue(new GattCharacteristicWriteOperation(device, SERVICE, UUIDUtils.uuidFromShortCode16("1706"), new byte[]{7}));
        // Only the first queue call connects; the others wait because an operation is current, and
        // the entry in mGatts prevents a second connection.
        assertEquals(1, shadowOf(device).getBluetoothGatts().size());

        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic frequency = new BluetoothGattCharacteristic(UUIDUtils.uuidFromShortCode16("1705"),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        frequency.setValue(new byte[]{42});
        BluetoothGattCharacteristic filter = new BluetoothGattCharacteristic(UUIDUtils.uuidFromShortCode16("1706"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(frequency);
        service.addCharacteristic(filter);
        ShadowBluetoothGatt gatt = shadowOf(shadowOf(device).getBluetoothGatts().get(0));
        gatt.addDiscoverableService(service);
        // Nothing has run yet, because the read waits for the connection and for discovery.
        assertNull(read[0]);

        // Drives the whole chain within this call: the connect, discovery, the 1999 write failing,
        // the read returning 42 through onCharacteristicRead, then the 1706 write.
        gatt.notifyConnection(device.getAddress());
        assertArrayEquals(new byte[]{42}, read[0]);
        assertArrayEquals(new byte[]{7}, filter.getValue());
        // The latest bytes are 7, not 1, so the skipped write never reached the connection.
        assertArrayEquals(new byte[]{7}, gatt.getLatestWrittenBytes());
    }
}
