/*
 * Robolectric tests of the settings page for each peripheral. The page has one card per sensor
 * channel showing its latest value, and tapping a card toggles both its colour and its bar's
 * visibility in the graph. The filtering and frequency seek bars write their progress to GATT
 * characteristics. A 16-channel sample and a 10-channel sample lead to different card counts and
 * different characteristic short ids, so both layouts are checked.
 */
package com.priririx.wifilink.ui.graph;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.priririx.wifilink.R;
import com.priririx.wifilink.ui.home.fragment.SensorRecyclerViewAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.priririx.wifilink.ui.graph.GraphScreen.ADDRESS_A;
import static com.priririx.wifilink.ui.graph.GraphScreen.ADDRESS_B;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {

    @After
    public void close() {
        GraphScreen.closeAll();
    }

    @Test
    public void cardsShowValuesAndToggleTheirSensorAndSeekBarsWrite() {
        GraphScreen screen = GraphScreen.start("127.0.0.1", 9000, ADDRESS_A, ADDRESS_B);
        // Characteristic 1922 stays unset until after the second notification, so the first sample
        // alone does not cause that write.
        assertNull(GraphScreen.characteristic(ADDRESS_A, "1922").getValue());
        GraphScreen.notify(ADDRESS_A, GraphScreen.sample16(100));
        GraphScreen.notify(ADDRESS_A, GraphScreen.sample16(100));
        assertArrayEquals(new byte[]{120}, GraphScreen.characteristic(ADDRESS_A, "1922").getValue());

        View page = screen.settingsPage(ADDRESS_A);
        RecyclerView cards = page.findViewById(R.id.recyclerView);
        assertEquals(16, cards.getAdapter().getItemCount());
        // Card 2 shows sample16(100) on the third channel as 10.0 plus 0.2.
        assertEquals("10.2", ((SensorRecyclerViewAdapter) cards.getAdapter()).getData().get(2).getCapacitanceValue());
        // Runs the pending layout so the RecyclerView binds its view holders before one is looked
        // up.
        GraphScreen.idle(0);
        SensorRecyclerViewAdapter.ViewHolder card = (SensorRecyclerViewAdapter.ViewHolder) cards.findViewHolderForAdapterPosition(2);
        assertEquals("10.2", card.textCapacitance.getText().toString());

        card.cardView.performClick();
        GraphScreen.idle(0);
        // The first tap disables channel 2: the card turns red and only data set 2 is hidden,
        // while data set 3 stays visible.
        assertEquals(ContextCompat.getColor(screen.activity, R.color.colorRed), ((ColorDrawable) card.cardView.getBackground()).getColor());
        assertFalse(screen.barRow(0).getBarChart().getData().getDataSetByIndex(2).isVisible());
        assertTrue(screen.barRow(0).getBarChart().getData().getDataSetByIndex(3).isVisible());

        card.cardView.performClick();
        GraphScreen.idle(0);
        // The second tap restores green and visibility, so the card acts as a toggle.
        assertEquals(ContextCompat.getColor(screen.activity, R.color.green), ((ColorDrawable) card.cardView.getBackground()).getColor());
        assertTrue(screen.barRow(0).getBarChart().getData().getDataSetByIndex(2).isVisible());

        // letGo sets a seek bar and releases it. The 16-channel layout writes filtering to 1920
        // and frequency to 1922 as a single byte holding the progress.
        GraphScreen.letGo(page.findViewById(R.id.filtering), 50);
        assertArrayEquals(new byte[]{50}, GraphScreen.characteristic(ADDRESS_A, "1920").getValue());
        GraphScreen.letGo(page.findViewById(R.id.frequency), 80);
        assertArrayEquals(new byte[]{80}, GraphScreen.characteristic(ADDRESS_A, "1922").getValue());
    }

    @Test
    public void tenChannelSensorGetsTenCardsAndItsOwnCharacteristics() {
        GraphScreen screen = GraphScreen.start("127.0.0.1", 9000, ADDRESS_A);
        // Ten values, 300 to 309, stand for a 10-channel sensor's sample.
        int[] sample = new int[10];
        for (int i = 0; i < 10; i++) {
            sample[i] = 300 + i;
        }
        GraphScreen.notify(ADDRESS_A, sample);

        RecyclerView cards = screen.settingsPage(ADDRESS_A).findViewById(R.id.recyclerView);
        assertEquals(10, cards.getAdapter().getItemCount());
        assertArrayEquals(new byte[]{(byte) 200}, GraphScreen.characteristic(ADDRESS_A, "1705").getValue());
        // The 10-channel layout writes 1705 instead of 1922 and sends filtering to 1706 instead of
        // 1920, leaving the 16-channel characteristics unset.
        assertNull(GraphScreen.characteristic(ADDRESS_A, "1922").getValue());

        GraphScreen.letGo(screen.settingsPage(ADDRESS_A).findViewById(R.id.filtering), 30);
        assertArrayEquals(new byte[]{30}, GraphScreen.characteristic(ADDRESS_A, "1706").getValue());
        assertNull(GraphScreen.characteristic(ADDRESS_A, "1920").getValue());
    }
}
