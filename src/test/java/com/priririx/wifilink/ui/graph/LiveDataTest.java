/*
 * Robolectric test of the graph screen with two peripherals: each one's notification descriptor
 * gets enabled, its samples fill its own bar row, and only that row switches to a disconnected
 * message.
 */
package com.priririx.wifilink.ui.graph;

import android.bluetooth.BluetoothGattDescriptor;

import com.github.mikephil.charting.data.BarData;
import com.priririx.wifilink.data.remote.GattServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.priririx.wifilink.ui.graph.GraphScreen.ADDRESS_A;
import static com.priririx.wifilink.ui.graph.GraphScreen.ADDRESS_B;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LiveDataTest {

    @Test
    public void notificationsFillEachPeripheralsRowUntilItDisconnects() {
        GraphScreen screen = GraphScreen.start("127.0.0.1", 9000, ADDRESS_A, ADDRESS_B);
        for (String address : new String[]{ADDRESS_A, ADDRESS_B}) {
            BluetoothGattDescriptor config = GraphScreen.characteristic(address, "1702")
                    .getDescriptor(GattServices.PERIPHERAL_CHARACTERISTIC_CONFIG);
            assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue());
        }

        GraphScreen.notify(ADDRESS_A, GraphScreen.sample16(100));
        // After two notifications the chart shows the latest sample: 1230 appears as 123.0 in data
        // set 0 and 124.5 in data set 15, which is n / 10 plus 0.1 per channel.
        GraphScreen.notify(ADDRESS_A, GraphScreen.sample16(1230));
        BarData a = screen.barRow(0).getBarChart().getData();
        assertEquals(16, a.getDataSetCount());
        assertEquals(123.0f, a.getDataSetByIndex(0).getEntryForIndex(0).getY(), 0.001f);
        assertEquals(124.5f, a.getDataSetByIndex(15).getEntryForIndex(0).getY(), 0.001f);
        // Row 0 streams to the configured port 9000 and row 1 to 9001, one port per row index.
        assertEquals("Streaming to 127.0.0.1:9000", screen.rowText(0));

        GraphScreen.notify(ADDRESS_B, GraphScreen.sample16(500));
        GraphScreen.notify(ADDRESS_B, GraphScreen.sample16(500));
        assertEquals(50.0f, screen.barRow(1).getBarChart().getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0.001f);
        assertEquals("Streaming to 127.0.0.1:9001", screen.rowText(1));

        // Only peripheral A is disconnected, and idle(0) runs the posted UI work so that row 0
        // updates while row 1 keeps streaming.
        GraphScreen.shadowGatt(ADDRESS_A).notifyDisconnection(ADDRESS_A);
        GraphScreen.idle(0);
        assertEquals("Disconnected", screen.rowText(0));
        assertEquals("Streaming to 127.0.0.1:9001", screen.rowText(1));
    }
}
