/*
 * Robolectric tests of the record and play buttons and the log location chooser. Recording writes
 * one CSV file per connected sensor, each holding a header and one row per sample taken while
 * playing. Stopping the recording, or leaving the screen, closes the files and the notification.
 * Storage permission is granted before each test and closeAll tears the screens down after it. The
 * helpers find the buttons, read an icon's resource id and compare the log folder before and after
 * a press to find the new files.
 */
package com.priririx.wifilink.ui.graph;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.github.mikephil.charting.data.BarData;
import com.priririx.wifilink.R;
import com.priririx.wifilink.util.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import net.rdrei.android.dirchooser.DirectoryChooserFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.priririx.wifilink.ui.graph.GraphScreen.ADDRESS_A;
import static com.priririx.wifilink.ui.graph.GraphScreen.ADDRESS_B;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    /**
     * Set by each test or by recordTwoSensors so the button and notification helpers can reach the
     * activity.
     */
    private GraphScreen screen;

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void close() {
        GraphScreen.closeAll();
    }

    private ImageView button(int id) {
        return screen.activity.findViewById(id);
    }

    private static int icon(ImageView button) {
        // Compares icons by the drawable resource id Robolectric recorded, since the drawables
        // themselves have no useful equality.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** Presses record and returns the log files it made, by name. */
    private File[] record() {
        File folder = new File(FileUtil.getAppLogPath(screen.activity));
        // The folder may not exist before the first recording, and then every file found
        // afterwards counts as new.
        List<File> before = folder.exists() ? Arrays.asList(folder.listFiles()) : List.of();
        button(R.id.record).performClick();
        // Sorting by path puts the base file before its _C2 sibling because '.' sorts before '_',
        // so index 0 is the first sensor's file.
        return Arrays.stream(folder.listFiles()).filter(f -> !before.contains(f)).sorted().toArray(File[]::new);
    }

    /** Two sensors send a first sample each, then record is pressed. */
    private File[] recordTwoSensors() {
        screen = GraphScreen.start("127.0.0.1", 9000, ADDRESS_A, ADDRESS_B);
        GraphScreen.notify(ADDRESS_A, GraphScreen.sample16(100));
        GraphScreen.notify(ADDRESS_B, GraphScreen.sample16(100));
        return record();
    }

    private Notification recordingNotification() {
        NotificationManager manager = (NotificationManager) screen.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when no notification with this id is posted, which the stop and leave tests
        // assert.
        return shadowOf(manager).getNotification(507);
    }

    @Test
    public void recordWritesARowPerSampleUntilPressedAgain() throws Exception {
        File[] files = recordTwoSensors();
        assertEquals(R.drawable.ic_stop_black_24dp, icon(button(R.id.record)));
        assertNotNull(button(R.id.record).getAnimation());
        assertEquals("Recording...", shadowOf(recordingNotification()).getContentText());
        assertEquals(2, files.length);
        // File names carry four numeric groups before .csv, and the second sensor's file adds _C2
        // to the same base name.
        assertTrue(files[0].getName().matches("PririRix_ble_log_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\d\\.csv"));
        assertEquals(files[0].getName().replace(".csv", "_C2.csv"), files[1].getName());

        // Samples sent after the press are recorded. A gets rows for 100 and 200 and B one for
        // 300, so A's file has a header plus two rows and B's a header plus one.
        GraphScreen.notify(ADDRESS_A, GraphScreen.sample16(100));
        GraphScreen.notify(ADDRESS_A, GraphScreen.sample16(200));
        GraphScreen.notify(ADDRESS_B, GraphScreen.sample16(300));
        button(R.id.record).performClick();
        assertEquals(R.drawable.ic_fiber_manual_record_red_24dp, icon(button(R.id.record)));
        assertNull(button(R.id.record).getAnimation());
        assertNull(recordingNotification());

        List<String> one = Files.readAllLines(files[0].toPath());
        assertEquals(3, one.size());
        assertTrue(one.get(0).startsWith("BLE Address,Time Stamp ,Sensor 1,Sensor 2,"));
        assertTrue(one.get(0).endsWith("Sensor 16,"));
        assertTrue(one.get(2).startsWith(ADDRESS_A + ",\t"));
        // The last row holds A's second sample, 200, shown as 20.0 to 21.5 across the 16 sensor
        // columns, each followed by a comma.
        assertTrue(one.get(2).endsWith(",20.0,20.1,20.2,20.3,20.4,20.5,20.6,20.7,20.8,20.9,21.0,21.1,21.2,21.3,21.4,21.5,"));
        List<String> two = Files.readAllLines(files[1].toPath());
        assertEquals(2, two.size());
        assertTrue(two.get(1).endsWith(",30.0,30.1,30.2,30.3,30.4,30.5,30.6,30.7,30.8,30.9,31.0,31.1,31.2,31.3,31.4,31.5,"));
    }

    @Test
    public void leavingWhileRecordingClosesTheFilesAndTheNotification() throws Exception {
        File[] files = recordTwoSensors();
        // B's sample at 300 is the only row its file gets before destroy, so reading back a header
        // and that row shows the file was written out on leaving.
        GraphScreen.notify(ADDRESS_A, GraphScreen.sample16(100));
        GraphScreen.notify(ADDRESS_B, GraphScreen.sample16(300));

        screen.controller.pause().stop().destroy();
        assertNull(recordingNotification());
        assertEquals(2, Files.readAllLines(files[1].toPath()).size());
    }

    @Test
    public void recordWithoutPermissionAsksForItAndRecordsNothing() {
        // Storage permission is denied again after the setup granted it, so pressing record must
        // ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen = GraphScreen.start("127.0.0.1", 9000, ADDRESS_A);
        button(R.id.record).performClick();

        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Arrays.asList(shadowOf(screen.activity).getLastRequestedPermission().requestedPermissions).get(1));
        // Empty result arrays for request code 1 stand for a dismissed request, after which
        // recording must not start.
        screen.activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(R.drawable.ic_fiber_manual_record_red_24dp, icon(button(R.id.record)));
        assertNull(recordingNotification());
    }

    @Test
    public void pauseStopsGraphAndRowsUntilPlay() throws Exception {
        screen = GraphScreen.start("127.0.0.1", 9000, ADDRESS_A);
        GraphScreen.notify(ADDRESS_A, GraphScreen.sample16(100));
        GraphScreen.notify(ADDRESS_A, GraphScreen.sample16(100));
        File log = record()[0];
        // This sample is written to the log while playing, as 10.0.
        GraphScreen.notify(ADDRESS_A, GraphScreen.sample16(100));

        // Pausing swaps the icon to play and stops both the chart and the log, so the 500 sample
        // leaves the chart at 10.0.
        button(R.id.play).performClick();
        assertEquals(R.drawable.ic_play_arrow_black_24dp, icon(button(R.id.play)));
        GraphScreen.notify(ADDRESS_A, GraphScreen.sample16(500));
        BarData data = screen.barRow(0).getBarChart().getData();
        assertEquals(10.0f, data.getDataSetByIndex(0).getEntryForIndex(0).getY(), 0.001f);

        button(R.id.play).performClick();
        assertEquals(R.drawable.ic_pause_black_24dp, icon(button(R.id.play)));
        // After play resumes, 600 reaches the chart as 60.0 and the log. The log then holds the
        // header and the rows for 100 and 600, with none for 500.
        GraphScreen.notify(ADDRESS_A, GraphScreen.sample16(600));
        assertEquals(60.0f, data.getDataSetByIndex(0).getEntryForIndex(0).getY(), 0.001f);

        button(R.id.record).performClick();
        List<String> rows = Files.readAllLines(log.toPath());
        assertEquals(3, rows.size());
        assertTrue(rows.get(2).contains(",60.0,"));
    }

    @Test
    public void chosenLogLocationIsSavedAndUsedForTheNextRecording() throws Exception {
        // The folder must exist for the chooser to list it.
        File folder = new File(Environment.getExternalStorageDirectory(), "MyLogs");
        folder.mkdirs();
        screen = GraphScreen.start("127.0.0.1", 9000, ADDRESS_A);

        screen.activity.findViewById(R.id.log_location).performClick();
        GraphScreen.idle(0);
        DirectoryChooserFragment chooser = null;
        // The chooser is a framework fragment, so it is looked up by type among the activity's
        // fragments.
        for (android.app.Fragment fragment : screen.activity.getFragmentManager().getFragments()) {
            if (fragment instanceof DirectoryChooserFragment) {
                chooser = (DirectoryChooserFragment) fragment;
            }
        }
        ListView list = chooser.getView().findViewById(net.rdrei.android.dirchooser.R.id.directoryList);
        int index = 0;
        while (!"MyLogs".equals(list.getItemAtPosition(index))) {
            index++;
        }
        // Clicking the entry opens MyLogs, and confirm selects it as the log folder.
        list.performItemClick(null, index, index);
        chooser.getView().findViewById(net.rdrei.android.dirchooser.R.id.btnConfirm).performClick();
        GraphScreen.idle(0);

        // The chosen path is saved under USERLOGPATH in the default shared preferences.
        assertEquals(folder.getAbsolutePath(), PreferenceManager.getDefaultSharedPreferences(screen.activity)
                .getString("USERLOGPATH", null));
        GraphScreen.notify(ADDRESS_A, GraphScreen.sample16(100));
        button(R.id.record).performClick();
        button(R.id.record).performClick();
        // One sensor and one start-stop cycle put exactly one log file in the chosen folder.
        assertEquals(1, folder.listFiles().length);
        assertTrue(folder.listFiles()[0].getName().startsWith("PririRix_ble_log_"));
    }
}
