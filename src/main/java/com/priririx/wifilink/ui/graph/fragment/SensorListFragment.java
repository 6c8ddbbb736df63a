/*
 * Shows live per-sensor capacitance for one connected peripheral in a list, and relays device
 * traffic over the network. The hosting activity must implement OnSensorListInteractionListener,
 * which carries every characteristic read and write. updateCapacitance and sendAck format text
 * lines into the shared outgoingMessages queue while channelActive is set. MyDatagramReceiver
 * threads drain that queue as UDP datagrams to address on port + id, and parse incoming datagrams
 * into characteristic writes and reads. CommunicationThread does the same over a TCP socket, and
 * two seek bars push filter and output-rate values to the device when the user releases them.
 */
package com.priririx.wifilink.ui.graph.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.github.florent37.materialviewpager.header.MaterialViewPagerHeaderDecorator;
import com.priririx.wifilink.R;
import com.priririx.wifilink.bluetooth.gatt.GattCharacteristicReadCallback;
import com.priririx.wifilink.data.model.Peripheral;
import com.priririx.wifilink.data.model.SensorUIElement;
import com.priririx.wifilink.data.remote.GattServices;
import com.priririx.wifilink.ui.home.fragment.SensorRecyclerViewAdapter;
import com.priririx.wifilink.util.AppUtil;
import com.priririx.wifilink.util.ApplicationConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import org.droidparts.Injector;
import org.droidparts.util.L;

/**
 * Arguments must come from newInstance, because onCreate reads the peripheral, index, address and
 * port back from the bundle with no fallback.
 */
public class SensorListFragment extends Fragment {

    private static final boolean GRID_LAYOUT = false;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.frequency)
    SeekBar frequencySeekBar;

    @BindView(R.id.filtering)
    SeekBar filterSeekBar;

    @BindView(R.id.filterText)
    TextView textSeekBarFilter;

    @BindView(R.id.frequencyText)
    TextView textSeekBarFrequency;



    /**
     * Holds one SensorUIElement per sensor, created on the first updateCapacitance call. Its size
     * also chooses between the 16-channel and the standard service UUIDs: more than 10 entries
     * selects the 16-channel ones.
     */
    private List<SensorUIElement> items;
    /**
     * Stays null until the first updateCapacitance call, so that null check marks the one-time
     * list and seek-bar setup.
     */
    private SensorRecyclerViewAdapter sensorRecyclerViewAdapter = null;

    /**
     * Latches to true once the fragment has been visible, and the global-layout listener waits for
     * it before the tutorial check runs.
     */
    boolean isVisibleToUser = false;
    boolean isListLoaded = false;
    /**
     * Gates every enqueue into outgoingMessages. It starts true, a CommunicationThread sets it
     * true on start, and sets it false once its loop ends.
     */
    boolean channelActive = true;
    Peripheral peripheral;
    Handler updateConversationHandler;
    Thread serverThread = null;
    /**
     * Built as a LinkedBlockingQueue because it is filled from the UI thread and from GATT
     * callbacks and drained by network threads. Each entry is one CRLF-terminated text line or
     * reply.
     */
    Queue<String> outgoingMessages;
    boolean sendMessage = false;
    int count = 0;
    private ServerSocket serverSocket;
    private TextView text;
    /**
     * Base port. The UDP destination and the TCP listening port are both port + id.
     */
    int port;
    /**
     * Zero-based index derived in onCreate from the value passed to newInstance. For example, port
     * 5000 and a value of 3 give id 2 and target port 5002.
     */
    int id;
    String address;
    /**
     * Receiver started in onResume and stopped in onPause. Its own loop also reads this field, and
     * closes its socket and exits when it finds it null after handling a datagram.
     */
    private MyDatagramReceiver myDatagramReceiver = null;

    /**
     * Logs the text of the most recent datagram, and does nothing while no receiver has been
     * started.
     */
    private Runnable updateTextMessage = new Runnable() {
        @Override
        public void run() {
            if (myDatagramReceiver != null) {
                Log.e("Received Message", myDatagramReceiver.getLastMessage());
            }
        }
    };

    public Peripheral getPeripheral() {
        return peripheral;
    }

    OnSensorListInteractionListener mListener;

    public void setPeripheral(Peripheral peripheral) {
        this.peripheral = peripheral;
    }

    /**
     * Packs the peripheral, a one-based index, the destination host and the base port into the
     * arguments bundle, which onCreate unpacks.
     */
    public static SensorListFragment newInstance(Peripheral peripheral,int value,String address,int port) {
        SensorListFragment sensorListFragment = new SensorListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ApplicationConstants.PERIPHERAL, peripheral);
        args.putInt("",value);
        args.putString("Address",address);
        args.putInt("Port",port);
        sensorListFragment.setArguments(args);
        return sensorListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        peripheral = (Peripheral) bundle.getSerializable(ApplicationConstants.PERIPHERAL);
        // One is subtracted so the port offset starts at zero for the first index.
        id =  bundle.getInt("")-1;
        address = bundle.getString("Address");
        port=bundle.getInt("Port");

        // Starts a second MyDatagramReceiver kept in serverThread, separate from the one started
        // in onResume. Both threads drain the same outgoingMessages queue.
        updateConversationHandler = new Handler();
        this.serverThread = new MyDatagramReceiver();
        this.serverThread.start();
        outgoingMessages = new LinkedBlockingQueue<String>();
    }

    /**
     * Stops the receiver started in onCreate through its flag, then closes the TCP server socket
     * and prints any failure to close it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MyDatagramReceiver) serverThread).kill();
        try {
            serverSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClick(View view) {

       sendMessage=true;
    }


    /**
     * Builds the subnet broadcast address from the current Wi-Fi DHCP lease: keep the network bits
     * of the IP and set every host bit.
     */
    private InetAddress getBroadcastAddress() throws IOException {
        WifiManager wifi = (WifiManager) Injector.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        // DhcpInfo keeps the first octet in the lowest byte of the int, so shifting by k*8 for k
        // from 0 to 3 emits the octets in address order.
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) (broadcast >> (k * 8));
        return InetAddress.getByAddress(quads);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recyclerview, container, false);
    }


    /**
     * Records visibility so the first layout pass after the page is shown can start the tutorial.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        L.d(" Visible to User: " + isVisibleToUser);

        // Only true is stored, so a later hidden hint does not reset the flag, and the tutorial
        // check is not blocked once the page has been seen.
        if (isVisibleToUser) {
            this.isVisibleToUser = isVisibleToUser;
        }
    }

    /**
     * Binds the views, prepares an empty list with a header decorator, and sets up the filter seek
     * bar. The adapter itself is attached later, by updateCapacitance.
     */
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        items = new ArrayList<>();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

//        Add header decorator to the list

        mRecyclerView.addItemDecoration(new MaterialViewPagerHeaderDecorator());

        // Global layout fires on every layout pass. The isListLoaded guard reduces this to one
        // tutorial check, taken on the first pass after the page became visible.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (isVisibleToUser && !isListLoaded) {

                    isListLoaded = true;
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                    //Check If Shared Preference for Tutorial is true
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    L.d(" Start Turorial : " + sharedPreferences.getBoolean(ApplicationConstants.COMPLETED_ONBOARDING_SENSOR_LIST_TUTORIAL, false));
                    // The tutorial shows only while the onboarding flag is absent or false.
                    // onSequenceFinish sets it, so a completed tutorial is never repeated.
                    if (!sharedPreferences.getBoolean(ApplicationConstants.COMPLETED_ONBOARDING_SENSOR_LIST_TUTORIAL, false)) {
                        //Work for tutorial to show
                        startTutorial();
                    }
                }
            }
        });

        // The filter value ranges from 0 to 255, and the label shows the current progress before
        // any change.
        filterSeekBar.setMax(255);
        filterSeekBar.setOnSeekBarChangeListener(seekBarChangeListenerFilter);
        textSeekBarFilter.setText("Filtering:     " + filterSeekBar.getProgress());

    }



    /**
     * Starts a fresh receiver on each resume, replacing the reference to any earlier one, so each
     * pause/resume cycle gets a new UDP socket.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.myDatagramReceiver = new MyDatagramReceiver();
        this.myDatagramReceiver.start();

         L.d(" On Resume Called : ");

    }

    /**
     * Only sets the receiver's stop flag. The thread exits at its next loop check and closes its
     * socket there.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.myDatagramReceiver.kill();
    }

    /**
     * Runs three tap-target highlights in order: the sensor label inside the list, the filter bar,
     * and the frequency bar. It finds the label inside mRecyclerView, so at least one row should
     * be laid out first.
     */
    void startTutorial() {


        TapTargetSequence sequence = new TapTargetSequence(getActivity())
                .targets(
                        getTapTarget(mRecyclerView.findViewById(R.id.textSensorLabel), "Sensors List", "Tap on the list of sensors to show or hide them on graph."),
                        getTapTarget(filterSeekBar, "Filter Size", "This lets you change the filter size used in capacitance calculation"),
                        getTapTarget(frequencySeekBar, "Output Data Rate", " You can adjust the output frequency "))
                .listener(new TapTargetSequence.Listener() {

                    // Persists completion with apply(), so the layout listener skips the tutorial
                    // on later visits.
                    @Override
                    public void onSequenceFinish() {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                        sharedPreferencesEditor.putBoolean(ApplicationConstants.COMPLETED_ONBOARDING_SENSOR_LIST_TUTORIAL, true);
                        sharedPreferencesEditor.apply();
                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

                    }

                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {

                    }
                });
        sequence.start();

    }

    /**
     * Applies one shared style to every tutorial target. cancelable(false) keeps taps outside the
     * target from dismissing it.
     */
    private TapTarget getTapTarget(View view, String title, String description) {
        return TapTarget.forView(view, title, description)
                .dimColor(android.R.color.holo_blue_dark)
                .outerCircleColor(R.color.slide_3)
                .targetCircleColor(R.color.bright_pink)
                .textColor(android.R.color.white)
                .cancelable(false)
                .targetRadius(30)
                .transparentTarget(false);
    }

    /**
     * Fails fast with a RuntimeException when the host does not implement the listener, since
     * every device read and write goes through mListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnSensorListInteractionListener) {
            mListener = (OnSensorListInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Clears the listener so the fragment holds no reference to a detached activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Updates the label on every progress change, but sends the value to the device only when the
     * user lets go of the thumb.
     */
    SeekBar.OnSeekBarChangeListener seekBarChangeListenerFilter= new SeekBar.OnSeekBarChangeListener() {

        int selectedValue;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            L.d(" On Progress changed for filtering SeekBar ->  : "+progress);
            textSeekBarFilter.setText("Filtering:     "+progress);
            // Stores the latest progress so onStopTrackingTouch can send it without reading the
            // bar again.
            selectedValue=progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // The sensor count decides the target. With 16 channels the list has more than 10
            // items, so the value goes to the 16-channel filter UUID; otherwise it goes to the
            // standard one.
            if (items.size() > 10) {
                mListener.updateCharacteristics(peripheral,
                        selectedValue, GattServices.FILTER_16CHANNEL_SERVICE_UUID);
            } else {
                mListener.updateCharacteristics(peripheral,
                        selectedValue, GattServices.FILTER_CHANNEL_SERVICE_UUID);
            }
        }
    };

    /**
     * Same pattern as the filter bar, but for the output data rate. Its maximum and first value
     * come from updateCapacitance.
     */
    SeekBar.OnSeekBarChangeListener seekBarChangeListenerFrequency = new SeekBar.OnSeekBarChangeListener() {

        int selectedValue;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Clamps 0 up to 1, so the smallest rate shown and sent is 1. For example, dragging to
            // the far left sends 1, not 0.
            if(progress == 0) {
                progress = 1;
            }
            textSeekBarFrequency.setText("Frequency: " + progress);
            selectedValue=progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Chooses the 16-channel frequency UUID when more than 10 sensors are listed, matching
            // the rule used for the initial write in updateCapacitance.
            if (items.size() > 10) {
                mListener.updateCharacteristics(peripheral, selectedValue, GattServices.FREQUENCY_16CHANNEL_SERVICE_UUID);
            } else {
                mListener.updateCharacteristics(peripheral, selectedValue, GattServices.FREQUENCY_CHANNEL_SERVICE_UUID);
            }
        }
    };


    // This interface is used to communicate and write data to device.
    public interface OnSensorListInteractionListener {

        /**
         * Reads a characteristic from the given service, and hands the raw bytes to the callback.
         * The network paths turn those bytes into reply lines.
         */
        void readCharacteristic(Peripheral peripheral, UUID serviceUuid,
                                UUID characteristicUuid, GattCharacteristicReadCallback callback);

        /**
         * Writes an integer value, as used by the two seek bars and the initial frequency setting.
         */
        void updateCharacteristics(Peripheral peripheral,
                                   int val, UUID characteristicUuid);

        /**
         * Writes a raw byte payload, as used for the commands parsed from TCP lines and UDP
         * datagrams.
         */
        void updateCharacteristics(Peripheral peripheral,
                                   byte[] val, UUID characteristicUuid);

    }

    public void updateConnection(boolean connection)
    {
    }

    /**
     * Turns a device status pair into a text line for the network channel. data[1] selects the
     * group, 16 for SD-card status or 32 for wireless jam sync, and data[0] selects the message
     * within it.
     */
    public void sendAck(int[] data)
    {

        String message = "";
        // Codes with no matching case leave message at its initial value, and it is still queued
        // when channelActive is set.
        switch (data[1]) {

            case 16:

                switch (data[0]) {

                    case 1:

                        message = "#SD-Card Failed Initialization. \r\n";
                        break;

                    case 2:

                        message = "#SD-Card Started Recording Successfully. \r\n";
                        break;

                    case 3:

                        message = "#SD-Card Stopped Recording. \r\n";
                        break;

                    case 4:

                        message = "#SD-Card File Tag set. \r\n ";
                        break;

                    case 5:

                        message = "#SD-Card Writting Successfully. \r\n";
                        break;

                    case 6:

                        message = "#SD-Card Write Failed. \r\n";
                        break;
                }
                break;

            case 32:

                switch (data[0])
                {
                    case 1:
                        message = "#WJ-Device Wirelessly Jamsynced. \r\n";
                        break;
                    case 2:
                        message = "#WJ-Device Wirelessly Re-Jammed.\t\r\n";
                        break;
                }
                break;
        }
        // Nothing is queued while channelActive is false, so status lines are dropped rather than
        // buffered.
        if (channelActive)
            outgoingMessages.add(message);
    }

    /**
     * Called with each capacitance frame. It forwards 16-sensor frames as a CSV line, builds the
     * list and seek bars on the first call, then refreshes the displayed values.
     */
    public void updateCapacitance(int[] capacitance) {


        int sensorCount = AppUtil.getSensorCount(capacitance);

        // Only 16-sensor frames go to the network. Each one is a CSV line of the 16 values, ten
        // 0.0 placeholders, then one or two combined 32-bit numbers.
        if(sensorCount == 16)  // Added Condition for sending dummy sensor capacitance for tcp and udp
        {
            String message = "";

            for (int index = 0; index < sensorCount; index++) {

                // Raw values are in tenths. For example, 123 becomes 12.3.
                message = message + ((float) capacitance[index] / 10) + ",";
            }

            for (int i = 0; i < 10; i++) {

                message = message + "0.0" + ",";
            }

            // Entries 16 and 17 form one number, high half shifted by 16. For example, 1 and 5
            // give 65536 + 5 = 65541.
            message = message + ((capacitance[16] << 16) + capacitance[17]);

            // A second combined number from entries 18 and 19 is added only when the frame carries
            // at least 20 entries.
            if (capacitance.length >= 20) {

                message = message + "," + ((capacitance[18] << 16) + capacitance[19]);
            }

            message = message + "\r\n";

            if (channelActive) {
                outgoingMessages.add(message);
            }
        }



        // Runs once, because the adapter is assigned inside. It creates one row per sensor,
        // attaches the adapter, and sets the frequency bar's default, which it also writes to the
        // device.
        if (sensorRecyclerViewAdapter == null) {

            for (int index = 0; index < sensorCount; index++) {

                SensorUIElement sensorUIElement = new SensorUIElement();
                sensorUIElement.setCapacitanceValue("");
                sensorUIElement.setIndex(index);
                items.add(sensorUIElement);
            }

            sensorRecyclerViewAdapter = new SensorRecyclerViewAdapter(items, this,
                    peripheral);
            sensorRecyclerViewAdapter.setRecyclerView(mRecyclerView);
            mRecyclerView.setAdapter(sensorRecyclerViewAdapter);
            mRecyclerView.setNestedScrollingEnabled(false);

            int defaultFrequencyValue;

            // With more than 10 sensors the rate tops out at 120, otherwise at 200. The bar starts
            // at its maximum.
            if (sensorCount > 10) {
                defaultFrequencyValue = 120;
            } else {
                defaultFrequencyValue = 200;
            }

            frequencySeekBar.setMax(defaultFrequencyValue);
            frequencySeekBar.setProgress(defaultFrequencyValue);
            frequencySeekBar.setOnSeekBarChangeListener(seekBarChangeListenerFrequency);
            textSeekBarFrequency.setText("Frequency: "+ frequencySeekBar.getProgress());

            // Checking 120 here picks the same UUID branch as the sensorCount > 10 test above.
            if (defaultFrequencyValue == 120) {
                mListener.updateCharacteristics(peripheral, defaultFrequencyValue, GattServices.FREQUENCY_16CHANNEL_SERVICE_UUID);
            } else {
                mListener.updateCharacteristics(peripheral, defaultFrequencyValue, GattServices.FREQUENCY_CHANNEL_SERVICE_UUID);
            }
        }

        // Stores each value, in tenths, in its list element, and also writes it straight into any
        // row view currently bound. Rows scrolled off screen get the value from the element when
        // they are bound again.
        if (capacitance != null) {
            for (int index = 0; index < sensorCount; index++) {

                float val = capacitance[index];
                items.get(index).setCapacitanceValue(val / 10 + "");
                // findViewHolderForAdapterPosition returns null for rows that are not laid out,
                // hence the null check below.
                SensorRecyclerViewAdapter.ViewHolder nViewHolder = (SensorRecyclerViewAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(index);

                if (nViewHolder != null) {
                    nViewHolder.textSensorLabel.setText("Sensor: " + (index + 1));
                    nViewHolder.textCapacitance.setText(val / 10 + "");
                }
            }

            // Tells the adapter that values are now present, after the first complete refresh
            // pass.
            sensorRecyclerViewAdapter.setViewLoaded(true);
        }
    }

    /**
     * Toggles one sensor card between selected (red) and unselected (green), keeping the state in
     * the card view's tag.
     */
    public void updateSensorView(int index) {

        SensorRecyclerViewAdapter.ViewHolder nViewHolder = (SensorRecyclerViewAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(index);
        // The tag must already hold a Boolean. A false tag becomes true and turns the card red,
        // and a true tag becomes false and turns it green.
        if (!(boolean) nViewHolder.cardView.getTag()) {

            nViewHolder.cardView.setTag(true);
            nViewHolder.cardView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorRed));
        } else {

            nViewHolder.cardView.setTag(false);
            nViewHolder.cardView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.green));
        }
    }



    /**
     * Binds the TCP server socket on port + id, the same port the UDP sender targets. It keeps
     * starting CommunicationThread instances on new threads until this thread is interrupted.
     */
    class ServerThread implements Runnable {

        @Override
        public void run() {
            Socket socket = null;
            try {

                serverSocket = new ServerSocket(port+id);
            } catch (IOException e) {
                e.printStackTrace();
            }
            while (!Thread.currentThread().isInterrupted()) {

                try {



                    CommunicationThread commThread = new CommunicationThread(socket);
                    new Thread(commThread).start();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles one TCP peer. It drains outgoingMessages to the peer, and reads CRLF-style command
     * lines that map to the same characteristic writes and reads as the UDP path.
     */
    class CommunicationThread implements Runnable {

        private Socket clientSocket;
        private BufferedReader input;
        private InputStream instream;

        /**
         * Uses 1000-byte socket buffers and a line reader over the raw stream. Any exception while
         * setting them up is swallowed.
         */
        public CommunicationThread(Socket clientSocket) {

            this.clientSocket = clientSocket;

            try {
                this.clientSocket.setReceiveBufferSize(1000);
                this.clientSocket.setSendBufferSize(1000);
                this.instream = clientSocket.getInputStream();
                this.input = new BufferedReader(new InputStreamReader(this.instream));
            } catch (Exception e) {

            }
        }

        public void run() {

            try {


                // The writer is final so the read callbacks below can write replies directly on
                // this connection.
                final BufferedWriter out = new BufferedWriter( new OutputStreamWriter(clientSocket.getOutputStream()));
                clientSocket.setTcpNoDelay(true);
                // Opens the gate for producers and drops any lines queued before this peer
                // connected, so the peer receives only fresh data.
                channelActive=true;
                outgoingMessages.clear();
                while (!Thread.currentThread().isInterrupted()) {

                    // Writes every pending line, and a failed write drops only that line. The
                    // single flush afterwards, together with setTcpNoDelay, sends the batch at
                    // once.
                    while(outgoingMessages.size()>0) {

                        try {

                            out.write(outgoingMessages.remove());

                        }
                        catch (Exception e )
                        {

                        }
                    }
                    out.flush();


                    // Checking available() before readLine keeps the loop from blocking on input,
                    // so queued output keeps flowing while the peer is silent.
                    if (instream.available() > 0) {

                        String read = input.readLine();
                        // The file tag is the text starting four characters after TAG. For
                        // example, TAG=take1 sends the bytes of take1 to the SD-card file-name
                        // characteristic.
                        if (read.contains("TAG")) {
                            int inx = read.indexOf("TAG");
                            byte[] b = read.substring(inx + 4).getBytes();
                            mListener.updateCharacteristics(peripheral, b,
                                    GattServices.SDCARD_FILE_NAME_16CHANNEL_SERVICE_UUID);

                        } else if (read.contains("")) {
                            int inx = read.indexOf("");
                            // Record and filename flags are single decimal digits taken from the
                            // fixed offsets 3 and 4 after the located index. For example, digits 1
                            // and 0 send {1, 0} to the SD-card control characteristic.
                            byte record = (byte) (Integer.parseInt(read.substring(inx + 3, inx + 4)));
                            byte filename = (byte) (Integer.parseInt(read.substring(inx + 4, inx + 5)));
                            mListener.updateCharacteristics(peripheral, new byte[]{record, filename},
                                    GattServices.SDCARD_CONTROL_16CHANNEL_SERVICE_UUID);

                        } else if (read.contains("")) {



                               // Each reply is decoded with the platform default charset, written
                               // as its own line, and flushed right away from the GATT callback
                               // thread.
                               GattCharacteristicReadCallback data_callback_sn = new GattCharacteristicReadCallback() {
                                    @Override
                                    public void call(byte[] characteristic) {
                                        try {
                                            out.write("" + new String(characteristic) + "\r\n");
                                            out.flush();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };

                                GattCharacteristicReadCallback data_callback_fw = new GattCharacteristicReadCallback() {
                                    @Override
                                    public void call(byte[] characteristic) {
                                        try {
                                            out.write("" + new String(characteristic) + "\r\n");
                                            out.flush();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                // Both reads are started one after the other. The peer receives
                                // the firmware and serial lines in whatever order the callbacks
                                // fire.
                                mListener.readCharacteristic(peripheral, GattServices.DEVICE_INFO_SERVICE, GattServices.FW_CHARACTERISTIC, data_callback_fw);
                                mListener.readCharacteristic(peripheral, GattServices.DEVICE_INFO_SERVICE, GattServices.SERIAL_CHARACTERISTIC, data_callback_sn);

                        } else if (read.contains("")) {

                            int inx = read.indexOf("");

                            if (read.contains("")) {

                                mListener.updateCharacteristics(peripheral, new byte[]{},
                                        GattServices.TIMECODE_CHARACTERISTIC);

                            } else if (read.contains("")) {

                                mListener.updateCharacteristics(peripheral, new byte[]{},
                                        GattServices.TIMECODE_CHARACTERISTIC);

                            } else {

                                // Mode and jam flag are single digits at offsets 3 and 4, sent
                                // together as a two-byte timecode payload.
                                byte mode = (byte) (Integer.parseInt(read.substring(inx + 3, inx + 4)));
                                byte ldJam = (byte) (Integer.parseInt(read.substring(inx + 4, inx + 5)));
                                mListener.updateCharacteristics(peripheral, new byte[]{mode, ldJam},
                                        GattServices.TIMECODE_CHARACTERISTIC);
                            }



                        }
                        else if (read.contains("TURBO"))
                        {
                            // Contains 0 maps to '+', else contains 1 maps to '-', and any other
                            // line stays '+'. For example, TURBO1 sends '-', but TURBO10 sends '+'
                            // because the 0 check comes first.
                            byte turboMessage = '+';
                            if (read.contains("0"))
                                turboMessage = '+';
                            else if (read.contains("1"))
                                turboMessage = '-';


                            mListener.updateCharacteristics(peripheral, new byte[]{turboMessage},
                                    GattServices.STATE_MACHINE_CHARACTERISTIC);
                        }
                        else if (read.contains(""))  // Wireless Jamsync timecode
                        {
                            // Expects =HH:MM:SS:FF;rate.fraction followed by Fps. Each separator
                            // is searched after the previous one, so the fields must appear in
                            // exactly that order.
                            int seperator_1 = read.indexOf("=");
                            int seperator_2 = read.indexOf(":",seperator_1+1 );
                            int seperator_3 = read.indexOf(":",seperator_2+1);
                            int seperator_4 = read.indexOf(":",seperator_3+1);
                            int seperator_5 = read.indexOf(";",seperator_4+1);
                            int seperator_6 = read.indexOf(".",seperator_5+1);
                            int seperator_7 = read.indexOf("Fps",seperator_6+1);

                            // Example: =01:02:03:04;25.00Fps gives hour 1, minute 2, second 3,
                            // frame 4 and rate 25.
                            byte TC_HOUR = Byte.parseByte(read.substring(seperator_1+1,seperator_2));
                            byte TC_MIN = Byte.parseByte(read.substring(seperator_2+1,seperator_3));
                            byte TC_SEC = Byte.parseByte(read.substring(seperator_3+1,seperator_4));
                            byte TC_Frame = Byte.parseByte(read.substring(seperator_4+1,seperator_5));
                            byte fps = Byte.parseByte(read.substring(seperator_5+1,seperator_6));
                            // The fraction is parsed only as a check and then discarded. A value
                            // outside the byte range, or a missing dot, throws and ends this
                            // connection's loop.
                            Byte.parseByte(read.substring(seperator_6+1, seperator_7));
                            byte wireless_Jamsync_id = 'W';
                            byte frame_rate_id = 1;

                            // Maps the integer frame rate to the device's rate id. Any unlisted
                            // rate keeps the default id 1, the same as 30. For example, rate 25
                            // maps to id 2.
                            switch (fps) {
                                case 23: {
                                    frame_rate_id = 5;
                                    break;
                                }
                                case 24: {
                                    frame_rate_id = 3;
                                    break;
                                }

                                case 25: {
                                    frame_rate_id = 2;
                                    break;
                                }

                                case 29: {
                                    frame_rate_id = 4;
                                    break;
                                }

                                case 30: {
                                    frame_rate_id = 1;
                                    break;
                                }

                                case 50: {
                                    frame_rate_id = 6;
                                    break;
                                }

                                case 59: {
                                    frame_rate_id = 7;
                                    break;
                                }

                                case 60: {
                                    frame_rate_id = 8;
                                    break;
                                }

                                case 119: {
                                    frame_rate_id = 10;
                                    break;
                                }

                                case 120: {
                                    frame_rate_id = 9;
                                    break;
                                }
                                default:
                                    break;
                            }

                            // Payload order is marker 'W', rate id, hour, minute, second, frame.
                            // The example above sends {'W', 2, 1, 2, 3, 4}.
                            mListener.updateCharacteristics(peripheral, new byte[]{wireless_Jamsync_id,frame_rate_id,TC_HOUR,TC_MIN,TC_SEC,TC_Frame}, GattServices.WIRELESS_JAMSYNC_SERVICE_UUID);

                        }
                        else if (read.contains("")) {
                            GattCharacteristicReadCallback data_callback = new GattCharacteristicReadCallback() {
                                @Override
                                public void call(byte[] characteristic) {

                                    // The first byte is sign-extended to an int, so raw values
                                    // above 127 print as negative numbers.
                                    int batteryLevel = characteristic[0];
                                    try {
                                        out.write("" + batteryLevel + "\r\n");
                                        out.flush();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            mListener.readCharacteristic(peripheral, GattServices.BATTERY_SERVICE,
                                    GattServices.BATTERY_CHARACTERISTIC, data_callback);
                        }
                    }
                }
                // Reached only when the loop ends by interruption. An IOException skips it and
                // leaves channelActive set.
                channelActive=false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    class updateUIThread implements Runnable {
        private String msg;

        public updateUIThread(String str) {
            this.msg = str;
        }

        @Override
        public void run() {
        }
    }


    // Sends queued messages over UDP and handles incoming commands.
    private class  MyDatagramReceiver extends Thread {

        /**
         * Volatile so a kill() from the UI thread is seen by the loop at its next check without
         * extra locking.
         */
        private volatile boolean bKeepRunning = true;
        /**
         * Updated after each received datagram and read by updateTextMessage from another thread.
         */
        private String lastMessage = "";

        /**
         * Alternates, on one socket, between sending every queued line and polling briefly for one
         * incoming command datagram. Replies to reads are queued, so they go out on the next pass.
         */
        public void run() {
            String message;
            final byte[] buffer=new byte[1000];

            final  DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            DatagramSocket socket = null;

            try {
                // The socket is unbound to any chosen port, so it uses an ephemeral local port.
                // Replies from the peer must come back to that port.
                socket = new DatagramSocket();
                // With a 2 ms receive timeout, receive throws a timeout when nothing arrives. The
                // catch below turns that into a short wait, and the loop goes back to sending.
                socket.setSoTimeout(2);

                socket.setSendBufferSize(socket.getSendBufferSize() / 2048);
            }
            catch  (Exception e) {
                e.printStackTrace();
            }
            try {



                // Ends on kill() or when socket creation failed. In the first case the socket is
                // closed after the loop.
                while(bKeepRunning && socket != null) {
                    try {



                        while (outgoingMessages.size() > 0) {

                            byte[] bytes = outgoingMessages.remove().getBytes();
                            // The host is resolved again for every line, and each datagram goes to
                            // port + id. A send failure drops only that line.
                            InetAddress target  = InetAddress.getByName(address);
                            final DatagramPacket packet_send = new DatagramPacket(bytes, bytes.length,
                                    target, port + id);
                            try {

                                socket.send(packet_send);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    try
                    {
                        // The 1000-byte buffer limits each command, and the bytes of a longer
                        // datagram past that size are discarded.
                        socket.receive(packet);
                        // Decodes exactly the received length with the default charset, so bytes
                        // from an earlier, longer packet in the shared buffer are ignored.
                        message = new String(buffer, 0, packet.getLength());
                        lastMessage = message;
                        if(message.contains("TAG"))
                        {
                            int inx=message.indexOf("TAG");
                            // Same file-tag rule as the TCP path. Text from four characters after
                            // TAG is sent as the file name.
                            byte[] b = message.substring(inx+4).getBytes();
                            mListener.updateCharacteristics(peripheral,b,
                                    GattServices.SDCARD_FILE_NAME_16CHANNEL_SERVICE_UUID);

                        }
                        else if(message.contains(""))
                        {
                            int inx= message.indexOf("");
                            byte record = (byte)(Integer.parseInt(message.substring(inx+3,inx+4)));
                            byte filename =(byte)( Integer.parseInt(message.substring(inx+4,inx+5)));
                            mListener.updateCharacteristics(peripheral,new byte[]{record,filename},
                                    GattServices.SDCARD_CONTROL_16CHANNEL_SERVICE_UUID);

                        }
                        else if(message.contains(""))
                        {
                            GattCharacteristicReadCallback data_callback_sn =new GattCharacteristicReadCallback()
                            {
                                @Override
                                public void call(byte[] characteristic)
                                {
                                    try {
                                        // Replies are queued instead of sent here, because this
                                        // callback runs off the receiver thread. The next loop
                                        // pass delivers them to the same destination.
                                        outgoingMessages.add(""  + new String(characteristic) + "\r\n");
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            };

                            GattCharacteristicReadCallback data_callback_fw =new GattCharacteristicReadCallback()
                            {
                                @Override
                                public void call(byte[] characteristic)
                                {
                                    try {
                                        outgoingMessages.add(""  + new String(characteristic) + "\r\n");
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            mListener.readCharacteristic(peripheral, GattServices.DEVICE_INFO_SERVICE, GattServices.FW_CHARACTERISTIC, data_callback_fw);
                            mListener.readCharacteristic(peripheral, GattServices.DEVICE_INFO_SERVICE, GattServices.SERIAL_CHARACTERISTIC, data_callback_sn);

                        }
                        else if(message.contains(""))
                        {
                            int inx=message.indexOf("");
                            if(message.contains(""))
                            {
                                mListener.updateCharacteristics(peripheral,new byte[]{},
                                        GattServices.TIMECODE_CHARACTERISTIC);
                            }
                            else if(message.contains(""))
                            {
                                mListener.updateCharacteristics(peripheral,new byte[]{},
                                        GattServices.TIMECODE_CHARACTERISTIC);
                            }

                            else {
                                // Mode and jam flag come from the same digit offsets as in the TCP
                                // path.
                                byte mode = (byte) (Integer.parseInt(message.substring(inx + 3, inx + 4)));
                                byte ldJam = (byte) (Integer.parseInt(message.substring(inx + 4, inx + 5)));
                                mListener.updateCharacteristics(peripheral, new byte[]{mode, ldJam},
                                        GattServices.TIMECODE_CHARACTERISTIC);
                            }
                        }

                        else if(message.contains("TURBO"))
                        {
                            // Same rule as the TCP path: 0 gives '+', else 1 gives '-', otherwise
                            // '+'.
                            byte turboMessage='+';
                            if(message.contains("0"))
                                turboMessage='+';
                            else if(message.contains("1"))
                                turboMessage='-';

                            mListener.updateCharacteristics(peripheral,new byte[]{turboMessage},
                                    GattServices.STATE_MACHINE_CHARACTERISTIC);
                        }
                        else if(message.contains(""))
                        {

                            // Same =HH:MM:SS:FF;rate layout as the TCP path, except that the
                            // fractional part here is optional.
                            int seperator_1 = message.indexOf("=");
                            int seperator_2 = message.indexOf(":",seperator_1+1 );
                            int seperator_3 = message.indexOf(":",seperator_2+1);
                            int seperator_4 = message.indexOf(":",seperator_3+1);
                            int seperator_5 = message.indexOf(";",seperator_4+1);
                            int seperator_6 = message.indexOf(".",seperator_5+1);
                            int seperator_7 = message.indexOf("Fps",seperator_6+1);

                            // Without a dot, the rate runs up to Fps. For example,
                            // =10:20:30:05;30Fps gives rate 30 and rate id 1. Since seperator_7
                            // was searched from index 0 in that case, it still finds Fps.
                            if(seperator_6 == -1)
                                seperator_6 = seperator_7;

                            byte TC_HOUR = Byte.parseByte(message.substring(seperator_1+1,seperator_2));
                            byte TC_MIN = Byte.parseByte(message.substring(seperator_2+1,seperator_3));
                            byte TC_SEC = Byte.parseByte(message.substring(seperator_3+1,seperator_4));
                            byte TC_Frame = Byte.parseByte(message.substring(seperator_4+1,seperator_5));
                            byte fps = Byte.parseByte(message.substring(seperator_5+1,seperator_6));
                            byte wireless_Jamsync_id = 'W';
                            byte frame_rate_id = 1;

                            // Same frame-rate table as the TCP path: 23→5, 24→3, 25→2, 29→4, 30→1,
                            // 50→6, 59→7, 60→8, 119→10, 120→9, and any other rate → 1.
                            switch (fps) {
                                case 23: {
                                    frame_rate_id = 5;
                                    break;
                                }
                                case 24: {
                                    frame_rate_id = 3;
                                    break;
                                }

                                case 25: {
                                    frame_rate_id = 2;
                                    break;
                                }

                                case 29: {
                                    frame_rate_id = 4;
                                    break;
                                }

                                case 30: {
                                    frame_rate_id = 1;
                                    break;
                                }

                                case 50: {
                                    frame_rate_id = 6;
                                    break;
                                }

                                case 59: {
                                    frame_rate_id = 7;
                                    break;
                                }

                                case 60: {
                                    frame_rate_id = 8;
                                    break;
                                }

                                case 119: {
                                    frame_rate_id = 10;
                                    break;
                                }

                                case 120: {
                                    frame_rate_id = 9;
                                    break;
                                }
                                default:
                                    break;
                            }

                            mListener.updateCharacteristics(peripheral,new byte[]{wireless_Jamsync_id,frame_rate_id,TC_HOUR,TC_MIN,TC_SEC,TC_Frame}, GattServices.WIRELESS_JAMSYNC_SERVICE_UUID);
                        }
                        else if(message.contains(""))
                        {
                            GattCharacteristicReadCallback data_callback =new GattCharacteristicReadCallback()
                            {
                                @Override
                                public void call(byte[] characteristic)
                                {

                                    // Queued as one line per reading. Signed byte conversion
                                    // applies, as in the TCP path.
                                    int batteryLevel = characteristic[0];
                                    try {
                                        outgoingMessages.add(""  + batteryLevel + "\r\n");
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            mListener.readCharacteristic(peripheral, GattServices.BATTERY_SERVICE,
                                    GattServices.BATTERY_CHARACTERISTIC, data_callback);
                        }
                        // Reads the fragment's current receiver field. Once onPause or a later
                        // change leaves it null, this thread closes its socket and exits right
                        // after the datagram it just handled.
                        if(myDatagramReceiver!=null) {
                            myDatagramReceiver.getLastMessage();
                        } else {
                            socket.close();
                            return;
                        }
                    }


                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                // Normal shutdown path after kill(). The socket is released here, so the next
                // resume can open a new one.
                if(socket!=null)
                    socket.close();

                return ;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only requests a stop. Because of the 2 ms receive timeout, the thread notices within one
         * short loop pass.
         */
        public void kill() {

            bKeepRunning = false;
        }

        /**
         * Returns the text of the most recent datagram, and the initial value before any has
         * arrived.
         */
        public String getLastMessage()
        {
            return (lastMessage);
        }
    }
}
