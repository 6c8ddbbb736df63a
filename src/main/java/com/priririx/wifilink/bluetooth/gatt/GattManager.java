/*
 * Serializes GATT work across devices. queue appends an operation and calls drive, which starts
 * the head only while nothing is current, and first connects when the address has no connection
 * yet. A connect starts service discovery, and onServicesDiscovered runs the waiting operation.
 * After that, the read and write callbacks, a RuntimeException from the operation, or an operation
 * without a completion callback each call next, which clears the current slot and drives again.
 * Queue, connection map and current operation change only under the manager's lock, while GATT
 * calls and listener calls run outside it.
 */
package com.priririx.wifilink.bluetooth.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.priririx.wifilink.bluetooth.gatt.operations.GattCharacteristicReadOperation;
import com.priririx.wifilink.bluetooth.gatt.operations.GattOperation;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.droidparts.util.L;

/**
 * Runs queued GATT operations one at a time, connecting to each operation's device and
 * discovering its services first when needed.
 */
public class GattManager {

    private final Context mContext;
    private final LinkedList<GattOperation> mQueue = new LinkedList<>();
    /**
     * Holds one connection per device address. The entry is added as soon as connectGatt is
     * called, so later operations for that address reuse it, and it is removed on disconnect.
     */
    private final Map<String, BluetoothGatt> mGatts = new HashMap<>();
    /**
     * Non-null from the moment drive takes an operation until next, a disconnect of its device, or
     * cancelCurrentOperationBundle clears it; while it is set, drive starts nothing.
     */
    private GattOperation mCurrentOperation;
    private CharacteristicChangeListener mCharacteristicChangeListener;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // getService finds nothing before discovery, so the waiting operation runs from
                // onServicesDiscovered rather than here.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                L.d("Disconnected from " + address);
                // Only an operation on the dropped device is abandoned; one on another device
                // keeps its slot, and drive then waits for it. If the next queued operation
                // targets the dropped address, drive reconnects because the entry is gone.
                synchronized (GattManager.this) {
                    mGatts.remove(address);
                    if (mCurrentOperation != null && mCurrentOperation.getDevice().getAddress().equals(address)) {
                        mCurrentOperation = null;
                    }
                }
                Intent intent = new Intent("bluetooth-connection-disconnect");
                intent.putExtra("address", address);
                intent.putExtra("connected", false);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                drive();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            GattOperation operation;
            synchronized (GattManager.this) {
                operation = mCurrentOperation;
            }
            // Discovery results are ignored when the current operation was cleared or belongs to
            // another device.
            if (operation != null && operation.getDevice().getAddress().equals(gatt.getDevice().getAddress())) {
                execute(gatt, operation);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            GattOperation operation;
            synchronized (GattManager.this) {
                operation = mCurrentOperation;
            }
            // Whatever the status, the read ends the current operation; only a read operation
            // receives the bytes.
            if (operation instanceof GattCharacteristicReadOperation) {
                ((GattCharacteristicReadOperation) operation).onRead(characteristic.getValue());
            }
            next();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            next();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (mCharacteristicChangeListener != null) {
                mCharacteristicChangeListener.onCharacteristicChanged(gatt.getDevice().getAddress(), characteristic);
            }
        }
    };

    public GattManager(Context context) {
        mContext = context;
    }

    public void setCharacteristicChangeListener(CharacteristicChangeListener listener) {
        mCharacteristicChangeListener = listener;
    }

    public void queue(GattOperation operation) {
        synchronized (this) {
            mQueue.add(operation);
        }
        drive();
    }

    /**
     * Stops waiting for the running operation's callback, so the next queued one can start.
     */
    public synchronized void cancelCurrentOperationBundle() {
        // It does not call drive, so the next operation starts on the next queue call or driving
        // GATT callback.
        mCurrentOperation = null;
    }

    public synchronized void emptyQueue() {
        // Only pending operations are dropped; a current one stays current until its callback.
        mQueue.clear();
    }

    private void drive() {
        GattOperation operation;
        BluetoothGatt gatt;
        synchronized (this) {
            if (mCurrentOperation != null || mQueue.isEmpty()) {
                return;
            }
            operation = mQueue.poll();
            mCurrentOperation = operation;
            String address = operation.getDevice().getAddress();
            gatt = mGatts.get(address);
            if (gatt == null) {
                L.d("Connecting to " + address);
                // Returns with the operation current, so every later queue call waits; autoConnect
                // false asks for a direct connection attempt.
                mGatts.put(address, operation.getDevice().connectGatt(mContext, false, mGattCallback));
                return;
            }
        }
        // Called outside the lock, so GATT callbacks on other threads are not blocked while the
        // operation calls into BluetoothGatt.
        execute(gatt, operation);
    }

    private void execute(BluetoothGatt gatt, GattOperation operation) {
        try {
            operation.execute(gatt);
        } catch (RuntimeException e) {
            // A service or characteristic the device does not have: skip the operation.
            L.e(e);
            next();
            return;
        }
        // Without a completion callback, nothing else would ever clear the current slot.
        if (!operation.hasAvailableCompletionCallback()) {
            next();
        }
    }

    private void next() {
        synchronized (this) {
            mCurrentOperation = null;
        }
        drive();
    }
}
