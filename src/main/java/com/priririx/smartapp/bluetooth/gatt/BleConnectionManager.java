/*
 * Tracks the peripherals it has subscribed to and turns their GATT characteristic notifications
 * into local broadcasts. The constructor registers a listener on the shared GattManager.
 * checkAndConnectToPeripheral records a peripheral once and starts a background task that queues a
 * notification-enable operation for it. When a change arrives, the listener finds the sender's
 * address in the recorded list, converts the value bytes to an int array, and broadcasts the data
 * plus a connected flag for that address. The list is read by the callback and written by callers,
 * so both go through this instance's lock.
 */
package com.priririx.smartapp.bluetooth.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.priririx.smartapp.bluetooth.gatt.operations.GattSetNotificationOperation;
import com.priririx.smartapp.data.model.Peripheral;
import com.priririx.smartapp.data.remote.GattServices;
import com.priririx.smartapp.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.concurrent.task.ResultListener;
import org.droidparts.concurrent.task.SimpleAsyncTask;
import org.droidparts.util.L;

/**
 * Subscribes peripherals to data notifications and broadcasts the received
 * values locally.
 */
public class BleConnectionManager {

    /**
     * Peripherals already subscribed. Entries are only added in this class, never removed, and
     * every access holds this object's monitor.
     */
    private List<Peripheral> mConnectedPeripheral = new ArrayList<>();

    private GattManager mGattManager;
    private final Context mCtx;

    public BleConnectionManager(Context ctx, GattManager gattManager) {
        mGattManager = gattManager;
        mCtx = ctx;

        L.e("Binding characteristic change listener for Sensor");
        mGattManager.setCharacteristicChangeListener(
                (deviceAddress, characteristic) -> {
                    Peripheral connectedPeripheral = null;

                    // Locks the outer instance, the same monitor that checkAndConnectToPeripheral
                    // holds, so this scan cannot overlap an add to the list.
                    synchronized (BleConnectionManager.this) {
                        for (Peripheral peripheral : mConnectedPeripheral) {
                            if (peripheral.getAddress().equals(deviceAddress)) {
                                connectedPeripheral = peripheral;
                                break;
                            }
                        }
                    }

                    // A notification from an address never passed to checkAndConnectToPeripheral
                    // is dropped without any broadcast.
                    if(connectedPeripheral != null){
                        byte[] valueByte = characteristic.getValue();
                        // Converts the raw value, starting at offset 0, into the array sent under
                        // the intArray extra.
                        int[] capacitance = AppUtil.convertBytetoArray(valueByte, 0);

                        Intent intent = new Intent("custom-event-name");
                        intent.putExtra("peripheral", connectedPeripheral);
                        intent.putExtra("intArray", capacitance);
                        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);

                        // Every data notification also reports its address as connected, so
                        // receivers of this action learn the link is live from incoming data.
                        Intent intentConnected = new Intent("bluetooth-connection-disconnect");
                        intentConnected.putExtra("address", deviceAddress);
                        intentConnected.putExtra("connected", true);
                        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intentConnected);
                    }
                }
        );
    }

    public synchronized void checkAndConnectToPeripheral(Peripheral peripheral) {



        // contains relies on Peripheral equality. A repeat call with an equal peripheral does
        // nothing, so the subscribe is queued only once per peripheral.
        if (!mConnectedPeripheral.contains(peripheral)) {
            L.i("Found peripheral. Initiating gatt subscribe to " + peripheral);
            mConnectedPeripheral.add(peripheral);
            // Subscribing runs off the calling thread. The result listener is null, so no caller
            // is told when the task finishes.
            new StaticAsyncTask(mCtx, mGattManager, peripheral.getAddress(), null).execute();
        }
    }

    /**
     * Returns a device handle for the address. If the default adapter is off, it asks for it to be
     * switched on first but does not wait for it to come up.
     */
    public static BluetoothDevice getDevice(String deviceAddress) {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!btAdapter.isEnabled()) {
            btAdapter.enable();
        }
        BluetoothDevice pairedDevices = btAdapter.getRemoteDevice(deviceAddress);
        return pairedDevices;
    }


    /**
     * Declared static so the task holds no reference to the outer manager.
     */
    protected static class StaticAsyncTask extends SimpleAsyncTask<Void> {

        private GattManager mGattManager;
        private String bluetoothAddress;
        private Context context;

        public StaticAsyncTask(Context ctx, GattManager gattManager, String bluetoothAddress,
                               ResultListener<Void> resultListener) {
            super(ctx, resultListener);
            mGattManager = gattManager;
            this.bluetoothAddress = bluetoothAddress;
            context = ctx;
        }

        @Override
        protected Void onExecute() throws Exception {

            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(context.BLUETOOTH_SERVICE);
            BluetoothAdapter mAdapter = bluetoothManager.getAdapter();
            // Resolves the device through the system BluetoothManager's adapter rather than the
            // default adapter that getDevice uses.
            BluetoothDevice device = mAdapter.getRemoteDevice(bluetoothAddress);

            mGattManager.queue(new GattSetNotificationOperation(
                    device,
                    GattServices.CHANNEL_SERVICE_UUID,
                    GattServices.DATA_CHANNEL_SERVICE_UUID,
                    GattServices.PERIPHERAL_CHARACTERISTIC_CONFIG));

            // Keeps the task running for 200 ms after the operation is queued before it completes.
            Thread.sleep(200);

            return null;
        }
    }
}
