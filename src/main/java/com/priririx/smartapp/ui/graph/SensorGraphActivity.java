/*
 * Shows live readings from the application's peripherals in a material view pager. Page 0 is a
 * graph fragment and each later page is a property list for one peripheral. onCreate connects to
 * the peripherals and registers two local broadcast receivers before it builds the pager. Data
 * packets then flow through mBroadcastReceiver into the graph fragment, the list fragments and,
 * while recording, a CSV log file. toggleRecording, createLogFile, startRecording and
 * stopRecording share the writer fields and flags, and a row is written only after createLogFile
 * has set isLogFileCreated. onDestroy unregisters the receivers, closes any recording and queues a
 * disconnect for each peripheral.
 */
package com.priririx.smartapp.ui.graph;

import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.florent37.materialviewpager.MaterialViewPager;
import com.github.florent37.materialviewpager.header.HeaderDesign;
import com.priririx.smartapp.R;
import com.priririx.smartapp.PririRixApplication;
import com.priririx.smartapp.bluetooth.gatt.BleConnectionManager;
import com.priririx.smartapp.bluetooth.gatt.GattManager;
import com.priririx.smartapp.bluetooth.gatt.operations.GattCharacteristicWriteOperation;
import com.priririx.smartapp.bluetooth.gatt.operations.GattDisconnectOperation;
import com.priririx.smartapp.data.model.Peripheral;
import com.priririx.smartapp.data.remote.GattServices;
import com.priririx.smartapp.ui.base.BaseActivity;
import com.priririx.smartapp.ui.graph.fragment.SensorGraphFragment;
import com.priririx.smartapp.ui.graph.fragment.SensorListFragment;
import com.priririx.smartapp.util.AppUtil;
import com.priririx.smartapp.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

import org.droidparts.util.L;

/**
 * @file SensorGraphActivity.java
 * @brief SensorGraphActivity contains the Linear and Graph pager views.
 */

public class SensorGraphActivity extends BaseActivity implements SensorGraphFragment.OnSensorLinearGraphInteractionListener,
        SensorListFragment.OnSensorListInteractionListener, DirectoryChooserFragment.OnFragmentInteractionListener {

    /**
     * Bound by ButterKnife.bind in onCreate, so it is null until the layout has been set.
     */
    @BindView(R.id.materialViewPager)
    MaterialViewPager mViewPager;
    @BindView(R.id.fabemail)
    FloatingActionButton fabEmail;

    /**
     * Looked up in onCreate after setupTabUI, but the methods below find the record and play views
     * again by id rather than using these fields.
     */
    ImageView imgRecord;
    ImageView imgPlay;

    /**
     * Kept so both chooser callbacks can dismiss the same dialog that setLogLocation showed.
     */
    private DirectoryChooserFragment mDialog;

    FragmentStatePagerAdapter pagerAdapter;

    /**
     * Chooses the mode in which the page-0 graph fragment is created; showLinearGraph flips it and
     * then forces the pager to rebuild its pages.
     */
    private boolean isLinear = false;
    /**
     * Starts true, so packets reach the graph at once until togglePlayPause pauses them.
     */
    boolean isPlaying = true;
    boolean isRecording = false;
    /**
     * Set by createLogFile once the file exists and cleared by stopRecording; rows are written
     * only while both this flag and isRecording are true.
     */
    boolean isLogFileCreated = false;
    /**
     * Created lazily and shared: createLogFile uses it for the file name and startRecording uses
     * it for the time column of each row.
     */
    SimpleDateFormat sdf = null;
    File logFile = null;
    File logDir = null;
    private Notification notification = null;

    /**
     * Underlies outputFile; stopRecording closes both writers.
     */
    private OutputStreamWriter oswriter;

    private BufferedWriter outputFile;

    /**
     * Replaced whenever the adapter builds page 0; addEntry, modifyGraph and the disconnect
     * receiver forward to whichever instance is current.
     */
    private SensorGraphFragment sensorLinearGraphFragment = null;
    /**
     * Collects each list fragment the adapter creates, so the receivers can route updates by
     * peripheral address.
     */
    private List<SensorListFragment> sensorListFragments = null;

    /**
     * Created only when peripherals exist; gattManager queues the characteristic writes and
     * disconnects.
     */
    BleConnectionManager manager = null;
    GattManager gattManager = null;
    /**
     * The application's peripheral list; connectWithSensors numbers each entry by its position.
     */
    List<Peripheral> peripherals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Connections and receivers are set up before the layout is inflated; setupTabUI below is
        // what creates the sensorListFragments list the receivers walk.
        super.onCreate(savedInstanceState);

        connectWithSensors();

        setContentView(R.layout.activity_sensor_linear_graph);
        ButterKnife.bind(this);

        //Set an Toolbar on MaterialViewPager
        Toolbar myToolbar = mViewPager.getToolbar();
        myToolbar.inflateMenu(R.menu.menu_linear_graph);

        //Handle toolbar menu item clicks
        myToolbar.setOnMenuItemClickListener(item -> {
            // Every click returns true, so the toolbar treats all items as handled even when no
            // case matches.
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    break;
                case R.id.graph:
                    showLinearGraph();
                    break;
                case R.id.log_location:
                    setLogLocation();
                    break;
                case R.id.share_logs:
                    onShareClicked();
                    break;

            }
            return true;
        });

        // The navigation icon finishes the activity directly instead of going through
        // onBackPressed.
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setupTabUI();
        imgRecord = (ImageView) findViewById(R.id.record);
        imgPlay = (ImageView) findViewById(R.id.play);
        // Opens a chooser for a feedback email with a fixed recipient, subject and opening line.
        fabEmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //feedback implementation=========
                Intent Email = new Intent(android.content.Intent.ACTION_SEND);
                Email.setType("text/email");
                Email.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[]{"support@company.example"});
                Email.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feature request/feedback");
                Email.putExtra(android.content.Intent.EXTRA_TEXT, "Dear Developer,");
                startActivity(Intent.createChooser(Email, "Send Feedback:"));

            }
        });

        // Remove the pairing Dialog Fragment if it is still shown
        dismissPairingDialog();
    }

    private void showLinearGraph() {
        // Unregister the BroadcastReceivers to change the context of drawing data either from linear to line-graph or vice-versa.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        if (isLinear) {
            isLinear = false;
        } else {
            isLinear = true;
        }
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page, including a new
        // SensorGraphFragment created with the flipped isLinear.
        pagerAdapter.notifyDataSetChanged();

        //Reregister the Broadcast receivers once the reverse fragment is loaded.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("custom-event-name"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home item is consumed here with no action; navigation is handled by the toolbar
        // listener set in onCreate.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Method to setup tabs adapter for sensor graph and listview
     */
    private void setupTabUI() {
        // Snapshot that getItem uses to pick each list page's peripheral, while getCount reads the
        // application's list again on every call.
        final List<Peripheral> peripherals = PririRixApplication.get(getApplicationContext()).getPeripheral();

        sensorListFragments = new ArrayList<SensorListFragment>();

        //Show Horizontal Tabs
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                // One graph page plus one page per peripheral: with three peripherals the count is
                // 4, and pages 1 to 3 map to list entries 0 to 2.
                return PririRixApplication.get(getApplicationContext()).getPeripheral().size() + 1;
            }

            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                Peripheral peripheral = null;
                // Position 0 has no peripheral; any later position p uses entry p - 1.
                if (position > 0)
                    peripheral = peripherals.get(position - 1);

                switch (position) {
                    case 0:
                        sensorLinearGraphFragment = SensorGraphFragment.newInstance(isLinear);
                        fragment = sensorLinearGraphFragment;
                        break;
                    default:
                        fragment = SensorListFragment.newInstance(peripheral);
                        // Each new list fragment is appended so the receivers can find it by
                        // address.
                        sensorListFragments.add((SensorListFragment) fragment);
                        break;
                }
                return fragment;
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged discard and recreate all pages instead
                // of keeping the existing fragments.
                return POSITION_NONE;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Only page 0 is titled "Data View"; every other page, page 1 included, gets
                // "Sensor Properties".
                String title = "Sensor Properties";
                switch (position) {
                    case 0:
                        title = "Data View";
                        break;
                    case 1:
                        title = "Sensor Properties";
                        break;
                }
                return title;
            }

        };

        mViewPager.getViewPager().setAdapter(pagerAdapter);

        // Customize Material Design Page UI here.
        mViewPager.setMaterialViewPagerListener(new MaterialViewPager.Listener() {
            @Override
            public HeaderDesign getHeaderDesign(int page) {
                HeaderDesign design = null;
                // Pages 0 to 3 get a colour and image header; any later page returns a null
                // design.
                switch (page) {
                    case 0:
                        Drawable myIcon = getResources().getDrawable(R.drawable.ic_banner_home);
                        design = HeaderDesign.fromColorResAndDrawable(
                                R.color.green,
                                myIcon);
                        break;
                    case 1:
                        design = HeaderDesign.fromColorResAndUrl(
                                R.color.blue,
                                "http://www.hdiphonewallpapers.us/phone-wallpapers/540x960-1/540x960-mobile-wallpapers-hd-2218x5ox3.jpg");
                        break;
                    case 2:
                        design = HeaderDesign.fromColorResAndUrl(
                                R.color.cyan,
                                "http://www.droid-life.com/wp-content/uploads/2014/10/lollipop-wallpapers10.jpg");
                        break;
                    case 3:
                        design = HeaderDesign.fromColorResAndUrl(
                                R.color.red,
                                "http://www.tothemobile.com/wp-content/uploads/2014/07/original.jpg");
                        break;
                }
                return design;
            }
        });

        // Keep all pages in memory
        mViewPager.getViewPager().setOffscreenPageLimit(mViewPager.getViewPager().getAdapter().getCount());

        //Attach the title strip to the view pager
        mViewPager.getPagerTitleStrip().setViewPager(mViewPager.getViewPager());
    }

    /**
     * Method to start Broadcast receiver and establish connection with peripherals.
     */
    private void connectWithSensors() {
        Context context = getApplicationContext();
        PririRixApplication application = PririRixApplication.get(context);

        peripherals = application.getPeripheral();
        // With no peripherals, no managers are created and neither receiver is registered; only a
        // toast appears.
        if (peripherals != null && peripherals.size() > 0) {
            gattManager = new GattManager(this);
            manager = new BleConnectionManager(this, gattManager);

            int i = 0;
            L.d(" Peripheral Size: " + peripherals.size());
            for (Peripheral peripheral : peripherals) {
                // Each peripheral starts its connection with an empty service UUID list.
                ArrayList<UUID> defaultServiceUUIDs = new ArrayList<UUID>();
                peripheral.setServiceUUIDs(defaultServiceUUIDs);
                // Numbers follow list order from 0, so the third peripheral gets 2; the graph
                // fragment uses this number in showSensorData and updateConnection.
                peripheral.setUniqueNumber(i++);
                manager.checkAndConnectToPeripheral(peripheral);
            }

            // "custom-event-name" carries data packets for mBroadcastReceiver, and showLinearGraph
            // re-registers under the same action.
            LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("custom-event-name"));
            // Register the listener for collecting the disconnect state for the peripheral.
            LocalBroadcastManager.getInstance(this).registerReceiver(mBleDisconnectReceiver, new IntentFilter("bluetooth-connection-disconnect"));
        } else {
            Toast.makeText(this, "No connected sensor found. Please check if the circuit is 10 or 16 channel. ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Method to call addEntry() method of SensorGraphFragment.
     *
     * @param sensorData - receives the data coming from the BLE Manager.
     */
    private void feedMultiple(int[] sensorData, Peripheral peripheral) {
        // Null or empty packets are dropped here, so addEntry only sees arrays with at least one
        // value.
        if (sensorData != null && sensorData.length > 0)
            this.addEntry(sensorData, peripheral);
    }

    /**
     * Method to Create BLE log file in the app log directory
     */
    private void createLogFile() {
        L.e("Creating Log file");
        try {
            logDir = new File(FileUtil.getAppLogPath(getApplicationContext()));
            if (!logDir.exists()) {
                // mkdir creates only the last path segment, so the parent of the log path must
                // already exist.
                logDir.mkdir();
            }

            Calendar calendar = Calendar.getInstance();
            if (sdf == null) {
                sdf = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
            }
            // Colons and the dot are replaced to form the file name, so a start at 14:05:09.123
            // gives PririRix_ble_log_14_05_09_123.csv.
            String time = sdf.format(new Date(calendar.getTimeInMillis())).replace(":", "_").replace(".", "_");
            logFile = new File(logDir, "PririRix_ble_log_" + time + ".csv");
            // createNewFile leaves an existing file untouched, and the stream below opens in
            // append mode, so a start at the same time of day adds rows to the older file.
            logFile.createNewFile();
            isLogFileCreated = true;

            FileOutputStream outputstream = new FileOutputStream(logFile, true);
            oswriter = new OutputStreamWriter(outputstream);
            // The BufferedWriter is the writer startRecording uses for every row.
            outputFile = new BufferedWriter(oswriter);

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "No External Storage Detected, Please insert SD card to Record Data", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Method to start recording the data using receiving expanded data packet from BLE Manager.
     *
     * @param data - receiving the sensor data through the intent broadcast.
     * @throws IOException if writing to the log file fails
     */
    private synchronized void startRecording(int[] data, Peripheral peripheral) throws IOException {

        if (sdf == null) {
            sdf = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
        }
        Calendar calendar = Calendar.getInstance();
        // The row time keeps the unmodified pattern, for example 14:05:09.123.
        String time = sdf.format(new Date(calendar.getTimeInMillis()));
        // Only the first sensorCount entries, as AppUtil.getSensorCount reports, are written as
        // readings.
        int sensorCount = AppUtil.getSensorCount(data);
        try {
            outputFile.write(peripheral.getAddress());
            outputFile.write(",");
            outputFile.write(time);
            outputFile.write(",");
            // Each reading is divided by ten, so a raw 253 is written as 25.3 followed by a comma.
            for (int count = 0; sensorCount > count; count++) {
                float val = data[count];
                outputFile.write((String.valueOf(val / 10.0f) + ","));
            }

            //If the count is 18, there is a time counter in the last two values.
            if (data.length > sensorCount && data.length == 18) {
                // With data[16] = 2 and data[17] = 10 the column is 65535 * 2 + 10 = 131080.
                int timeStamp = ((65535 * (data[16])) + (data[17]));
                outputFile.write((String.valueOf(timeStamp) + ","));
            }

            L.e("Writing to log file at: " + outputFile.toString());
            // A finished row is address, time, the readings and the optional counter, each
            // followed by a comma, then a line break.
            outputFile.newLine();
        } finally {
            // Flushing after every row, even after a failed write, pushes the buffer to the file
            // stream; an IOException here reaches the receiver, which then stops recording.
            outputFile.flush();
        }

    }

    void stopRecording() {

        // The notification is cancelled first, so it disappears even if closing the writer throws.
        // The closed writer takes no more rows until createLogFile opens a new one.
        stopNotification();
        isLogFileCreated = false;
        try {
            if (outputFile != null) {
                L.e("Stop recording of data");
                outputFile.close();
                oswriter.close();
                // Clearing the animation ends the blink started by toggleRecording.
                findViewById(R.id.record).clearAnimation();
            }
            // Reset only when closing succeeds or there was no writer; when toggleRecording calls
            // this it has already cleared the flag.
            isRecording = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The data receiver goes first so no packet arrives while the writer is being closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        // Leaving while recording closes the log file and the recording notification.
        stopRecording();
        // For each peripheral, pending GATT work is cancelled and the queue emptied before a
        // disconnect is queued; the one-second sleep per peripheral makes teardown of three
        // peripherals take about three seconds.
        for (Peripheral peripheral : peripherals) {
            gattManager.cancelCurrentOperationBundle();
            gattManager.emptyQueue();
            gattManager.queue(new GattDisconnectOperation(BleConnectionManager.getDevice(peripheral.getAddress())));
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The connection receiver stays registered until every disconnect has been queued.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBleDisconnectReceiver);
        super.onDestroy();
    }

    /**
     * Broadcast receiver to get the messages from the BLE Manager
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Get extra data included in the Intent
            int[] data = intent.getExtras().getIntArray("intArray");
            Peripheral peripheral = (Peripheral) intent.getSerializableExtra("peripheral");

            // Creates a line graph
            if (data != null & isPlaying) {
                feedMultiple(data, peripheral);
                if (isRecording && isLogFileCreated) {
                    try {
                        startRecording(data, peripheral);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Stop visibly rather than keep showing a recording that loses rows.
                        toggleRecording();
                        Toast.makeText(SensorGraphActivity.this, "Could not write the log file, recording stopped.", Toast.LENGTH_LONG).show();
                    }
                }
            }

            // Each list fragment is matched to the packet's peripheral by Bluetooth address.
            for (SensorListFragment sensorListFragment : sensorListFragments) {
                if (sensorListFragment.getPeripheral().getAddress().equals(peripheral.getAddress())) {
                    sensorListFragment.updateCapacitance(data);
                }
            }
        }
    };

    /**
     * Broadcast receiver to get the connection state changes from the BLE Manager
     */
    private BroadcastReceiver mBleDisconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Get extra data included in the Intent
            String address = intent.getExtras().getString("address");

            // A missing "connected" extra counts as disconnected.
            boolean connected = intent.getBooleanExtra("connected", false);
            for (SensorListFragment sensorListFragment : sensorListFragments) {
                if (sensorListFragment.getPeripheral().getAddress().equals(address)) {
                    // The graph fragment is told by unique number, taken from the matching list
                    // fragment's peripheral.
                    sensorLinearGraphFragment.updateConnection(connected, sensorListFragment.getPeripheral().getUniqueNumber());
                }
            }
        }
    };

    @Override
    public void addEntry(int[] data, Peripheral peripheral) {
        // A graph fragment detached during a pager rebuild is skipped, so packets that arrive
        // during the swap are not drawn.
        if (sensorLinearGraphFragment != null && !sensorLinearGraphFragment.isDetached()) {
            sensorLinearGraphFragment.showSensorData(data, peripheral.getUniqueNumber());
        }
    }

    @Override
    public void togglePlayPause() {
        isPlaying = !isPlaying;
        // The icon shows pause while data is playing and play while it is paused.
        if (isPlaying) {
            ((ImageView) findViewById(R.id.play)).setImageResource(R.drawable.ic_pause_black_24dp);
        } else {
            ((ImageView) findViewById(R.id.play)).setImageResource(R.drawable.ic_play_arrow_black_24dp);
        }
    }

    @Override
    public void modifyGraph(CardView cardView, int index, int peripheralIndex) {
        // Card taps from a list page are passed to the graph fragment, which holds the drawn
        // series.
        sensorLinearGraphFragment.modifyGraph(cardView, index, peripheralIndex);
    }

    @Override
    public void toggleRecording() {
        if (!isRecording) {
            isRecording = true;
        } else {
            isRecording = false;
        }

        // When recording starts, it first sets up the blinking and then creates the log file. If
        // file creation fails, isLogFileCreated stays false and no rows are written.
        if (isRecording) {
            blink();
            createLogFile();
            startNotification();
            L.e("Starting Recording of data");
            ((ImageView) findViewById(R.id.record)).setImageResource(R.drawable.ic_stop_black_24dp);
        } else {
            stopRecording();
            ((ImageView) findViewById(R.id.record)).setImageResource(R.drawable.ic_fiber_manual_record_red_24dp);
        }
    }

    Animation anim;

    private void blink() {
        // The animation is built once and reused; each call re-applies the settings and restarts
        // it on the record view.
        if (anim == null) {
            anim = new AlphaAnimation(0.0f, 1.0f);
        }
        // A 500 ms fade from invisible to opaque that reverses forever gives a one-second blink
        // cycle.
        anim.setDuration(500); //You can manage the blinking time with this parameter
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        findViewById(R.id.record).startAnimation(anim);
    }

    @Override
    public void updateCharacteristics(Peripheral peripheral, int value, UUID filterUuid) {
        // Only the low byte is sent: a value of 300 becomes 44, because 300 & 0xFF = 44.
        byte[] charValue = new byte[1];
        charValue[0] = (byte) (value & 0xFF);

        BluetoothDevice device = BleConnectionManager.getDevice(peripheral.getAddress());
        // The write targets characteristic filterUuid in the channel service and waits in the GATT
        // queue behind earlier operations.
        GattCharacteristicWriteOperation writeOperation = new GattCharacteristicWriteOperation(device, GattServices.CHANNEL_SERVICE_UUID,
                filterUuid, charValue);
        gattManager.queue(writeOperation);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Request code 1 is the only one handled.
        switch (requestCode) {

            case 1: {

                // 0 equals PackageManager.PERMISSION_GRANTED; a grant only sets isRecording, and
                // no log file or notification is set up here.
                if (grantResults[0] == 0) {
                    L.d("ContentValues", "external memory card permission granted");
                    isRecording = true;
                } else {
                    // show an explanation to the user
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Functionality limited");
                    builder.setMessage("Since memory card access has not been granted, this app will not be able to record data.");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }

                    });
                    builder.show();
                }

                return;
            }
        }
    }

    /**
     * method setLogLocation() is to Initiate DirectoryChooser instance
     * while clicks on the set option item.
     */
    public void setLogLocation() {
        // The chooser offers "DialogSample" as the name for a new directory.
        final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                .newDirectoryName("DialogSample")
                .build();

        mDialog = DirectoryChooserFragment.newInstance(config);
        // Shown through getFragmentManager, not the support manager used elsewhere in this
        // activity.
        mDialog.show(getFragmentManager(), null);

    }

    /**
     * Callback method initialized in DirectoryChooser
     *
     * @param path path of the directory chooser.
     */
    @Override
    public void onSelectDirectory(@NonNull String path) {

        L.d(" Log Path: " + path);
        // Empty paths are ignored; a non-empty path is saved under USERLOGPATH, and apply writes
        // it asynchronously.
        if (path != null && path.length() > 0) {
            SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            sharedPreferencesEditor.putString("USERLOGPATH", path);
            sharedPreferencesEditor.apply();
        }

        // The dialog is dismissed whether or not a path was stored.
        mDialog.dismiss();
    }

    @Override
    public void onCancelChooser() {
        mDialog.dismiss();
    }

    /**
     * Click listener to share Logs recorded by the user
     */
    public void onShareClicked() {
        // While recording, the open file can still receive rows, so sharing is refused.
        if (isRecording) {
            Toast.makeText(this, "Please stop recording before sharing the log file.", Toast.LENGTH_SHORT).show();
        } else {
            File dir = new File(FileUtil.getAppLogPath(getApplicationContext()));
            // listFiles returns null when the directory is missing or unreadable, which reaches
            // the else branch; an empty directory gives an empty array and an empty list dialog.
            File[] files = dir.listFiles(pathname -> pathname.getPath().endsWith(".csv"));

            if (files != null) {
                // Sorted newest first: the comparator returns -1 when o1 was modified later than
                // o2.
                Arrays.sort(files, (o1, o2) -> o2.lastModified() < o1.lastModified() ? -1 : o2.lastModified() == o1.lastModified() ? 0 : 1);

                String[] theNamesOfFiles = new String[files.length];
                for (int i = 0; i < theNamesOfFiles.length; i++) {
                    theNamesOfFiles[i] = files[i].getName();
                }


                MaterialDialog.Builder materialDialogBuilder = new MaterialDialog.Builder(this)
                        .title("Please select log files you want to share.")
                        .items(theNamesOfFiles)
                        .itemsCallbackMultiChoice(null, (dialog, which, text) -> {
                            // Generate URIs for all the selected files using the FileProvider.
                            if (which != null) {
                                ArrayList<android.net.Uri> uris = new ArrayList<>();
                                for (Integer integer : which) {
                                    // The selected indices refer to the sorted array shown, so
                                    // files[integer] is the chosen file; the authority must match
                                    // a FileProvider the app declares.
                                    Uri uri = FileProvider.getUriForFile(this, "com.priririx.smartapp.fileprovider", files[integer]);
                                    uris.add(uri);
                                }

                                shareViaEmail(uris);
                            }
                            return true;
                        })
                        .negativeText("Cancel")
                        .positiveText("Share");

                materialDialogBuilder.show();
            } else {
                Toast.makeText(this, "No log file exists for sharing.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Method to share log files using email.
     *
     * @param uris content URIs of the log files to share
     */
    private void shareViaEmail(ArrayList<android.net.Uri> uris) {
        // A null or empty selection shows a toast instead of opening the chooser.
        if (uris != null && !uris.isEmpty()) {
            // ACTION_SEND_MULTIPLE with an EXTRA_STREAM list lets one share carry all the selected
            // files.
            Intent intentShareFile = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intentShareFile.setType("application/csv");
            intentShareFile.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "PririRix Sensor Log Data");
            startActivity(Intent.createChooser(intentShareFile, "Share File"));
        } else {
            Toast.makeText(this, "No files selected to share.", Toast.LENGTH_SHORT).show();
        }
    }

    public void dismissPairingDialog() {
        // Looks up the pairing dialog by the tag under which it was shown.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("DialogFragment_PAIRING");

        if (prev != null) {
            android.support.v4.app.DialogFragment df =
                    (android.support.v4.app.DialogFragment) prev;
            // The dialog is dismissed and then removed in its own transaction, so the fragment
            // manager no longer holds it.
            df.dismiss();
            getSupportFragmentManager().beginTransaction().remove(prev).commit();
        }
    }

    void startNotification() {

        Intent intent = new Intent(this, SensorGraphActivity.class);
        // SINGLE_TOP with CLEAR_TOP makes the notification action return to the existing instance
        // instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT updates the extras of a matching PendingIntent that already exists.
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Add as notification
        if (notification == null) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.vec_white);

            notification = new android.support.v4.app.NotificationCompat
                    .Builder(getApplicationContext(), "com.priririx.app")
                    .setVisibility(android.support.v4.app.NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(R.drawable.ic_play_circle_outline_black_24dp)
                    .addAction(R.drawable.ic_fiber_manual_record_red_24dp, "Record", pi)
                    .setContentTitle("PririRix")
                    .setContentText("Recording...")
                    .setOngoing(true)
                    .setLargeIcon(bm)
                    .build();
            // Auto-cancel dismisses it when its body is tapped, while setOngoing keeps it from
            // being swiped away.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }

        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        // stopNotification cancels this same id 507, and posting again under it replaces the
        // notification rather than adding another.
        manager.notify(507, notification);

    }

    void stopNotification() {
        android.support.v4.app.NotificationManagerCompat manager = android.support.v4.app.NotificationManagerCompat.from(this);
        // Cancelling an id with no notification posted has no effect, so stopRecording may call
        // this even when nothing is recording.
        manager.cancel(507);
    }
}
