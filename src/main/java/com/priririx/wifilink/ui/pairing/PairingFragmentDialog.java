/*
 * Full-screen dialog that runs a Bluetooth LE scan and lists devices whose name contains PririRix.
 * The user ticks devices and, on connect, the ticked ones go to the application object and
 * SensorGraphActivity opens with the typed host and port. The list and address set built in
 * onCreateView are shared by the scan callback, which appends to them, and by the adapter, which
 * renders that list, so onCreateView must run before any scan. The scan button and startScan set
 * mIsScanning; stopScan clears it on timeout, on connect and on destroy.
 */
package com.priririx.wifilink.ui.pairing;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.priririx.wifilink.R;
import com.priririx.wifilink.PririRixApplication;
import com.priririx.wifilink.data.model.Peripheral;
import com.priririx.wifilink.ui.graph.SensorGraphActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import org.droidparts.util.L;

/**
 * A simple {@link DialogFragment} subclass.
 * Use the {@link PairingFragmentDialog#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PairingFragmentDialog extends DialogFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Host activity, set in onAttach and cleared in onDetach; only closeDialog is called on it
     * here.
     */
    private OnPairingDialogFragmentInteractionListener mListener;

    /**
     * True from startScan until stopScan; stopScan does nothing while it is false, so calling it
     * repeatedly is harmless.
     */
    private boolean mIsScanning;
    /**
     * Handler of the activity's decor view, which runs on the main thread and carries the scan
     * timeout.
     */
    private Handler mHandler;

    private PairingRecyclerAdapter pairingRecyclerAdapter;
    /**
     * Devices shown in the list, in discovery order; the adapter holds this same list object. Null
     * until onCreateView.
     */
    private List<Peripheral> peripherals = null;
    /**
     * Addresses already listed, so a device reported in several batches appears only once. Null
     * until onCreateView.
     */
    private HashSet<String> peripheralsSet = null;

    /**
     * With the one-second report delay set in startScan, results arrive through
     * onBatchScanResults; single results and scan failures are ignored.
     */
    private ScanCallback scanCallback = new ScanCallback() {


        @Override
        public void onScanResult(int callbackType, ScanResult result) {

        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                BluetoothDevice device = result.getDevice();
                L.e("Found Device Name: " + device.getName() + "  Address: " + device.getAddress());
                if( device != null &&  device.getName() != null) {
                    // Only names containing "PririRix" are listed, and each address only once.
                    if (device.getName().contains("PririRix") &&
                            !peripheralsSet.contains(device.getAddress())) {
                        // Display text is the device name, two spaces, then the address; it
                        // replaces the name given to the constructor.
                        String deviceDetails = device.getName() + "  " + device.getAddress();
                        final Peripheral peripheral = new Peripheral(device.getAddress(), device.getName());
                        peripheral.setName(deviceDetails);
                        // Service UUIDs are read from the scan record only to log them.
                        List<ParcelUuid> parcelUuids = result.getScanRecord().getServiceUuids();
                        if(parcelUuids != null)
                            for (ParcelUuid uuid : parcelUuids) {
                                L.e("Service: " + uuid.getUuid().toString());
                            }
                        // Recording the address before adding the row keeps later batches from
                        // listing the device again.
                        peripheralsSet.add(device.getAddress());
                        peripherals.add(peripheral);
                        L.e("Notifying: " + peripherals.size());
                        // setItems passes the list the adapter already holds, and
                        // notifyDataSetChanged rebinds every row.
                        pairingRecyclerAdapter.setItems(peripherals);
                        pairingRecyclerAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {

        }
    };

    public PairingFragmentDialog() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment pairingFragment.
     */
    public static PairingFragmentDialog newInstance(String param1, String param2) {
        // Both strings go into the arguments bundle under the two ARG keys, which the framework
        // keeps when it recreates the fragment.
        PairingFragmentDialog fragment = new PairingFragmentDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_pairing, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.item_mode);
        TextView btnCancel = view.findViewById(R.id.text_cancel);

        final Button btnScan = view.findViewById(R.id.button_scan);

        // The address saved under UDP_Address by the connect button fills the address field when
        // one has been stored.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String address = preferences.getString("UDP_Address","");

        if(!address.equalsIgnoreCase("")) {
            EditText editText = view.findViewById(R.id.address);
            editText.setText(address);
        }

        // The button is disabled at once. If a scan is flagged as running, the flag is cleared;
        // otherwise a ten-second countdown relabels the button each second and re-enables it at
        // the end. startScan runs in both cases and sets the flag again.
        btnScan.setOnClickListener( v -> {
            btnScan.setEnabled(false);
            if (mIsScanning) {
                mIsScanning = false;
            } else {
                mIsScanning = true;
                new CountDownTimer(10000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        // Integer division truncates, so 4999 ms left shows Scanning:4s.
                        btnScan.setText("Scanning:" + millisUntilFinished / 1000 + "s");
                    }

                    public void onFinish() {
                        btnScan.setEnabled(true);
                        btnScan.setText("Start Scan");
                    }
                }.start();
            }
            // Same ten seconds as the countdown, so the scan timeout and the button reset happen
            // about together.
            startScan(10000);
        });



        // Cancel leaves closing the dialog to the host activity.
        btnCancel.setOnClickListener(v -> {
            mListener.closeDialog();
        });

        Button buttonConnect = view.findViewById(R.id.button_connect);
        buttonConnect.setOnClickListener(v->{
            L.d("Connect Button Event");
            final Context context = view.getContext();
            PririRixApplication app = PririRixApplication.get(context);
            ArrayList<Peripheral> peripherals = new ArrayList<>();
            Set<Peripheral> peripheralSet = pairingRecyclerAdapter.getPeripheralSet();
            // Nothing happens unless at least one device is ticked; the address is not checked
            // until then.
            if(peripheralSet != null && peripheralSet.size() >0) {
                //Call stop scan if we have any peripherals to pair
                stopScan();
                // The application gets a new list copied from the ticked set, so its order follows
                // HashSet iteration, not the on-screen order.
                peripherals.addAll(peripheralSet);
                app.setPeripheral(peripherals);
                EditText editText = view.findViewById(R.id.address);
                String enteredAddress=editText.getText().toString();

                // Accepts a host name (dot-separated labels of 1 to 63 letters, digits or inner
                // hyphens, ending in a 2 to 6 letter suffix), localhost, or four dot-separated
                // groups of 1 to 3 digits, followed by a colon and a 1 to 5 digit port.
                Pattern pattern = Pattern.compile("^(((?!-)[A-Za-z0-9-]{1,63}(?<!-)\\.)+[A-Za-z]{2,6}|localhost|(([0-9]{1,3}\\.){3})[0-9]{1,3}):[0-9]{1,5}$");

                // The scan is already stopped and the selection already stored in the application
                // even when the address is refused.
                if(!pattern.matcher(enteredAddress).matches()) {
                    Toast.makeText(getContext(),"Invalid Address, please enter IP address in format IPADDRESS:PORT eg 192.168.1.2:9000",Toast.LENGTH_LONG).show();
                } else {
                    String addr=enteredAddress, portstr;
                    int port=4000;

                    if(addr.contains(":")) {
                        portstr = addr.substring(addr.indexOf(':')+1);
                        addr = addr.substring(0,addr.indexOf(':'));
                    } else {
                        portstr = "4000";
                    }

                    try{
                        // The pattern allows up to five digits, so the value can reach 99999,
                        // which the next check limits.
                        port = Integer.parseInt(portstr);
                    }catch(Exception e) {
                        Toast.makeText(getContext(), "Invalid Port",Toast.LENGTH_LONG).show();
                    }
                    // A port above 65535 is refused, like a bad address.
                    if (port > 65535) {
                        Toast.makeText(getContext(), "Invalid Port",Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Rebuilt from the parsed parts, so leading zeros in the port are dropped; for
                    // example, host:09000 is saved as host:9000.
                    enteredAddress=addr+":"+port;
                    final Intent intent = new Intent(context, SensorGraphActivity.class);
                    intent.putExtra("ADDRESS", addr);
                    intent.putExtra("PORT", port);
                    SharedPreferences.Editor preferences_ed = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                    preferences_ed.putString("UDP_Address",enteredAddress);
                    // commit() writes synchronously, so the address is stored before the activity
                    // starts.
                    preferences_ed.commit();
                    context.startActivity(intent);
                }
            }
        });

        // Adapter changes cannot change the RecyclerView's own size, so it skips re-measuring
        // itself when rows change.
        recyclerView.setHasFixedSize(true);
        peripherals = new ArrayList<>();
        peripheralsSet = new HashSet<>();

        // The adapter gets the same list the scan callback appends to.
        pairingRecyclerAdapter = new PairingRecyclerAdapter(peripherals, R.layout.pairing_devices);
        recyclerView.setAdapter(pairingRecyclerAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching fails with RuntimeException.
        if (context instanceof OnPairingDialogFragmentInteractionListener) {
            mListener = (OnPairingDialogFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        // Stretches the dialog window to fill the screen each time the dialog resumes.
        WindowManager.LayoutParams params = getDialog().getWindow()
                .getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow()
                .setAttributes(params);
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the scan so the callback no longer updates this dialog's list.
        stopScan();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnPairingDialogFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void updateSensorData(float[] floats);

        /**
         * The only member called from this dialog, by the cancel text.
         */
        void closeDialog();
    }

    private void startScan(final long SCAN_PERIOD) {
        // Clears the address set and the shared list, so a rescan lists every device again; ticks
        // stored in the adapter's selection set are kept.
        peripheralsSet.clear();
        pairingRecyclerAdapter.clearDevices();

        BluetoothLeScannerCompat scanner =  BluetoothLeScannerCompat.getScanner();
        // Low-latency mode, a 1000 ms report delay and hardware batching turned off make the
        // library deliver results in batches about once a second.
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(1000)
                .setUseHardwareBatchingIfSupported(false)
                .build();
        List<ScanFilter> filters = new ArrayList<>();
        // The filter sets no service UUID, so devices are picked by name in the callback instead.
        filters.add(new ScanFilter.Builder().setServiceUuid(null).build());
        scanner.startScan(filters, settings, scanCallback);
        mIsScanning = true;


            // Stops scanning after a pre-defined scan period.
        mHandler= getActivity().getWindow().getDecorView().getHandler();
            // Runs on the main thread after SCAN_PERIOD ms and only stops a scan that is still
            // flagged as running.
            mHandler.postDelayed(() -> {
                if (mIsScanning) {
                    stopScan();
                }
            }, SCAN_PERIOD);


    }

    private void stopScan() {
        // Guarded by the flag, so a call while idle, or a second call, does nothing.
        if(mIsScanning){
            BluetoothLeScannerCompat scanner =  BluetoothLeScannerCompat.getScanner();
            scanner.stopScan(scanCallback);
            mIsScanning = false;
        }
    }


}
