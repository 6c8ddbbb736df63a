/*
 * Shows live sensor readings as one chart row per peripheral in a RecyclerView, using line charts
 * or bar charts depending on a flag fixed when the fragment is created. The host activity must
 * implement the nested listener interface, and the record and play buttons forward their clicks to
 * it. The host pushes readings, connection changes and visibility toggles back in through the
 * public methods, each keyed by a peripheral index used as an adapter position. Line rows append a
 * point per sensor and trim the oldest; bar rows replace one bar per sensor. A tap-target tutorial
 * runs each time the view is created until a preference flag records that it finished.
 */
package com.priririx.wifilink.ui.graph.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.priririx.wifilink.R;
import com.priririx.wifilink.PririRixApplication;
import com.priririx.wifilink.data.model.Peripheral;
import com.priririx.wifilink.ui.graph.adapter.BarGraphListAdapter;
import com.priririx.wifilink.ui.graph.adapter.LinearGraphListAdapter;
import com.priririx.wifilink.util.AppUtil;
import com.priririx.wifilink.util.ApplicationConstants;
import com.priririx.wifilink.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.Injector;

public class SensorGraphFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the chart type and onCreate reads it back.
     */
    private static final String ARG_PARAM = "LINEAR_GRAPH";
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    TypedArray sensorMarker;
    int[] sensorLineMarker;
    /**
     * True selects the line-chart adapter in onViewCreated, false the bar-chart adapter; it stays
     * false if the fragment has no arguments.
     */
    private boolean isLinear;
    /**
     * Set from the host context in onAttach and cleared in onDetach, so the button handlers depend
     * on the fragment being attached.
     */
    private OnSensorLinearGraphInteractionListener mListener;

    @BindView(R.id.record)
    ImageView imgRecord;

    @BindView(R.id.play)
    ImageView imgPlay;

    @BindView(R.id.listGraphView)
    RecyclerView mRecyclerView;

    private LinearGraphListAdapter linearGraphListAdapter;

    private BarGraphListAdapter barGraphListAdapter;

    /**
     * Rows are built from this list, so the peripheralNo arguments of the public methods are
     * positions in it.
     */
    private List<Peripheral> peripherals;

    private Drawable drawableGraphMarker;

    public SensorGraphFragment() {
        // Required empty public constructor
    }

    /**
     * Passing the flag through arguments rather than a constructor lets the framework restore it
     * when it recreates the fragment with the empty constructor.
     */
    public static SensorGraphFragment newInstance(boolean isLinear) {
        SensorGraphFragment fragment = new SensorGraphFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM, isLinear);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built directly with the constructor has no arguments and keeps isLinear
        // false.
        if (getArguments() != null) {
            isLinear = getArguments().getBoolean(ARG_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.linear_graph_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Must run before anything below, because the listeners and the RecyclerView setup use the
        // fields this fills in through SensorGraphFragment_ViewBinding.
        ButterKnife.bind(this, view);
        imgRecord.setOnClickListener(v -> {
            // Recording is toggled only when verifyStoragePermissions returns true; otherwise the
            // click does nothing more here.
            if (FileUtil.verifyStoragePermissions((Activity) v.getContext())) {
                mListener.toggleRecording();
            }
        });
        imgPlay.setOnClickListener(v -> mListener.togglePlayPause());

        sensorMarker = getResources().obtainTypedArray(R.array.sensor_marker);
        sensorMarker.recycle();
        sensorLineMarker = getResources().getIntArray(R.array.sensor_line);
        drawableGraphMarker = getResources().getDrawable(R.drawable.star);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);

        // The peripheral list comes from the application object, so every instance of this
        // fragment shows the same peripherals.
        peripherals = PririRixApplication.get(Injector.getApplicationContext()).getPeripheral();

        // Only one adapter field is ever set; the other stays null for the life of the view.
        if (isLinear) {
            linearGraphListAdapter = new LinearGraphListAdapter(peripherals, R.layout.list_item_linechart, getActivity());
            mRecyclerView.setAdapter(linearGraphListAdapter);
        } else {
            barGraphListAdapter = new BarGraphListAdapter(peripherals, R.layout.list_item_barchart, getActivity());
            mRecyclerView.setAdapter(barGraphListAdapter);
        }

        // creating tutorial
        boolean tutorialCompleted = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean(ApplicationConstants.COMPLETED_ONBOARDING_SENSOR_TUTORIAL, false);
        // Because the flag is written only in onSequenceFinish, the tutorial starts again on each
        // view creation until the sequence completes.
        if (!tutorialCompleted) {
            startTutorial();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the listener makes attaching fail at once with a
        // RuntimeException.
        if (context instanceof OnSensorLinearGraphInteractionListener) {
            mListener = (OnSensorLinearGraphInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference avoids holding the activity after detach.
        mListener = null;
    }

    /**
     * Hides or shows one sensor's data set on one peripheral's chart. The card's plain tag must
     * hold a Boolean: false hides data set sensorNo, true shows it; for example tag true with
     * sensorNo 2 makes data set index 2 visible. Bar rows change only when the card's
     * cardViewIndex tag also equals sensorNo, while line rows skip that check. Charts that have no
     * data yet are left alone.
     */
    public void modifyGraph(CardView cardView, int sensorNo, int peripheralNo) {
        // Returns null when the row is not laid out, so neither branch runs and the toggle is
        // dropped.
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(peripheralNo);
        if (holder instanceof LinearGraphListAdapter.ViewHolder) {
            LineChart lineChart = ((LinearGraphListAdapter.ViewHolder) holder).getLineChart();
            if (lineChart.getData() != null) {
                // Casting the tag unboxes it, so a card whose tag is null throws
                // NullPointerException here.
                if (!(boolean) cardView.getTag()) {
                    LineData data = lineChart.getData();
                    ILineDataSet set = data.getDataSetByIndex(sensorNo);
                    set.setVisible(false);
                } else {
                    LineData data = lineChart.getData();
                    ILineDataSet set = data.getDataSetByIndex(sensorNo);
                    set.setVisible(true);
                }
            }
        }
        if (holder instanceof BarGraphListAdapter.ViewHolder) {
            BarChart barChart = ((BarGraphListAdapter.ViewHolder) holder).getBarChart();
            // The index tag is unboxed the same way and must be an Integer whenever the bar chart
            // has data.
            if (barChart.getData() != null && (int) cardView.getTag(R.string.cardViewIndex) == sensorNo) {
                if (!(boolean) cardView.getTag()) {
                    BarData data = barChart.getData();
                    IBarDataSet set = data.getDataSetByIndex(sensorNo);
                    set.setVisible(false);
                } else {
                    BarData data = barChart.getData();
                    IBarDataSet set = data.getDataSetByIndex(sensorNo);
                    set.setVisible(true);
                }
            }
        }
    }

    /**
     * This interface must be implemented by SensorGraphFragment activities. This mechanism allows activities to be updated when a button
     * is pressed in this fragment.
     */
    public interface OnSensorLinearGraphInteractionListener {
        void toggleRecording();

        void togglePlayPause();

        void modifyGraph(CardView cardView, int sensorNo, int peripheralNo);

        void addEntry(int[] sensorData, Peripheral peripheral);


    }

    /**
     * This starts app tutorial for sensor graph fragment.
     */
    void startTutorial() {
        // The last three views are looked up in the activity, not in this fragment's layout.
        TapTargetSequence sequence = new TapTargetSequence(getActivity())
                .targets(
                        getTapTarget(imgRecord, "Record", "This lets you record data to file."),
                        getTapTarget(imgPlay, "Play/pause", "Lets you pause plotting on graph."),
                        getTapTarget(mRecyclerView, "Sensor Graph", "All sensor data will appear on this graph once connected."),
                        getTapTarget(getActivity().findViewById(R.id.share_logs), "Share Logs", "This allows you to select and share the recorded log files from history."),
                        getTapTarget(getActivity().findViewById(R.id.log_location), "Set Log Path", "This allows you to set path for data log location."),
                        getTapTarget(getActivity().findViewById(R.id.fabemail), "Email/Support", "Sends email for feedback/feature request.").targetRadius(30).cancelable(false).transparentTarget(false)
                )

                .listener(new TapTargetSequence.Listener() {
                    // Persisting the flag marks the tutorial done, which the check in
                    // onViewCreated reads on later views.
                    @Override
                    public void onSequenceFinish() {
                        SharedPreferences.Editor myEdit = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                        myEdit.putBoolean(ApplicationConstants.COMPLETED_ONBOARDING_SENSOR_TUTORIAL, true);
                        myEdit.apply();
                    }

                    // Every step triggers a storage permission check, so a permission prompt can
                    // appear while the tutorial is running.
                    @Override
                    public void onSequenceStep(TapTarget tapTarget, boolean b) {
                        checkForStoragePermission();
                    }

                    @Override
                    public void onSequenceCanceled(TapTarget tapTarget) {

                    }
                });
        sequence.start();
    }

    /**
     * The context must be an Activity for the cast; the boolean result of the check is ignored
     * here.
     */
    void checkForStoragePermission() {
        FileUtil.verifyStoragePermissions((Activity) getContext());
    }

    /**
     * Shared styling for every tutorial target: not cancelable, radius 30 and an opaque target
     * circle, with colours taken from resources.
     */
    private TapTarget getTapTarget(View target, String title, String description) {
        return
                TapTarget.forView(target, title, description)
                        .dimColor(android.R.color.holo_blue_dark)
                        .outerCircleColor(R.color.slide_3)
                        .targetCircleColor(R.color.bright_pink)
                        .textColor(android.R.color.white)
                        .cancelable(false)
                        .targetRadius(30).transparentTarget(false);
    }


    /**
     * Routes one reading to the row of the given peripheral; if that row is off screen the holder
     * is null and the reading is not drawn.
     */
    public void showSensorData(int[] sensorData, int peripheralNo) {
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(peripheralNo);
        if (holder instanceof LinearGraphListAdapter.ViewHolder) {
            refreshLinearGraph((LinearGraphListAdapter.ViewHolder) holder, sensorData, peripheralNo);
        }
        if (holder instanceof BarGraphListAdapter.ViewHolder) {
            refreshBarGraph((BarGraphListAdapter.ViewHolder) holder, sensorData, peripheralNo);
        }
    }

    /**
     * Forwards a connection change to the row's holder, which does the display work; an off-screen
     * row is skipped.
     */
    public void updateConnection(boolean connect, int peripheralNo, String address, int port) {
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(peripheralNo);
        if (holder instanceof LinearGraphListAdapter.ViewHolder) {
            refreshLinearGraph((LinearGraphListAdapter.ViewHolder) holder, connect, peripheralNo, address, port);
        }
        if (holder instanceof BarGraphListAdapter.ViewHolder) {
            refreshBarGraph((BarGraphListAdapter.ViewHolder) holder, connect, peripheralNo, address, port);
        }
    }

    /**
     * The sensor count comes from AppUtil and bounds the loop. The first reading for a chart only
     * builds it with setupGraph and hides the progress bar; that reading is not plotted. Later
     * readings replace each data set j with a single bar at x = j + 1 and height sensorData[j] /
     * 10, so a value of 250 for sensor 0 becomes one bar at x 1.0 with height 25.0.
     */
    private void refreshBarGraph(BarGraphListAdapter.ViewHolder holder, int[] sensorData, int peripheralNo) {
        int sensorCount = AppUtil.getSensorCount(sensorData);
        BarData data = holder.getBarChart().getData();
        holder.getProgressBar().setVisibility(View.INVISIBLE);
        if (data == null) {
            holder.setupGraph(sensorCount);
        } else {
            float i = 1.0f;
            // Assumes the chart already has at least sensorCount data sets, as created by
            // setupGraph from an earlier count.
            for (int j = 0; sensorCount > j; j++) {
                BarDataSet set = (BarDataSet) data.getDataSetByIndex(j);
                float dataValues = sensorData[j];
                BarEntry entry = new BarEntry(i, dataValues / 10);
                ++i;
                ArrayList<BarEntry> entries = new ArrayList<>();
                entries.add(entry);
                set.setValues(entries);
            }
            // The data is recomputed first, then the chart is told and redrawn, so new bar heights
            // show on the next frame.
            data.notifyDataChanged();
            holder.getBarChart().notifyDataSetChanged();
            holder.getBarChart().invalidate();
        }
    }

    /**
     * As with the bars, the first reading only builds the chart with setupGraph. Later readings
     * append one point per sensor and keep each set near the visible limit by dropping one old
     * point per reading.
     */
    private void refreshLinearGraph(LinearGraphListAdapter.ViewHolder holder, int[] sensorData, int peripheralNo) {
        int sensorCount = AppUtil.getSensorCount(sensorData);
        LineData data = holder.getLineChart().getData();
        holder.getProgressBar().setVisibility(View.INVISIBLE);
        if (data == null) {
            holder.setupGraph(sensorCount);
        } else {
            // go through each connected sensor and update linegraph data
            for (int j = 0; sensorCount > j; j++) {
                // X is the data set's entry count plus the number of points already trimmed, so x
                // keeps rising after old points are removed. Float division keeps the decimal, as
                // on the bar charts, so 1234 is plotted as 123.4.
                Entry entry = new Entry(data.getDataSetByIndex(j).getEntryCount() + holder.getRemovalCounter(), sensorData[j] / 10f);
                // Adds the new point to data set j, so sensor j's readings stay on its own line.
                data.addEntry(entry, j);
            }
            // redraw linegraph
            data.notifyDataChanged();
            // Show at most 600 x units and scroll toward the newest point. Every sensor's set
            // holds as many points as the first one, so its count is the per-sensor count.
            int entryCount = data.getDataSetByIndex(0).getEntryCount();
            holder.getLineChart().setVisibleXRangeMaximum(LinearGraphListAdapter.ViewHolder.VISIBLE_COUNT);
            holder.getLineChart().moveViewToX(entryCount);

            // remove data from graph
            if (entryCount > LinearGraphListAdapter.ViewHolder.VISIBLE_COUNT) {
                for (int j = 0; sensorCount > j; j++) {
                    data.removeEntry(holder.getRemovalCounter(), j);
                }
                holder.incrementRemovalCounter();
            }
            // redraw linegraph
            holder.getLineChart().notifyDataSetChanged();
        }
    }


    /**
     * Connection state is handled entirely by the line row's holder; peripheralNo, address and
     * port are passed through unchanged.
     */
    private void refreshLinearGraph(LinearGraphListAdapter.ViewHolder holder, boolean isConnect, int peripheralNo, String address, int port) {

        holder.updateConnection(isConnect, peripheralNo, address, port);
    }


    /**
     * Same pass-through for bar rows.
     */
    private void refreshBarGraph(BarGraphListAdapter.ViewHolder holder, boolean isConnect, int peripheralNo, String address, int port) {

        holder.updateConnection(isConnect, peripheralNo, address, port);
    }
}
