/*
 * Tracks peripherals and subscribes to their data channel one at a time through a queue of
 * asynchronous tasks. checkAndConnectToPeripheral records each new peripheral and queues a task,
 * but starts nothing. execute starts the first task, and every task that succeeds starts the next
 * one, so subscriptions run in sequence. The listener registered in the constructor matches each
 * incoming notification's address against the tracked peripherals. For a match, it sends a local
 * data broadcast and then a connected broadcast.
 */
package com.priririx.wifilink.bluetooth.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.priririx.wifilink.bluetooth.gatt.operations.GattSetNotificationOperation;
import com.priririx.wifilink.data.model.Peripheral;
import com.priririx.wifilink.data.remote.GattServices;
import com.priririx.wifilink.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.concurrent.task.ResultListener;
import org.droidparts.concurrent.task.SimpleAsyncTask;
import org.droidparts.util.L;

/**
 * This class acts as a wrapper around the GattManager component which encapsulates the
 * Android Ble code.
 * <p>
 * The purpose for this class would be
 * -) Store information about the Target Ble Devices
 * -) Queue notification subscriptions on the data channel via the GattManager
 * -) Broadcast data channel changes locally
 */
public class BleConnectionManager {

    /**
     * Used for local broadcasts and handed to each queued task for system-service lookup.
     */
    private final Context mCtx;
    /**
     * Static so the static nested task can take the next entry after it finishes; each constructor
     * replaces it with an empty list, which drops tasks queued by an earlier instance.
     */
    private static List<StaticAsyncTask> queueTask;
    private GattManager mGattManager;
    /**
     * Guarded by this manager's monitor, both in the listener loop and in the synchronized
     * checkAndConnectToPeripheral.
     */
    private List<Peripheral> mConnectedPeripheral = new ArrayList<>();

    public BleConnectionManager(
            Context ctx,
            GattManager gattManager) {

        queueTask = new ArrayList<StaticAsyncTask>();

        mGattManager = gattManager;
        mCtx = ctx;
        L.e("Binding characteristic change listener for Sensor");
        // The listener is registered before any peripheral is queued, so the first notification
        // after a subscription already has a handler.
        mGattManager.setCharacteristicChangeListener(new CharacteristicChangeListener() {
            @Override
            public void onCharacteristicChanged(String address, BluetoothGattCharacteristic characteristic) {
                Peripheral connectedPeripheral = null;
                // Locks the same monitor as checkAndConnectToPeripheral so the loop does not
                // overlap an add to the list.
                synchronized (BleConnectionManager.this) {
                    for (Peripheral peripheral : mConnectedPeripheral) {
                        if (peripheral.getAddress().equals(address)) {
                            connectedPeripheral = peripheral;
                            break;
                        }
                    }
                }
                // Notifications from addresses that were never checked in are ignored.
                if (connectedPeripheral != null) {

                    final byte[] valueByte = characteristic.getValue();

                    int[] resArray;
                    // Short values are copied byte by byte; Java bytes are signed, so bytes 0x05
                    // and 0xFF become 5 and -1 in the int array.
                    if (valueByte.length <= 2) {

                        resArray = new int[2];
                        resArray[0] = valueByte[0];
                        resArray[1] = valueByte[1];

                        Intent intent = new Intent("custom-event-name");
                        intent.putExtra("peripheral", connectedPeripheral);
                        intent.putExtra("intArray", resArray);
                        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
                    } else {

                        // Longer values are converted by the shared utility starting at offset 0,
                        // then broadcast under the same action and extras as the short case.
                        resArray = AppUtil.convertBytetoArray(valueByte, 0);

                        Intent intent = new Intent("custom-event-name");
                        intent.putExtra("peripheral", connectedPeripheral);
                        intent.putExtra("intArray", resArray);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
                    }
                    // Every data notification also announces the device as connected under its
                    // address, so receivers can treat incoming data as a sign of a live link.
                    Intent intentConnected = new Intent("bluetooth-connection-disconnect");
                    intentConnected.putExtra("address", address);
                    intentConnected.putExtra("connected", true);
                    LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intentConnected);
                }
            }
        });
    }

    /**
     * Membership uses Peripheral's equality, so a repeated call with an equal peripheral queues
     * nothing.
     */
    public synchronized void checkAndConnectToPeripheral(final Peripheral peripheral) {
        L.d("Check and Connect To Peripheral ");
        if (!mConnectedPeripheral.contains(peripheral)) {
            L.i("Found peripheral. Initiating gatt subscribe to "
                    + peripheral);
            mConnectedPeripheral.add(peripheral);
            queueTask.add(new StaticAsyncTask(mCtx, mGattManager, peripheral.getAddress(), null));
        }
    }

    /**
     * Only kicks off the chain; later tasks are started from onPostExecuteSuccess, and calling
     * this on an empty queue does nothing.
     */
    public void execute() {
        if (queueTask.size() > 0) {
            queueTask.get(0).execute();
            queueTask.remove(0);
        }
    }

    protected static class StaticAsyncTask extends SimpleAsyncTask<Void> {
        private String bluetoothAddress;
        private Context context;
        private GattManager mGattManager;

        public StaticAsyncTask(Context ctx, GattManager gattManager, String bluetoothAddress, ResultListener<Void> resultListener) {
            super(ctx, resultListener);
            this.mGattManager = gattManager;
            this.bluetoothAddress = bluetoothAddress;
            this.context = ctx;
            L.d("Start Static Async Task Connect ");
            L.d("gattManager -> " + gattManager);
            L.d("Bluetooth Address -> " + bluetoothAddress);
            L.d("Context -> " + ctx);
        }

        /**
         * Resolves the device from the stored address and queues a notification-enable operation
         * for the data channel characteristic on the GattManager.
         */
        protected Void onExecute() throws Exception {
            L.d("Executing Static Async Task");
            BluetoothAdapter bluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

            BluetoothDevice connectedDevice = bluetoothAdapter.getRemoteDevice(bluetoothAddress);

            mGattManager.queue(new GattSetNotificationOperation(connectedDevice, GattServices.CHANNEL_SERVICE_UUID, GattServices.DATA_CHANNEL_SERVICE_UUID, GattServices.PERIPHERAL_CHARACTERISTIC_CONFIG));
            // Waits 200 ms before finishing, so the next chained task does not start right behind
            // this operation.
            Thread.sleep(200);
            return null;
        }

        /**
         * Continues the chain; no other callback takes the next task, so after a failure the
         * remaining tasks wait for another execute call.
         */
        @Override
        protected void onPostExecuteSuccess(Void result) {
            L.d(" Lets try to execute pending async tasks ");
            if (queueTask.size() > 0) {
                queueTask.get(0).execute();
                queueTask.remove(0);
            }
        }
    }

    /**
     * BluetoothAdapter.enable returns before the radio is on, so the device lookup that follows
     * can run while the adapter is still turning on.
     */
    public static BluetoothDevice getDevice(String bluetoothAddress){
        BluetoothDevice deviceData = null;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }

        deviceData = bluetoothAdapter.getRemoteDevice(bluetoothAddress);
        L.d("Getting Paired Devices -> " + deviceData);

        return deviceData;

    }
}
