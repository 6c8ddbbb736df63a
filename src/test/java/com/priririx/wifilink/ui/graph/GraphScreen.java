/*
 * Robolectric fixture for the graph screen. start grants the Bluetooth permissions, enables the
 * adapter, makes AsyncTasks run inline and stores one Peripheral per address in the application.
 * It then opens SensorGraphActivity with ADDRESS and PORT extras and completes each peripheral's
 * connection in turn. The other helpers reuse the same per-address shadows: notify and notifyBytes
 * push values through the data characteristic, letGo imitates releasing a seek bar, and
 * settingsPage, row, rowText and barRow find views for assertions. Every started screen is kept in
 * a static list until closeAll tears it down.
 */
package com.priririx.wifilink.ui.graph;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.priririx.wifilink.PririRixApplication;
import com.priririx.wifilink.R;
import com.priririx.wifilink.data.model.Peripheral;
import com.priririx.wifilink.data.remote.GattServices;
import com.priririx.wifilink.ui.graph.adapter.BarGraphListAdapter;
import com.priririx.wifilink.ui.graph.fragment.SensorListFragment;
import com.priririx.wifilink.util.UUIDUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * The graph screen as the pairing dialog starts it, with each sensor played by Robolectric's
 * Bluetooth shadows: a service 1701 holding the data characteristic 1702 (with its 2902
 * descriptor) and the characteristics the app writes.
 */
public class GraphScreen {

    public static final String ADDRESS_A = "00:11:22:33:44:01";
    public static final String ADDRESS_B = "00:11:22:33:44:02";
    /**
     * Short codes of the writable characteristics each fake sensor gets; an app write to any other
     * code finds no characteristic, and GattManager skips it.
     */
    private static final String[] WRITABLE = {"1705", "1706", "1920", "1922", "1925", "1926"};

    public final ActivityController<SensorGraphActivity> controller;
    public final SensorGraphActivity activity;

    /**
     * Static, so it spans tests until closeAll clears it.
     */
    private static final List<GraphScreen> open = new ArrayList<>();

    private GraphScreen(ActivityController<SensorGraphActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Stores the peripherals as the pairing dialog does, opens the screen and connects each one. */
    public static GraphScreen start(String address, int port, String... peripherals) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter.getDefaultAdapter().enable();
        // AsyncTask work then runs on the calling thread at once instead of in the background.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        List<Peripheral> list = new ArrayList<>();
        for (String peripheral : peripherals) {
            // Each peripheral's address also ends its display name.
            list.add(new Peripheral(peripheral, "PririRix  " + peripheral));
        }
        // Stored before the activity is built, so its setup already finds the list.
        PririRixApplication.get(RuntimeEnvironment.getApplication()).setPeripheral(list);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SensorGraphActivity.class)
                .putExtra("ADDRESS", address).putExtra("PORT", port);
        GraphScreen screen = new GraphScreen(Robolectric.buildActivity(SensorGraphActivity.class, intent).setup().visible());
        open.add(screen);
        for (String peripheral : peripherals) {
            // Lets pending main-thread work run before each connect, so the connection the screen
            // opened for this address is the latest one that gatt() finds.
            idle(0);
            screen.connect(peripheral);
        }
        idle(0);
        return screen;
    }

    /**
     * Closes the screens a test left open: their broadcast receivers would otherwise outlive the
     * test, since the local broadcast manager is shared by all tests of a class.
     */
    public static void closeAll() {
        for (GraphScreen screen : open) {
            if (!screen.activity.isDestroyed()) {
                screen.controller.pause().stop().destroy();
            }
        }
        open.clear();
    }

    public static void idle(long millis) {
        // Runs main-looper tasks due within millis of virtual time; idle(0) runs only those
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Moves the seek bar and lets go of it, as a finger would. */
    public static void letGo(SeekBar seekBar, int progress) {
        seekBar.setProgress(progress);
        // setProgress alone reports fromUser false and never ends a touch, so the stop-tracking
        // callback is called directly.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(0);
    }

    public static BluetoothDevice device(String address) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    public static BluetoothGatt gatt(String address) {
        List<BluetoothGatt> gatts = shadowOf(device(address)).getBluetoothGatts();
        // Takes the newest connection, since a reconnect adds another; an address with none
        // throws.
        return gatts.get(gatts.size() - 1);
    }

    public static ShadowBluetoothGatt shadowGatt(String address) {
        return shadowOf(gatt(address));
    }

    /**
     * Builds the sensor's service, lets the shadow accept notifications on 1702, then reports the
     * connection, which starts the app's connect, discovery and queued operations.
     */
    private void connect(String address) {
        BluetoothGattService service = new BluetoothGattService(GattServices.CHANNEL_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(GattServices.DATA_CHANNEL_SERVICE_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        data.addDescriptor(new BluetoothGattDescriptor(GattServices.PERIPHERAL_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        for (String code : WRITABLE) {
            service.addCharacteristic(new BluetoothGattCharacteristic(UUIDUtils.uuidFromShortCode16(code),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        ShadowBluetoothGatt shadow = shadowGatt(address);
        shadow.addDiscoverableService(service);
        // Marks the data characteristic as one the shadow lets the app enable notifications on.
        shadow.allowCharacteristicNotification(data);
        shadow.notifyConnection(address);
    }

    /** The characteristic 1701/code of the sensor's connection. */
    public static BluetoothGattCharacteristic characteristic(String address, String code) {
        return gatt(address).getService(GattServices.CHANNEL_SERVICE_UUID)
                .getCharacteristic(UUIDUtils.uuidFromShortCode16(code));
    }

    /** The sensor notifies the values, each as two bytes, big-endian. */
    public static void notify(String address, int... values) {
        byte[] bytes = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            // E.g. 300 is 0x012C, giving 0x01 then 0x2C; only the low 16 bits of each value are
            // kept.
            bytes[2 * i] = (byte) (values[i] >> 8);
            bytes[2 * i + 1] = (byte) values[i];
        }
        notifyBytes(address, bytes);
    }

    public static void notifyBytes(String address, byte... bytes) {
        BluetoothGattCharacteristic data = characteristic(address, "1702");
        data.setValue(bytes);
        // Calls the app's registered callback directly, as the system would on a sensor
        // notification, so GattManager hands the characteristic to its change listener.
        shadowGatt(address).getGattCallback().onCharacteristicChanged(gatt(address), data);
        idle(0);
    }

    /** A 16-channel sample: sensor i reads base + i, then the two counter values. */
    public static int[] sample16(int base) {
        int[] values = new int[18];
        for (int i = 0; i < 16; i++) {
            // E.g. sample16(100) gives 100 to 115, then 1 and 2: 18 values, or 36 bytes through
            // notify.
            values[i] = base + i;
        }
        values[16] = 1;
        values[17] = 2;
        return values;
    }

    /** The settings page of the peripheral with the given address. */
    public View settingsPage(String address) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Pages are matched by their peripheral's address, so two sensors' pages stay apart.
            if (fragment instanceof SensorListFragment
                    && ((SensorListFragment) fragment).getPeripheral().getAddress().equals(address)) {
                return fragment.getView();
            }
        }
        // Fails the test with the address instead of returning null.
        throw new AssertionError("no settings page for " + address);
    }

    public RecyclerView.ViewHolder row(int index) {
        RecyclerView list = activity.findViewById(R.id.listGraphView);
        // Null when the row has no view holder, e.g. when it is not laid out, so rowText and
        // barRow then throw.
        return list.findViewHolderForAdapterPosition(index);
    }

    public String rowText(int index) {
        return ((TextView) row(index).itemView.findViewById(R.id.textBarConnection)).getText().toString();
    }

    public BarGraphListAdapter.ViewHolder barRow(int index) {
        return (BarGraphListAdapter.ViewHolder) row(index);
    }
}
