/*
 * Shows live sensor data from connected Bluetooth LE peripherals in a pager, with the graph on
 * page 0 and one settings page per peripheral, and can log that data to CSV files and share them.
 * onCreate queues a connection to each peripheral through GattManager and BleConnectionManager,
 * then builds the pager. Data arrives as local broadcasts whose int arrays go to the graph, to the
 * open log files and to the matching settings page. Recording is a toggle: starting it opens the
 * log files and posts a notification, and stopping it or destroying the activity closes them.
 * Characteristic reads and writes requested by the fragments are queued on the same GattManager,
 * so they run in its order.
 */
package com.priririx.wifilink.ui.graph;

import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.InetAddresses;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.florent37.materialviewpager.MaterialViewPager;
import com.github.florent37.materialviewpager.header.HeaderDesign;
import com.priririx.wifilink.R;
import com.priririx.wifilink.PririRixApplication;
import com.priririx.wifilink.bluetooth.gatt.BleConnectionManager;
import com.priririx.wifilink.bluetooth.gatt.GattCharacteristicReadCallback;
import com.priririx.wifilink.bluetooth.gatt.GattManager;
import com.priririx.wifilink.bluetooth.gatt.operations.GattCharacteristicReadOperation;
import com.priririx.wifilink.bluetooth.gatt.operations.GattCharacteristicWriteOperation;
import com.priririx.wifilink.bluetooth.gatt.operations.GattDisconnectOperation;
import com.priririx.wifilink.data.model.Peripheral;
import com.priririx.wifilink.data.remote.GattServices;
import com.priririx.wifilink.ui.base.BaseActivity;
import com.priririx.wifilink.ui.graph.fragment.SensorGraphFragment;
import com.priririx.wifilink.ui.graph.fragment.SensorListFragment;
import com.priririx.wifilink.util.AppUtil;
import com.priririx.wifilink.util.ApplicationConstants;
import com.priririx.wifilink.util.FileUtil;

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
 * Acts as the listener for the graph page, each settings page and the directory chooser, so the
 * fragments reach the BLE queue and the log settings only through these methods.
 */
public class SensorGraphActivity extends BaseActivity implements SensorGraphFragment.OnSensorLinearGraphInteractionListener, SensorListFragment.OnSensorListInteractionListener, DirectoryChooserFragment.OnFragmentInteractionListener {

    @BindView(R.id.materialViewPager)
    MaterialViewPager mViewPager;
    @BindView(R.id.fabemail)
    FloatingActionButton fabEmail;

    /**
     * Passed to SensorGraphFragment.newInstance when page 0 is built; showLinearGraph flips it and
     * rebuilds the pages so the new value takes effect.
     */
    private boolean isLinear = false;
    ImageView imgPlay, imgRecord;
    /**
     * isPlaying gates both the graph and the log writing in mBroadcastReceiver; a row is written
     * only when isRecording and isLogFileCreated are both true as well.
     */
    boolean isPlaying = true;
    boolean isRecording = false;
    boolean isLogFileCreated = false;
    boolean once = false;
    /**
     * Set when the log files are opened, so the next row for each file is preceded by a column
     * header; cleared once that header is written.
     */
    boolean _writeHeaderOne = false;
    boolean _writeHeaderTwo = false;
    /**
     * Address of the peripheral whose rows go to the first log file, taken from the first row
     * recorded after the files are opened.
     */
    private String _deviceOneAddress = null;
    private String _deviceTwoAddress = null;
    /**
     * Formatter shared by the log file names and the row timestamps; whichever of them runs first
     * creates it.
     */
    SimpleDateFormat sdf = null;
    File _f = null;
    FragmentStatePagerAdapter adapterViewPager;
    Animation anim;
    private BufferedWriter _fileOutput, _fileOutputTwo;
    private OutputStreamWriter _oswriter, _oswriterTwo;
    private String mAddress;
    private int port;
    private DirectoryChooserFragment mDialog;
    private Notification notification = null;
    File _dir = null;
    List<Peripheral> peripherals;
    /**
     * Peripheral count taken when the log files are opened: exactly 2 opens a second file, and
     * more than 2 sends every row to the first file.
     */
    private int peripheralsAvailable;
    /**
     * Static and replaced by setupTabUI; the pager adds each settings page here as it creates it,
     * and both receivers and ForceUpdate search it by peripheral address.
     */
    private static List<SensorListFragment> sensorListFragments = null;
    /**
     * Page 0 of the pager, replaced each time the pages are rebuilt; null until the pager first
     * creates it.
     */
    private SensorGraphFragment sensorLinearGraphFragment = null;

    BleConnectionManager manager = null;
    GattManager gattManager =null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        // UDP target handed to the settings pages; the port is 4000 when the starting intent
        // carries none.
        mAddress = intent.getStringExtra("ADDRESS");
        port = intent.getIntExtra("PORT", 4000);
        // Connections are queued before the layout is set; the data and disconnect receivers are
        // registered there as well, and only when peripherals exist.
        connectWithSensors();

        setContentView(R.layout.activity_sensor_linear_graph);

        ButterKnife.bind(this);

        final Toolbar myToolbar = mViewPager.getToolbar();
        myToolbar.inflateMenu(R.menu.menu_linear_graph);
        // Toolbar items are handled here rather than in onOptionsItemSelected, and every click is
        // consumed by returning true.
        myToolbar.setOnMenuItemClickListener(item -> {

            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    break;
                case R.id.wifi:
                    changePortSettings();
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

        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On a settings page the navigation button returns to the graph page; only on the
                // graph page does it close the activity.
                if (mViewPager.getViewPager().getCurrentItem() > 0) {
                    mViewPager.getViewPager().setCurrentItem(0, true);
                } else {
                    finish();
                }

            }
        });

        // Builds the pager with the address and port from the intent; changePortSettings rebuilds
        // it later with new values.
        setupTabUI(mAddress, port);

        imgRecord = findViewById(R.id.record);
        imgPlay = findViewById(R.id.play);

        // Opens a chooser for a feedback message with a preset recipient, subject and greeting.
        fabEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent Email = new Intent(Intent.ACTION_SEND);
                Email.setType("text/email");
                Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
                Email.putExtra(Intent.EXTRA_SUBJECT, "Feature request/feedback");
                Email.putExtra(Intent.EXTRA_TEXT, "Dear Developer,");
                startActivity(Intent.createChooser(Email, "Send Feedback:"));
            }
        });

        // Dismiss any connecting dialog open.
        dismissPairingDialog();
    }

    private void showLinearGraph() {
        // The data receiver is detached while the pages are rebuilt and attached again afterwards,
        // so it ends up registered exactly once.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        if (isLinear) {
            isLinear = false;
        } else {
            isLinear = true;
        }
        // Every page is rebuilt, so the settings pages are listed again as they are created.
        sensorListFragments.clear();
        // Because getItemPosition returns POSITION_NONE, this makes the pager drop and recreate
        // every page, including page 0 with the new isLinear value.
        adapterViewPager.notifyDataSetChanged();
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
                new IntentFilter("custom-event-name"));
    }

    private void changePortSettings() {
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        input.setHint("UDP Target IP Address:Port");
        input.setText(mAddress + ":" + port);
        input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        new AlertDialog.Builder(this)
                .setTitle("Update UDP address/port settings")
                .setMessage("Define new address/port settings")
                .setView(input)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String Address = input.getText().toString();
                        mAddress = Address;
                        port = 4000;
                        if (Address.contains(":")) {
                            try
                            {
                                // If parsing throws, port keeps the 4000 set above, because the
                                // assignment never completes.
                                port = Integer.parseInt(Address.substring(Address.indexOf(':')+1));
                                if (port < 0 || port > 65535) {
                                    port = 4000;
                                    Toast.makeText(SensorGraphActivity.this, "Invalid Port", Toast.LENGTH_LONG).show();
                                }
                            }
                            catch (Exception e)
                            {
                                Toast.makeText(SensorGraphActivity.this, "Invalid Port", Toast.LENGTH_LONG).show();
                            }
                            mAddress = Address.substring(0,Address.indexOf(':'));
                        }
                        if (!InetAddresses.isNumericAddress(mAddress))
                        {
                            mAddress = "127.0.0.1";
                            Toast.makeText(SensorGraphActivity.this, "Invalid Address", Toast.LENGTH_LONG).show();
                        }
                        // Rebuilds the pager so each new settings page gets the final address and
                        // port, then saves that pair as address:port under UDP_Address.
                        setupTabUI(mAddress, port);
                        Address = mAddress+":"+port;
                        SharedPreferences.Editor preferences_ed = PreferenceManager.getDefaultSharedPreferences(SensorGraphActivity.this).edit();
                        preferences_ed.putString("UDP_Address", Address);
                        // commit writes the preference synchronously on the calling thread.
                        preferences_ed.commit();
                    }
                })

                .setNegativeButton("Cancel", null).show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home is consumed here without action; the navigation listener set in onCreate does the
        // back handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupTabUI(String Address, int Port) {
        // The peripheral list is read once here, while getCount reads the application's list again
        // on each call.
        final List<Peripheral> peripherals = PririRixApplication.get(getApplicationContext()).getPeripheral();
        // A fresh list replaces the old one, so pages from an earlier adapter are no longer
        // searched by the receivers.
        sensorListFragments = new ArrayList<>();
        adapterViewPager = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {

                Peripheral peripheral = null;
                // Page n for n >= 1 shows entry n - 1; for example, page 2 shows the second
                // peripheral.
                if (position > 0) {
                    peripheral = peripherals.get(position - 1);
                }

                switch (position) {

                    case 0:
                        sensorLinearGraphFragment = SensorGraphFragment.newInstance(isLinear);
                        return sensorLinearGraphFragment;

                    default:
                        // One settings page per peripheral, tracked for data updates
                        SensorListFragment f = SensorListFragment.newInstance(peripheral, position, Address, Port);
                        sensorListFragments.add(f);
                        return f;
                }
            }

            @Override
            public int getCount() {
                // One graph page plus one settings page per peripheral; for example, 2 peripherals
                // give 3 pages.
                return PririRixApplication.get(getApplicationContext()).getPeripheral().size() + 1;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                String title;

                // Every page after 0 gets the same settings title.
                switch (position) {

                    case 0:
                        title = "Data View";
                        break;
                    case 1:
                        title = "Sensor Settings";
                        break;
                    default:
                        title = "Sensor Settings";
                }
                return title;
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE marks every page as changed, so notifyDataSetChanged recreates
                // them all instead of keeping the old fragments.
                return POSITION_NONE;
            }
        };

        mViewPager.getViewPager().setAdapter(adapterViewPager);

        mViewPager.setMaterialViewPagerListener(new MaterialViewPager.Listener() {
            @Override
            public HeaderDesign getHeaderDesign(int page) {

                HeaderDesign headerDesign = null;
                // Pages 0 to 3 get a color and an image; any later page gets null.
                switch (page) {
                    case 0:

                        L.d("Case 0");
                        Drawable myIcon = getResources().getDrawable( R.drawable.ic_banner_home);
                        headerDesign = HeaderDesign.fromColorResAndDrawable(R.color.green,myIcon);
                        break;
                    case 1:
                        L.d("Case 1");
                        headerDesign = HeaderDesign.fromColorResAndUrl(
                                R.color.blue,
                                "http://www.hdiphonewallpapers.us/phone-wallpapers/540x960-1/540x960-mobile-wallpapers-hd-2218x5ox3.jpg");

                        break;
                    case 2:
                        L.d("Case 2");

                        headerDesign = HeaderDesign.fromColorResAndUrl(
                                R.color.cyan,
                                "http://www.droid-life.com/wp-content/uploads/2014/10/lollipop-wallpapers10.jpg");
                        break;
                    case 3:

                        L.d("Case 4");
                        headerDesign = HeaderDesign.fromColorResAndUrl(
                                R.color.red,
                                "http://www.tothemobile.com/wp-content/uploads/2014/07/original.jpg");
                        break;

                }
                return headerDesign;
            }
        });

        // Keeps every page alive off screen, so each settings page is created, is listed in
        // sensorListFragments and receives data even when not visible.
        mViewPager.getViewPager().setOffscreenPageLimit(mViewPager.getViewPager().getAdapter().getCount());
        mViewPager.getPagerTitleStrip().setViewPager(mViewPager.getViewPager());
    }


    private void connectWithSensors() {

        Context   context         = getApplicationContext();
        PririRixApplication application = PririRixApplication.get(context);
        peripherals = application.getPeripheral();

        // With no peripherals, nothing is queued and no receiver is registered.
        if (peripherals != null && peripherals.size() > 0) {

            gattManager        = new GattManager(this);
            manager = new BleConnectionManager(this, gattManager);

            int channel = 0;

            L.d(" Gatt Manager : " + manager );
            L.d(" Peripheral Size: " + peripherals.size() );

            for (Peripheral peripheral : peripherals) {

                // Start with an empty service list and number each peripheral
                peripheral.setServiceUUIDs(new ArrayList<>());
                // Numbers run from 0 in list order, for example 0 and 1 for two peripherals;
                // addEntry and the disconnect receiver pass this number to the graph page to
                // identify the peripheral.
                peripheral.setUniqueNumber(channel);
                channel++;
                L.d("Calling Check and Connect to peripheral");
                manager.checkAndConnectToPeripheral(peripheral);
            }

            // Queued all connections execute.
            manager.execute();

            // Readings arrive as custom-event-name broadcasts and link changes as
            // bluetooth-connection-disconnect broadcasts; onDestroy unregisters both.
            LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
                    new IntentFilter("custom-event-name"));

            LocalBroadcastManager.getInstance(this).registerReceiver(mBleDisconnectReceiver,
                    new IntentFilter("bluetooth-connection-disconnect"));


        } else {
            Toast.makeText(this, "No connected sensor found. Please check if the circuit is 10 or 16 channel. ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs for each data broadcast, which carries an int array and the peripheral it came from.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int[] c = intent.getExtras().getIntArray("intArray");
            Peripheral peripheral = (Peripheral) intent.getSerializableExtra("peripheral");
            // Arrays longer than 2 are sensor readings, and they reach the graph and the log only
            // while playing; pausing does not stop the forwarding to the settings pages below.
            if ((c.length > 2)&&(isPlaying)) {
                feedMultiple(c,peripheral);
                if (isRecording) {
                    if (isLogFileCreated) {
                        try {
                            startRecording(c,peripheral);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Stop visibly rather than keep showing a recording that loses rows.
                            toggleRecording();
                            Toast.makeText(SensorGraphActivity.this, "Could not write the log file, recording stopped.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            // Forward the data to the settings page of the matching peripheral
            for (SensorListFragment fragment : sensorListFragments)
            {
                if (fragment.getPeripheral().getAddress().equals(peripheral.getAddress())) {
                    // A 2-element array goes to the settings page as an acknowledgement; any other
                    // length, including readings that arrive while paused, updates its values.
                    if (c.length == 2)
                    {
                        fragment.sendAck(c);
                    } else {
                        fragment.updateCapacitance(c);
                    }
                }
            }
        }
    };

    /**
     * Turns a connection change for one address into that peripheral's number and passes it to the
     * graph page together with the current UDP target.
     */
    private BroadcastReceiver mBleDisconnectReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String bleAddress = intent.getExtras().getString("address");
            boolean connected = intent.getBooleanExtra("connected", false);

            for (SensorListFragment fragment : sensorListFragments)
            {
                // Peripherals are found through the settings pages, so an address with no listed
                // page gets no update.
                if (fragment.getPeripheral().getAddress().equals(bleAddress)) {

                    sensorLinearGraphFragment.updateConnection(connected,
                            fragment.getPeripheral().getUniqueNumber(),
                            mAddress,
                            port);
                }
            }
        }
    };

    /**
     * Static entry point that pushes readings to the settings page of the matching peripheral,
     * using the list built by the current pager.
     */
    public static void ForceUpdate(int[] data, Peripheral peripheral)
    {
        for (SensorListFragment fragment : sensorListFragments) {

            if (fragment.getPeripheral().getAddress().equals(peripheral.getAddress())) {
                fragment.updateCapacitance(data);
            }
        }
    }

    private void feedMultiple(int[] c, Peripheral peripheral) {

        // Null or empty arrays are dropped before they reach the graph.
        if (c != null && c.length > 0) {

            addEntry(c, peripheral);
        }
    }

    /**
     * The file name is the time of day only. For example, 14:03:07.250 gives
     * PririRix_ble_log_14_03_07_250.csv, and a second peripheral adds _C2 before .csv. Files
     * are opened in append mode, so a name that already exists gains new rows after its old
     * content.
     */
    private void createLogFile() {

        L.d("Creating  a Log File ");
        L.d("Peripherals -> " + peripherals.size() );
        // The peripheral count is fixed here for the whole recording, and startRecording routes
        // rows by it.
        peripheralsAvailable = peripherals.size();

        try {
            _dir = new File(FileUtil.getAppLogPath(getApplicationContext()));
            L.d("Log Directory ->" + _dir);
            if (!_dir.exists()) {
                L.d("Log Directory Does not exist");
                // mkdir creates only the last level of the path.
                _dir.mkdir();
            }

            final Calendar c = Calendar.getInstance();

            if (sdf == null) {
                sdf = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
                L.d("SDF = " + sdf);
            }

            final String strDate = sdf.format(new Date(c.getTimeInMillis()));
            // The colons and the dot are replaced so the time can serve as a file name, as in the
            // example above.
            final String fileName = strDate.replace(":", "_").replace(".", "_");

            _f = new File(_dir, "PririRix_ble_log_" + fileName + ".csv");

            _f.createNewFile();
            isLogFileCreated = true;

            // Append mode keeps any rows already in a file of the same name.
            FileOutputStream fileOut = new FileOutputStream(_f, true);
            _oswriter = new OutputStreamWriter(fileOut);

            _fileOutput = new BufferedWriter(_oswriter);

            // Only exactly two peripherals get a second file; after this _f refers to that second
            // file.
            if (peripheralsAvailable == 2) {
                // Second peripheral gets its own log file
                _f = new File(_dir, "PririRix_ble_log_" + fileName + "_C2" + ".csv");
                _f.createNewFile();
                FileOutputStream foutStream = new FileOutputStream(_f, true);
                _oswriterTwo = new OutputStreamWriter(foutStream);
                _fileOutputTwo = new BufferedWriter(_oswriterTwo);

                _writeHeaderTwo = true;
            }

            // Headers are written by startRecording before the first row, because the channel
            // count comes from the readings.
            _writeHeaderOne = true;

        } catch (IOException e) {
            e.printStackTrace();
            // Any I/O failure while opening the files is reported as missing storage.
            Toast.makeText(this, "No External Storage Detected, Please insert SD card to Record Data", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Synchronized on the activity, so rows for the two writers are written one at a time.
     */
    private synchronized void startRecording(int[] c, Peripheral peripheral) throws IOException {
        // The column count comes from the reading itself, and only that many leading values of c
        // are written.
        int numberofChannels = AppUtil.getSensorCount(c);
        if (sdf == null) {
            sdf = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
        }
        final Calendar calendar = Calendar.getInstance();
        final String strDate = sdf.format(new Date(calendar.getTimeInMillis()));
        L.d("Time Stamp -> " + strDate);
        L.d("sensor Count -> " + numberofChannels);
        L.d("Peripheral Adress ->" + peripheral.getAddress());
        int i;
        // For example, 3 channels give the header BLE Address,Time Stamp ,Sensor 1,Sensor 2,Sensor
        // 3, with a trailing comma, as the rows also have.
        if (_writeHeaderOne) {
            _fileOutput.write("BLE Address" + ",");
            _fileOutput.write("Time Stamp " + ",");
            for (i = 1; i < numberofChannels+1; i++) {
                _fileOutput.write("Sensor " + i + ",");
            }
            _fileOutput.newLine();
            _writeHeaderOne = false;
            // The peripheral whose reading writes the first header becomes the owner of the first
            // file.
            _deviceOneAddress = peripheral.getAddress();
        }
        try {
            // With more than two peripherals every row goes to the first file; otherwise the
            // address check chooses between the first and the second file.
            if (_deviceOneAddress == peripheral.getAddress() || peripheralsAvailable > 2) {
                _fileOutput.write(peripheral.getAddress());
                _fileOutput.write(",");
                // Writes the single character with code 9, a tab, between the address comma and
                // the timestamp.
                _fileOutput.write(9);
                _fileOutput.write(strDate + ",");
                for (i = 0; numberofChannels > i; i++) {
                    // Values are divided by 10, so a reading of 1234 is written as 123.4.
                    _fileOutput.write(String.valueOf(c[i] / 10f) + ",");
                }
                L.e("Writing to log file at: " + _fileOutput.toString());
                _fileOutput.newLine();
            } else {
                // The second file gets its header the same way, on its first row.
                if (_writeHeaderTwo) {
                    _fileOutputTwo.write("BLE Address" + ",");
                    _fileOutputTwo.write("Time Stamp " + ",");
                    for (i = 1; i < numberofChannels+1; i++) {
                        _fileOutputTwo.write("Sensor " + i + ",");
                    }
                    _fileOutputTwo.newLine();
                    _writeHeaderTwo = false;
                }
                _fileOutputTwo.write(peripheral.getAddress());
                _fileOutputTwo.write(",");
                _fileOutputTwo.write(9);
                _fileOutputTwo.write(strDate + ",");
                for (i = 0; numberofChannels > i; i++) {
                    _fileOutputTwo.write(String.valueOf(c[i] / 10f) + ",");
                }
                L.e("Writing to log file at: " + _fileOutputTwo.toString());
                _fileOutputTwo.newLine();
            }
        } finally {

            // Only the first writer is flushed after each row; rows for the second file reach it
            // when its buffer fills or it is closed.
            _fileOutput.flush();
        }
    }

    /**
     * Closing each BufferedWriter also closes its OutputStreamWriter. An exception from any close
     * skips the isRecording reset, and it is swallowed. The closed files take no more rows until
     * createLogFile opens new ones.
     */
    void stopRecording() {

        // The notification is removed and isLogFileCreated is cleared before the writers close,
        // because the receiver checks that flag before writing a row.
        stopNotification();
        isLogFileCreated = false;
        try {

            if (_fileOutput != null) {

                L.e("Stop recording of data");
                _fileOutput.close();
                _oswriter.close();
                // The blinking record icon stops together with the close of the first file.
                findViewById(R.id.record).clearAnimation();
            }
            if (_fileOutputTwo != null) {
                _fileOutputTwo.close();
                _oswriterTwo.close();
            }
            isRecording = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
     protected void onDestroy(){
         // Receivers are removed first so that no broadcast reaches the fragments while the
         // activity is torn down.
         LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
         LocalBroadcastManager.getInstance(this).unregisterReceiver(mBleDisconnectReceiver);
         // Leaving while recording closes the log files and the recording notification.
         stopRecording();
        // Clean up our mess.
         L.d("Call to this in disconnection event ");
        // For each peripheral the queue is cleared and a disconnect is queued, then the main
        // thread sleeps for one second; two peripherals hold onDestroy for about two seconds.
        for (Peripheral peripheral : peripherals)
        {
            L.d("Looping through peripherals ");
            gattManager.cancelCurrentOperationBundle();
            gattManager.emptyQueue();
            gattManager.queue(new GattDisconnectOperation(BleConnectionManager.getDevice(peripheral.getAddress())));
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();

    }

    @Override
    public void addEntry(int[] data, Peripheral peripheral) {
        // Page 0 may not exist yet or may be in the middle of a rebuild; readings that arrive then
        // are not shown.
        if(sensorLinearGraphFragment!=null && !sensorLinearGraphFragment.isDetached()) {
            sensorLinearGraphFragment.showSensorData(data, peripheral.getUniqueNumber());
        }
    }

    public void togglePlayPause()
    {
        // The icon shows the action the next tap takes: pause while playing, play while paused.
        isPlaying = !isPlaying;
        if(isPlaying)
        {
            ((ImageView)findViewById(R.id.play)).setImageResource(R.drawable.ic_pause_black_24dp);
        }
        else
        {
            ((ImageView)findViewById(R.id.play)).setImageResource(R.drawable.ic_play_arrow_black_24dp);
        }
    }

    public void modifyGraph(CardView cardView,int index,int peripheralIndex){
        // Hands the card change straight to the graph page, which must already have been created.
        sensorLinearGraphFragment.modifyGraph(cardView, index, peripheralIndex);
    }

    public void toggleRecording() {
        // Starting blinks the icon, opens the log files and posts the notification; stopping goes
        // through stopRecording, which undoes all three.
        if (!isRecording) {
            isRecording = true;
        } else {
            isRecording = false;
        }
        if (isRecording) {
            blink();
            createLogFile();
            startNotification();
            L.e("Starting Recording of data");
            ((ImageView)findViewById(R.id.record)).setImageResource(R.drawable.ic_stop_black_24dp);
        } else {
            stopRecording();
            ((ImageView)findViewById(R.id.record)).setImageResource(R.drawable.ic_fiber_manual_record_red_24dp);
        }
    }

    private void blink() {
        // The animation is created once and reused; stopRecording clears it from the icon.
        if (anim == null) {
            anim = new AlphaAnimation(0.0f, 1.0f);
        }
        // Fades the record icon in over 500 ms and back out again, repeating without end.
        anim.setDuration(500);
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        findViewById(R.id.record).startAnimation(anim);
    }

    @Override
    public void updateCharacteristics(Peripheral peripheral, int value, UUID filterUuid) {
        // Only the low byte of value is sent; for example, 300 is sent as 44, since 300 & 0xFF =
        // 44.
        byte[] dataPacket = new byte[]{(byte) (value & 0xFF)};
        BluetoothDevice device = BleConnectionManager.getDevice(peripheral.getAddress());
        GattCharacteristicWriteOperation operation = new GattCharacteristicWriteOperation(device,
                GattServices.CHANNEL_SERVICE_UUID,filterUuid, dataPacket);
        // Writes target a characteristic of the channel service and run in queue order, after any
        // operations already pending.
        gattManager.queue(operation);
    }

    /**
     * Same as the int form, except that the given bytes are sent unchanged.
     */
    public void updateCharacteristics(Peripheral peripheral, byte[] value, UUID characteristicUuid) {

        BluetoothDevice device = BleConnectionManager.getDevice(peripheral.getAddress());
        GattCharacteristicWriteOperation operation = new GattCharacteristicWriteOperation(device,
                GattServices.CHANNEL_SERVICE_UUID, characteristicUuid, value);
        gattManager.queue(operation);

    }

    @Override
    public void readCharacteristic(Peripheral peripheral, UUID service, UUID characteristic,GattCharacteristicReadCallback cb) {

        BluetoothDevice device = BleConnectionManager.getDevice(peripheral.getAddress());
        GattCharacteristicReadOperation operation = new GattCharacteristicReadOperation(device,
                service, characteristic, cb);
        // The value comes back later through cb, when the queued read runs.
        gattManager.queue(operation);

    }


    /**
     * Only request code 1 and the first result are looked at; a cancelled request, with no result,
     * counts as denied. A grant sets isRecording but creates no log file or notification, so rows
     * are written only if a log file already exists.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case FileUtil.REQUEST_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    L.d("ContentValues", "external memory card permission granted");
                    isRecording = true;
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle("Functionality limited");
                    alertDialog.setMessage("Since memory card access has not been granted, this app will not be able to record data.");
                    alertDialog.setPositiveButton(android.R.string.ok, null);
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    alertDialog.show();
                }
                break;
        }
    }

    public void setLogLocation() {
        final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                .newDirectoryName("PririRix Data")
                .build();
        L.d("Directory Chooser Config -> " + config);
        // Shows the directory chooser; the choice or the cancel comes back through
        // onSelectDirectory or onCancelChooser.
        mDialog = DirectoryChooserFragment.newInstance(config);
        mDialog.show(getFragmentManager(), null);
        L.d("Fragment Manager -> " + getFragmentManager());
    }

    @Override
    public void onSelectDirectory(@NonNull String path) {

        L.d(" Log Path: " + path);
        // An empty path is not saved, and the dialog closes in either case.
        if (path != null && path.length() > 0) {
            // Update New Log File Path to use.
            Context  context = getApplicationContext();
            SharedPreferences.Editor sharedPreferencesEditor =
                    PreferenceManager.getDefaultSharedPreferences(context).edit();
            sharedPreferencesEditor.putString(ApplicationConstants.USERLOGPATH, path);
            sharedPreferencesEditor.apply();
        }
        mDialog.dismiss();
    }

    @Override
    public void onCancelChooser() {
        mDialog.dismiss();
    }


    /**
     * Handles sharing log selections.
     **/
    public void onShareClicked() {
        // Sharing is refused while recording, because the log files are still open for writing.
        if (isRecording) {
            Toast.makeText(this, "Please stop recording before sharing the log file.", Toast.LENGTH_SHORT).show();
        } else {
            final File root = new File(FileUtil.getAppLogPath(getApplicationContext()));
            // Only .csv files directly inside the log folder are listed; listFiles returns null
            // when the folder is missing or unreadable, which leads to the toast below.
            File[] filesAndDirs = root.listFiles(
                    pathname -> pathname.getPath().endsWith(".csv"));
            if (filesAndDirs != null) {
                // Sorted newest first by modification time, so the dialog's selected indexes map
                // back into this sorted array.
                Arrays.sort(filesAndDirs, (o1, o2) -> {
                    if (o2.lastModified() < o1.lastModified()) {
                        return -1;
                    } else if (o2.lastModified() == o1.lastModified()) {
                        return 0;
                    } else {
                        return 1;
                    }
                });
                final String[] theNamesOfFiles = new String[filesAndDirs.length];
                for (int i = 0; i < theNamesOfFiles.length; i++) {
                    theNamesOfFiles[i] = filesAndDirs[i].getName();
                }
                new MaterialDialog.Builder(this)
                        .title("Please select log files you want to share.")
                        .items(theNamesOfFiles)
                        .itemsCallbackMultiChoice(null,
                                (dialog, which, text) -> {
                                    if (which != null) {
                                        // Create list of URIS.
                                        ArrayList<Uri> uris = new ArrayList<>();

                                        for (Integer index : which) {
                                            // Each file is shared through a content URI from the
                                            // FileProvider rather than as a file path.
                                            Uri uri = FileProvider.getUriForFile(SensorGraphActivity.this,
                                                    "com.priririx.smartapp.fileprovider", filesAndDirs[index]);
                                            uris.add(uri);
                                        }

                                        shareViaEmail(uris);
                                    }
                                    return true;
                                })
                        .negativeText("Cancel")
                        .positiveText("Share")
                        .show();
            } else {
                Toast.makeText(this, "No log file exists for sharing.", Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void shareViaEmail(ArrayList<Uri> uriList) {

        // A null or empty list only shows a toast.
        if (uriList != null && !uriList.isEmpty()) {

            // All the chosen files are sent in one multi-item intent through a chooser.
            final Intent intentShareFile = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intentShareFile.setType("application/csv");
            intentShareFile.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "PririRix Sensor Log Data");
            startActivity(Intent.createChooser(intentShareFile, "Share File"));

        } else {
            Toast.makeText(this, "No files selected to share.", Toast.LENGTH_SHORT).show();
        }

    }

    public void dismissPairingDialog()
    {

        // Looks up a pairing dialog under the tag DialogFragment_PAIRING; if one is present, it is
        // dismissed and then removed from the fragment manager.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("DialogFragment_PAIRING");
        // See if our fragment is present.
        if (prev != null) {
            // Dismiss the dialog if it's open.
            DialogFragment df = (DialogFragment)prev;
            df.dismiss();
            getSupportFragmentManager().beginTransaction().remove(prev).commit();
        }

    }

    void startNotification() {

        Intent actionIntent = new Intent(SensorGraphActivity.this, SensorGraphActivity.class);
        // CLEAR_TOP together with SINGLE_TOP makes a tap return to the running instance rather
        // than stack a new one.
        actionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // This intent is of type Pending Intent.
        PendingIntent pa = PendingIntent.getActivity(SensorGraphActivity.this, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
         // The notification is built once and reused for later recordings.
         if (notification==null) {
             Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.vec_white);
             notification = new NotificationCompat.Builder(getApplicationContext(), ApplicationConstants.NOTIFICATION_CHANNEL)
                     .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                     .setSmallIcon(R.drawable.ic_play_circle_outline_black_24dp)
                     .addAction(R.drawable.ic_fiber_manual_record_red_24dp, "Record", pa)
                     .setContentTitle("PririRix")
                     .setContentText("Recording...")
                     .setOngoing(true)
                     .setLargeIcon(bm)
                     .build();
             // Ongoing keeps it from being swiped away, and AUTO_CANCEL removes it when it is
             // tapped.
             notification.flags |= Notification.FLAG_AUTO_CANCEL;
         }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Posted under id 507, the same id that stopNotification cancels.
        notificationManager.notify(507, notification);
    }


    void stopNotification() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.cancel(507);
    }

}
