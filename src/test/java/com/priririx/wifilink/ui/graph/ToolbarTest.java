/*
 * Robolectric tests of the graph screen's toolbar and chart controls: the UDP address dialog, the
 * switch between bar and line graphs, the scale seek bars and double-tap bar labelling, the
 * feedback email button and the one-time onboarding tutorials. Helpers search a view tree by type,
 * send a down-up touch pair, drive the UDP dialog and read the saved address from preferences.
 * Each test starts its own GraphScreen, and closeAll tears it down afterwards.
 */
package com.priririx.wifilink.ui.graph;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.github.florent37.materialviewpager.MaterialViewPager;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.utils.MPPointD;
import com.priririx.wifilink.R;
import com.priririx.wifilink.ui.graph.adapter.BarGraphListAdapter;
import com.priririx.wifilink.ui.graph.adapter.LinearGraphListAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.priririx.wifilink.ui.graph.GraphScreen.ADDRESS_A;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {

    @After
    public void close() {
        GraphScreen.closeAll();
    }

    /**
     * Depth-first search that returns the first view, root included, that is an instance of type,
     * or null when the tree has none. Dialogs and tutorial overlays are found this way because
     * they have no ids to look up.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tap(View view, float x, float y, long time) {
        // A down and an up 10 ms apart at the same point form a tap. Passing the time in lets two
        // taps be placed close enough to count as a double tap.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Enters the text in the UDP settings dialog and returns what the dialog showed first. */
    private static String udpSettings(GraphScreen screen, String text) {
        screen.activity.findViewById(R.id.wifi).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog builds its EditText without an id, so it is found by type among the window's
        // views.
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
        String shown = input.getText().toString();
        input.setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs the work posted by the positive button, so the pages are rebuilt before the
        // caller asserts.
        GraphScreen.idle(0);
        return shown;
    }

    private static String savedAddress(GraphScreen screen) {
        return PreferenceManager.getDefaultSharedPreferences(screen.activity).getString("UDP_Address", null);
    }

    @Test
    public void udpSettingsRebuildPagesWithTheNewAddress() {
        GraphScreen screen = GraphScreen.start("127.0.0.1", 9000, ADDRESS_A);
        // The dialog is filled in with the host:port given to start, and a valid new value is
        // saved as typed.
        assertEquals("127.0.0.1:9000", udpSettings(screen, "127.0.0.1:9100"));
        assertEquals("127.0.0.1:9100", savedAddress(screen));
        GraphScreen.notify(ADDRESS_A, GraphScreen.sample16(100));
        // Rows built after the change stream to the new port.
        assertEquals("Streaming to 127.0.0.1:9100", screen.rowText(0));

        udpSettings(screen, "host:80");
        assertEquals("Invalid Address", ShadowToast.getTextOfLatestToast());
        assertEquals("127.0.0.1:80", savedAddress(screen));

        // A bad port is rejected and replaced by 4000, and an address given without a port also
        // gets 4000.
        udpSettings(screen, "127.0.0.1:x");
        assertEquals("Invalid Port", ShadowToast.getTextOfLatestToast());
        assertEquals("127.0.0.1:4000", savedAddress(screen));

        udpSettings(screen, "127.0.0.2");
        assertEquals("127.0.0.2:4000", savedAddress(screen));
    }

    @Test
    public void graphItemSwitchesToLineChartsThatKeepTheLatestPoints() {
        GraphScreen screen = GraphScreen.start("127.0.0.1", 9000, ADDRESS_A);
        // The graph item swaps the bar rows for line rows, and pressing it again below brings the
        // bar rows back.
        screen.activity.findViewById(R.id.graph).performClick();
        GraphScreen.idle(0);
        LinearGraphListAdapter.ViewHolder row = (LinearGraphListAdapter.ViewHolder) screen.row(0);

        // This sends 611 samples, 0 to 610. The line keeps the latest 600, so the first kept point
        // is sample 11 at x 11 and the last shows (100 + 610) / 10 = 71.
        for (int sample = 0; sample <= 610; sample++) {
            GraphScreen.notify(ADDRESS_A, GraphScreen.sample16(100 + sample));
        }
        LineData data = row.getLineChart().getData();
        assertEquals(600, data.getDataSetByIndex(15).getEntryCount());
        assertEquals(11f, data.getDataSetByIndex(0).getEntryForIndex(0).getX(), 0f);
        assertEquals(71f, data.getDataSetByIndex(0).getEntryForIndex(599).getY(), 0f);

        screen.activity.findViewById(R.id.graph).performClick();
        GraphScreen.idle(0);
        assertTrue(screen.row(0) instanceof BarGraphListAdapter.ViewHolder);
    }

    @Test
    public void scaleBarsRescaleAndDoubleTapLabelsABar() {
        GraphScreen screen = GraphScreen.start("127.0.0.1", 9000, ADDRESS_A);
        GraphScreen.notify(ADDRESS_A, GraphScreen.sample16(100));
        GraphScreen.notify(ADDRESS_A, GraphScreen.sample16(100));
        View row = screen.row(0).itemView;
        BarChart chart = screen.barRow(0).getBarChart();
        YAxis axis = chart.getAxisLeft();

        SeekBar min = row.findViewById(R.id.scaleBarXMinimumSeek);
        SeekBar max = row.findViewById(R.id.scaleBarXMaximumSeek);
        // Setting the maximum after the minimum gives the axis a range of 100 to 300.
        GraphScreen.letGo(min, 100);
        GraphScreen.letGo(max, 300);
        assertEquals(100f, axis.getAxisMinimum(), 0f);
        assertEquals(300f, axis.getAxisMaximum(), 0f);
        // A minimum of 296, only 4 below the maximum of 300, is expected to be refused, leaving
        // the axis minimum at 100.
        GraphScreen.letGo(min, 296);
        assertEquals(100f, axis.getAxisMinimum(), 0f);

        // Converts the chart value x 3.25, y 150, which lies inside bar 3, to pixel coordinates
        // for the taps.
        MPPointD bar = chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(3.25f, 150f);
        long now = SystemClock.uptimeMillis();
        tap(chart, (float) bar.x, (float) bar.y, now);
        // Two taps 100 ms apart make a double tap on bar 3, which opens a dialog asking for its
        // label.
        tap(chart, (float) bar.x, (float) bar.y, now + 100);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("Knee");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The label renames bar 3 only, shown as the typed text plus the index, while bar 4 keeps
        // its default name with two spaces.
        assertEquals("Knee 3", chart.getXAxis().getValueFormatter().getFormattedValue(3f, chart.getXAxis()));
        assertEquals("Sensor  4", chart.getXAxis().getValueFormatter().getFormattedValue(4f, chart.getXAxis()));
    }

    @Test
    public void emailButtonOpensFeedbackChooser() {
        GraphScreen screen = GraphScreen.start("127.0.0.1", 9000, ADDRESS_A);
        // The email button starts a chooser wrapping an ACTION_SEND intent with a recipient
        // address.
        screen.activity.findViewById(R.id.fabemail).performClick();
        Intent chooser = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("support@vendor.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** Taps each target of the tutorial showing on the screen, in order. */
    private static void finishTutorial(GraphScreen screen, View... targets) {
        for (View target : targets) {
            // Each wait moves the clock on so the next tap target has appeared before it is tapped
            // at the centre of its view.
            GraphScreen.idle(2000);
            TapTargetView tutorial = find(screen.activity.getWindow().getDecorView(), TapTargetView.class);
            int[] location = new int[2];
            target.getLocationOnScreen(location);
            tap(tutorial, location[0] + target.getWidth() / 2f, location[1] + target.getHeight() / 2f, SystemClock.uptimeMillis());
        }
        GraphScreen.idle(2000);
        // After the last target, no tutorial overlay remains.
        assertNull(find(screen.activity.getWindow().getDecorView(), TapTargetView.class));
    }

    /**
     * Sends one sample and moves the pager to page 1, the settings page, then returns the tutorial
     * shown there, or null if none is shown.
     */
    private static TapTargetView settingsTutorial(GraphScreen screen) {
        GraphScreen.notify(ADDRESS_A, GraphScreen.sample16(100));
        ViewPager pager = ((MaterialViewPager) screen.activity.findViewById(R.id.materialViewPager)).getViewPager();
        pager.setCurrentItem(1);
        GraphScreen.idle(2000);
        return find(screen.activity.getWindow().getDecorView(), TapTargetView.class);
    }

    @Test
    public void tutorialsShowOnceUntilFinished() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GraphScreen screen = GraphScreen.start("127.0.0.1", 9000, ADDRESS_A);
        View record = screen.activity.findViewById(R.id.record);
        // The main screen's tutorial goes through six targets in this order and then records
        // completion in preferences.
        finishTutorial(screen, record, screen.activity.findViewById(R.id.play), screen.activity.findViewById(R.id.listGraphView),
                screen.activity.findViewById(R.id.share_logs), screen.activity.findViewById(R.id.log_location),
                screen.activity.findViewById(R.id.fabemail));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen.activity).getBoolean("COMPLETED_ONBOARDING_SENSOR_TUTORIAL", false));
        GraphScreen.closeAll();

        screen = GraphScreen.start("127.0.0.1", 9000, ADDRESS_A);
        // Once completed, the main tutorial does not show again on a fresh screen, while the
        // settings page tutorial still does.
        GraphScreen.idle(2000);
        assertNull(find(screen.activity.getWindow().getDecorView(), TapTargetView.class));
        assertNotNull(settingsTutorial(screen));
        View page = screen.settingsPage(ADDRESS_A);
        finishTutorial(screen, page.findViewById(R.id.textSensorLabel), page.findViewById(R.id.filtering),
                page.findViewById(R.id.frequency));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen.activity).getBoolean("COMPLETED_ONBOARDING_SENSOR_LIST_TUTORIAL", false));
        GraphScreen.closeAll();

        screen = GraphScreen.start("127.0.0.1", 9000, ADDRESS_A);
        // With both flags set, the settings page no longer shows its tutorial.
        assertNull(settingsTutorial(screen));
    }
}
