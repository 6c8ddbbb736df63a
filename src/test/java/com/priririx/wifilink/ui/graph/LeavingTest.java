/*
 * Robolectric tests of leaving the graph screen. The toolbar's up button first returns the pager
 * to its first page and only on a second press finishes the activity. Destroying the activity
 * closes each peripheral's GATT connection, stops the UDP receiver threads and stops reacting to
 * connection broadcasts. GraphScreen.start returns the screen for the given UDP host, port and
 * peripheral addresses, and its controller drives the activity lifecycle.
 */
package com.priririx.wifilink.ui.graph;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.github.florent37.materialviewpager.MaterialViewPager;
import com.priririx.wifilink.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.priririx.wifilink.ui.graph.GraphScreen.ADDRESS_A;
import static com.priririx.wifilink.ui.graph.GraphScreen.ADDRESS_B;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LeavingTest {

    @Test
    public void upGoesToDataPageThenFinishesAndEachConnectionIsClosed() {
        GraphScreen screen = GraphScreen.start("127.0.0.1", 9000, ADDRESS_A, ADDRESS_B);
        MaterialViewPager pager = screen.activity.findViewById(R.id.materialViewPager);
        Toolbar toolbar = pager.getToolbar();
        ArrayList<View> up = new ArrayList<>();
        // The toolbar's navigation icon has no id, so it is found by its content description, and
        // up.get(0) is that icon.
        toolbar.findViewsWithText(up, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ViewPager viewPager = pager.getViewPager();

        viewPager.setCurrentItem(2);
        // From page 2, the first up press is expected to move the pager back to page 0 and leave
        // the activity running.
        up.get(0).performClick();
        assertEquals(0, viewPager.getCurrentItem());
        assertFalse(screen.activity.isFinishing());

        up.get(0).performClick();
        assertTrue(screen.activity.isFinishing());
        // Finishing alone must not close the connections; the assertions after destroy show the
        // close happens during lifecycle teardown.
        assertFalse(GraphScreen.shadowGatt(ADDRESS_A).isClosed());
        screen.controller.pause().stop().destroy();
        assertTrue(GraphScreen.shadowGatt(ADDRESS_A).isClosed());
        assertTrue(GraphScreen.shadowGatt(ADDRESS_B).isClosed());
    }

    /**
     * Detects live receiver threads by scanning every thread's stack for a frame whose class name
     * ends with the receiver class, so no reference to the thread objects is needed.
     */
    private static boolean udpThreadsRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().endsWith("SensorListFragment$MyDatagramReceiver")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void leftScreenStopsItsUdpThreadsAndHearsNoMoreConnectionEvents() throws Exception {
        GraphScreen screen = GraphScreen.start("127.0.0.1", 9000, ADDRESS_A);
        // One sample reaches the row, and the receiver threads must already be running before the
        // screen is destroyed.
        GraphScreen.notify(ADDRESS_A, GraphScreen.sample16(100));
        TextView connection = screen.row(0).itemView.findViewById(R.id.textBarConnection);
        assertTrue(udpThreadsRunning());

        screen.controller.pause().stop().destroy();
        // Sent after destroy, this disconnect broadcast must reach no receiver, so the row text
        // captured earlier keeps its streaming message.
        LocalBroadcastManager.getInstance(screen.activity).sendBroadcast(new Intent("bluetooth-connection-disconnect")
                .putExtra("address", ADDRESS_A).putExtra("connected", false));
        GraphScreen.idle(0);
        assertEquals("Streaming to 127.0.0.1:9000", connection.getText().toString());
        // Thread shutdown is asynchronous, so this polls up to 100 times at 20 ms, about two
        // seconds, before the final assertion.
        for (int i = 0; i < 100 && udpThreadsRunning(); i++) {
            Thread.sleep(20);
        }
        assertFalse(udpThreadsRunning());
    }
}
