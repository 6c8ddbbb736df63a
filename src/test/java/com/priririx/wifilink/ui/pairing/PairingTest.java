/*
 * Robolectric tests of the pairing dialog opened from WelcomeActivity. Setup grants the Bluetooth
 * permissions, enables the default adapter, starts the activity and clicks the pair button, then
 * keeps the dialog's root view for lookups. A scan is driven by taking the callback the dialog
 * registered with the shadow LE scanner and feeding it results. The main looper is then advanced
 * so the list and the countdown update. The tests check which results are listed and how the scan
 * button counts down. They also check that Connect validates the address, starts
 * SensorGraphActivity, saves the address and stores the ticked sensors.
 */
package com.priririx.wifilink.ui.pairing;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.priririx.wifilink.PririRixApplication;
import com.priririx.wifilink.R;
import com.priririx.wifilink.data.model.Peripheral;
import com.priririx.wifilink.ui.graph.SensorGraphActivity;
import com.priririx.wifilink.ui.welcome.WelcomeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {

    /**
     * Addresses of the two sensors the tests expect to be listed and stored; the two other scanned
     * devices use different addresses.
     */
    static final String ADDRESS_A = "00:11:22:33:44:01";
    static final String ADDRESS_B = "00:11:22:33:44:02";

    private WelcomeActivity welcome;
    private View dialogView;

    @Before
    public void openDialog() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter.getDefaultAdapter().enable();
        welcome = Robolectric.setupActivity(WelcomeActivity.class);
        dialogView = showDialog();
    }

    private View showDialog() {
        welcome.findViewById(R.id.button_pair).performClick();
        // Runs pending main-looper tasks so the dialog's fragment transaction has committed before
        // the lookup by tag.
        idle(0);
        DialogFragment dialog = (DialogFragment) welcome.getSupportFragmentManager().findFragmentByTag("DialogFragment_PAIRING");
        // Searches start from the dialog window's decor view, so later findViewById calls look
        // inside the dialog and not the activity.
        return dialog.getDialog().getWindow().getDecorView();
    }

    private static void idle(long millis) {
        // Advances the paused main looper by the given time and runs tasks that fall due; 0 runs
        // only what is already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static ShadowBluetoothLeScanner scanner() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
    }

    /**
     * Builds a scan result for the device with a fixed record, an RSSI of -50 and a timestamp of 0
     * ns, with the name set on the shadow device.
     */
    private static ScanResult result(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return new ScanResult(device, ScanRecord.parseFromBytes(new byte[]{2, 1, 6}), -50, 0);
    }

    private List<String> listedNames() {
        RecyclerView list = dialogView.findViewById(R.id.item_mode);
        List<String> names = new ArrayList<>();
        // Reads only the rows the RecyclerView has attached as children, in display order.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.device_name)).getText().toString());
        }
        return names;
    }

    /** Scans and reports sensors A and B, each twice, beside other devices. */
    private void scanTwoSensors() {
        dialogView.findViewById(R.id.button_scan).performClick();
        // Takes the callback the scan button registered; next() throws if no scan was started.
        ScanCallback callback = scanner().getScanCallbacks().iterator().next();
        // Each sensor is reported twice, with a device named Other and a nameless one between
        // them. This lets one scan check both duplicate removal and which devices are left out.
        for (ScanResult result : new ScanResult[]{result(ADDRESS_A, "PririRix A"), result(ADDRESS_B, "PririRix B"),
                result("00:11:22:33:44:03", "Other"), result("00:11:22:33:44:04", null),
                result(ADDRESS_A, "PririRix A"), result(ADDRESS_B, "PririRix B")}) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        // One second of looper time lets the dialog show the results and start its countdown
        // without ending the scan.
        idle(1000);
    }

    @Test
    public void scanListsEachSensorOnceAndCountsDown() {
        scanTwoSensors();

        // Each row is the name, two spaces, then the address, and each sensor appears once in
        // first-seen order.
        assertEquals(List.of("PririRix A  " + ADDRESS_A, "PririRix B  " + ADDRESS_B), listedNames());
        Button scan = dialogView.findViewById(R.id.button_scan);
        assertFalse(scan.isEnabled());
        assertTrue(scan.getText().toString().matches("Scanning:\\d+s"));

        // After 1000 + 9500 = 10500 ms the scan is expected to be over: the button is enabled
        // again, its label is reset and no scan callback remains.
        idle(9500);
        assertTrue(scan.isEnabled());
        assertEquals("Start Scan", scan.getText().toString());
        assertTrue(scanner().getScanCallbacks().isEmpty());
    }

    @Test
    public void connectStartsGraphWithTickedSensorsAndValidAddress() {
        scanTwoSensors();
        RecyclerView list = dialogView.findViewById(R.id.item_mode);
        View connect = dialogView.findViewById(R.id.button_connect);
        EditText address = dialogView.findViewById(R.id.address);

        // With nothing ticked, Connect must not start an activity.
        connect.performClick();
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // Sensor A is ticked through its checkbox and sensor B by tapping its name; the box is
        // read back to show that the name tap ticked it too.
        list.getChildAt(0).findViewById(R.id.check_pairing).performClick();
        list.getChildAt(1).findViewById(R.id.device_name).performClick();
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.check_pairing)).isChecked());

        // "abc" has no host:port form, so a toast starting "Invalid Address" is expected and no
        // activity starts.
        address.setText("abc");
        connect.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid Address"));
        assertNull(shadowOf(welcome).getNextStartedActivity());

        address.setText("127.0.0.1:9000");
        connect.performClick();
        Intent started = shadowOf(welcome).getNextStartedActivity();
        assertEquals(SensorGraphActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("127.0.0.1", started.getStringExtra("ADDRESS"));
        assertEquals(9000, started.getIntExtra("PORT", 0));
        assertEquals("127.0.0.1:9000", PreferenceManager.getDefaultSharedPreferences(welcome).getString("UDP_Address", null));
        List<String> stored = new ArrayList<>();
        for (Peripheral peripheral : PririRixApplication.get(welcome).getPeripheral()) {
            stored.add(peripheral.getAddress());
        }
        // Sorted because the test does not assert the stored order.
        stored.sort(null);
        assertEquals(List.of(ADDRESS_A, ADDRESS_B), stored);

        // Reopening the dialog is expected to prefill the address the previous connect saved.
        welcome.closeDialog();
        idle(0);
        assertEquals("127.0.0.1:9000", ((EditText) showDialog().findViewById(R.id.address)).getText().toString());
    }
}
