/*
 * Robolectric test of the share-logs button. With no logs it shows a toast, and while recording it
 * refuses. Otherwise it lists the CSV logs newest first in a multi-choice dialog and sends the
 * chosen ones as content URIs in one ACTION_SEND_MULTIPLE intent wrapped in a chooser.
 */
package com.priririx.wifilink.ui.graph;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priririx.wifilink.R;
import com.priririx.wifilink.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.priririx.wifilink.ui.graph.GraphScreen.ADDRESS_A;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareLogsTest {

    @Test
    public void chosenLogsAreSharedNewestFirstButNotWhileRecording() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GraphScreen screen = GraphScreen.start("127.0.0.1", 9000, ADDRESS_A);
        screen.activity.findViewById(R.id.share_logs).performClick();
        // The log folder does not exist yet, so sharing only shows the no-log toast.
        assertEquals("No log file exists for sharing.", ShadowToast.getTextOfLatestToast());

        File folder = new File(FileUtil.getAppLogPath(screen.activity));
        folder.mkdirs();
        File old = new File(folder, "old.csv");
        old.createNewFile();
        // old.csv is 60 s old and new.csv is new. notes.txt is not a CSV and is expected to be
        // left out of the list.
        old.setLastModified(System.currentTimeMillis() - 60000);
        new File(folder, "new.csv").createNewFile();
        new File(folder, "notes.txt").createNewFile();

        // Recording starts here and creates its own log file, and sharing must be refused until
        // record is pressed again.
        screen.activity.findViewById(R.id.record).performClick();
        screen.activity.findViewById(R.id.share_logs).performClick();
        assertEquals("Please stop recording before sharing the log file.", ShadowToast.getTextOfLatestToast());
        screen.activity.findViewById(R.id.record).performClick();
        // Aging the recording's files by two minutes makes them the oldest, so they sort last and
        // indexes 0 and 1 stay new.csv and old.csv.
        for (File file : folder.listFiles((dir, name) -> name.startsWith("PririRix"))) {
            file.setLastModified(System.currentTimeMillis() - 120000);
        }

        screen.activity.findViewById(R.id.share_logs).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("new.csv", dialog.getItems().get(0).toString());
        assertEquals("old.csv", dialog.getItems().get(1).toString());
        // The three items are the two CSVs created here plus the single recording file; notes.txt
        // is not among them.
        assertEquals(3, dialog.getItems().size());
        dialog.setSelectedIndices(new Integer[]{0, 1});
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // The share is wrapped in a chooser whose EXTRA_INTENT carries the send intent, with the
        // URIs in selection order.
        Intent chooser = shadowOf(screen.activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        List<String> names = new ArrayList<>();
        for (Uri uri : uris) {
            assertEquals("com.priririx.smartapp.fileprovider", uri.getAuthority());
            names.add(uri.getLastPathSegment());
        }
        assertEquals(List.of("new.csv", "old.csv"), names);
        // Only one activity is started for the share.
        assertNull(shadowOf(screen.activity).getNextStartedActivity());
    }
}
