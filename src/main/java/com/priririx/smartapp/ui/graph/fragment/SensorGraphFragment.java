/*
 * Plots live sensor readings for every known peripheral as either line charts or bar charts, one
 * RecyclerView row per peripheral, chosen once from the boolean passed to newInstance. The host
 * activity must implement OnSensorLinearGraphInteractionListener. It receives the record and
 * play/pause clicks, and it drives the fragment by calling showSensorData, updateConnection and
 * modifyGraph with a peripheral index that is used directly as the adapter position. Each of those
 * calls looks up that row's view holder and does nothing when the row is not currently laid out.
 * On view creation a guided tour of the controls runs, until one run finishes and records that in
 * default shared preferences.
 */
package com.priririx.smartapp.ui.graph.fragment;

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
import com.priririx.smartapp.R;
import com.priririx.smartapp.PririRixApplication;
import com.priririx.smartapp.data.model.Peripheral;
import com.priririx.smartapp.ui.graph.adapter.BarGraphListAdapter;
import com.priririx.smartapp.ui.graph.adapter.LinearGraphListAdapter;
import com.priririx.smartapp.util.AppUtil;
import com.priririx.smartapp.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.Injector;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SensorGraphFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SensorGraphFragment extends Fragment {

    /**
     * Argument key for the line-or-bar choice; when no arguments are set, isLinear keeps its
     * default of false, which selects the bar chart adapter.
     */
    private static final String ARG_PARAM = "LINEAR_GRAPH";
    @BindView(R.id.record)
    ImageView imgRecord;
    @BindView(R.id.play)
    ImageView imgPlay;
    private Drawable drawableGraphMarker;
    TypedArray sensorMarker;
    int[] sensorLineMarker;

    /**
     * True selects LinearGraphListAdapter rows and false selects BarGraphListAdapter rows; it is
     * set only in onCreate, so one fragment instance never switches chart type.
     */
    private boolean isLinear;
    /**
     * Adapter for Line Graph.
     */
    private LinearGraphListAdapter linearGraphListAdapter;

    /**
     * Adapter for Bar Graph.
     */
    private BarGraphListAdapter barGraphListAdapter;
    /**
     * Peripheral list read from the application object in onViewCreated and handed to the row
     * adapter, whose positions the peripheralIndex arguments below refer to.
     */
    private List<Peripheral> peripherals;
    /**
     * Host activity set in onAttach and cleared in onDetach; the button handlers call it directly,
     * so they rely on the fragment being attached when clicked.
     */
    private OnSensorLinearGraphInteractionListener mListener;
    @BindView(R.id.listGraphView)
    RecyclerView mRecyclerView;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SensorGraphFragment.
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
        // Binding must come before any use of imgRecord, imgPlay or mRecyclerView below, since it
        // is what assigns them.
        ButterKnife.bind(this, view);
        imgRecord.setOnClickListener(v -> {
            // Recording toggles only when FileUtil.verifyStoragePermissions reports true; the
            // click view's context is cast to Activity, so the fragment must be hosted in one.
            if (FileUtil.verifyStoragePermissions((Activity) v.getContext())) {
                mListener.toggleRecording();
            }
        });
        imgPlay.setOnClickListener(v -> {
            mListener.togglePlayPause();
        });
        sensorMarker = getResources().obtainTypedArray(R.array.sensor_marker);
        sensorMarker.recycle();
        sensorLineMarker = getResources().getIntArray(R.array.sensor_line);
        drawableGraphMarker = getResources().getDrawable(R.drawable.star);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);
        // Peripherals come from the application-wide PririRixApplication object, not from the
        // fragment arguments.
        Context context = Injector.getApplicationContext();
        PririRixApplication application = PririRixApplication
                .get(context);
        peripherals = application.getPeripheral();

        if(isLinear) {
            linearGraphListAdapter = new LinearGraphListAdapter(peripherals, R.layout.list_item_linechart, getActivity());
            mRecyclerView.setAdapter(linearGraphListAdapter);
        }else{
            barGraphListAdapter = new BarGraphListAdapter(peripherals, R.layout.list_item_barchart, getActivity());
            mRecyclerView.setAdapter(barGraphListAdapter);
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences
                (getContext());
        // The tour starts on every view creation until onSequenceFinish has stored true under this
        // key.
        if (!sharedPref.getBoolean("COMPLETED_ONBOARDING_SENSOR_TUTORIAL", false)) {
            startTutorial();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface; otherwise attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnSensorLinearGraphInteractionListener) {
            mListener = (OnSensorLinearGraphInteractionListener) context;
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

    /**
     * Shows or hides one sensor's data set in one peripheral's chart from the card's Boolean tag:
     * false hides data set sensorIndex and true shows it. For bar rows the change applies only
     * when the card's tag under R.string.cardViewIndex equals sensorIndex, e.g. card index 2 with
     * sensorIndex 2 toggles data set 2, while sensorIndex 3 leaves it alone. Nothing changes if
     * the row is not laid out or its chart has no data yet.
     */
    public void modifyGraph(android.support.v7.widget.CardView cardView, int sensorIndex, int peripheralIndex) {
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(peripheralIndex);
        if (viewHolder instanceof LinearGraphListAdapter.ViewHolder) {
            LinearGraphListAdapter.ViewHolder viewHolderGraph = (LinearGraphListAdapter.ViewHolder)
                    viewHolder;
            LineChart lineChart = viewHolderGraph.getLineChart();
            if (lineChart.getData() != null) {
                if(!(boolean)cardView.getTag()){
                    LineData lineData = lineChart.getData();
                    lineData.getDataSetByIndex(sensorIndex).setVisible(false);
                }else{
                    LineData lineData = lineChart.getData();
                    lineData.getDataSetByIndex(sensorIndex).setVisible(true);
                }

            }

        }
        if(viewHolder instanceof BarGraphListAdapter.ViewHolder){
            BarGraphListAdapter.ViewHolder viewHolderBarGraph = (BarGraphListAdapter.ViewHolder)
                    viewHolder;
            BarChart barChart = viewHolderBarGraph.getBarChart();
            if (barChart.getData() != null) {
                if(((Integer)cardView.getTag(R.string.cardViewIndex)).intValue() == sensorIndex) {
                    if (!(boolean) cardView.getTag()) {
                        BarData barData = barChart.getData();
                        barData.getDataSetByIndex(sensorIndex).setVisible(false);
                    } else {
                        BarData barData = barChart.getData();
                        barData.getDataSetByIndex(sensorIndex).setVisible(true);
                    }
                }
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnSensorLinearGraphInteractionListener {

        /**
         * Called from the record button once the storage permission check passes.
         */
        void toggleRecording();

        /**
         * Called from the play button on every click.
         */
        void togglePlayPause();

        void addEntry(int[] capacitanceValues, Peripheral peripheralName);

        void modifyGraph(android.support.v7.widget.CardView cardView, int
                sensorIndex, int
                peripheralIndex);
    }

    /**
     * Runs the six-step tour in order: record, play and the graph list, then three views looked up
     * by id in the host activity's layout (share_logs, log_location, fabemail), which must exist
     * there for TapTarget.forView. Every target is built non-cancelable.
     */
    void startTutorial() {
        TapTargetSequence sequence = new TapTargetSequence(getActivity())
                .targets(
                        getTapTarget(imgRecord, "Record", "This lets you record data to file."),
                        getTapTarget(imgPlay, "Play/pause", "Lets you pause plotting on graph."),
                        getTapTarget(mRecyclerView, "Sensor Graph", "All sensor data will appear on " +
                                "this graph once connected."),
                        getTapTarget(getActivity().findViewById(R.id.share_logs), "Share Logs", "This " +
                                "allows you to select and share the recorded log files from " +
                                "history."),
                        getTapTarget(getActivity().findViewById(R.id.log_location), "Set Log Path", "This " +
                                "allows you to set path for data log location."),
                        getTapTarget(getActivity().findViewById(R.id.fabemail), "Email/Support", "Sends " +
                                "email for feedback/feature request.")
                                .targetRadius(30).cancelable(false).transparentTarget(false))
                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {
                        SharedPreferences.Editor sharedPref = PreferenceManager
                                .getDefaultSharedPreferences(getContext
                                        ()).edit();
                        // Only a finished sequence sets the flag; onSequenceCanceled leaves it
                        // false, so the tour would start again on the next view creation.
                        sharedPref.putBoolean("COMPLETED_ONBOARDING_SENSOR_TUTORIAL", true);
                        sharedPref.apply();

                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean
                            targetClicked) {

                    }

                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {
                    }
                });

        sequence.start();

    }

    /**
     * Applies the shared styling to one tour target: dim, circle and text colors, a 30 dp target
     * radius, an opaque target and no cancel.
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
     * Routes one reading array to the row at peripheralIndex and refreshes it as a line or bar
     * chart, according to its view holder type; a row that is off screen or not yet laid out gives
     * null, and the reading is dropped.
     */
    public void showSensorData(int[] capacitanceValue, int peripheralIndex) {
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition
                (peripheralIndex);
        if (viewHolder instanceof LinearGraphListAdapter.ViewHolder) {
            refreshLinearGraph((LinearGraphListAdapter.ViewHolder) viewHolder, capacitanceValue);
        }
        if(viewHolder instanceof  BarGraphListAdapter.ViewHolder){
            refreshBarGraph((BarGraphListAdapter.ViewHolder) viewHolder, capacitanceValue);
        }
    }

    /**
     * Passes the connection state to the row's view holder; like showSensorData, it is skipped
     * when the row is not laid out.
     */
    public void updateConnection(boolean connection, int peripheralIndex){
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition
                (peripheralIndex);
        if (viewHolder instanceof LinearGraphListAdapter.ViewHolder) {
            refreshLinearGraph((LinearGraphListAdapter.ViewHolder) viewHolder, connection);
        }
        if(viewHolder instanceof  BarGraphListAdapter.ViewHolder){
            refreshBarGraph((BarGraphListAdapter.ViewHolder) viewHolder, connection);
        }

    }

    /**
     * Replaces each bar data set's contents with a single bar for the latest reading. The first
     * call on a chart without data only builds count data sets through setupGraph and plots
     * nothing. Later calls assume the chart has at least count data sets and the array at least
     * count values, with count taken from AppUtil.getSensorCount.
     */
    private void refreshBarGraph(BarGraphListAdapter.ViewHolder viewHolder, int[] capacitanceValues) {
        int count = AppUtil.getSensorCount
                (capacitanceValues);
        BarData data = viewHolder.getBarChart().getData();

        // The row's progress bar is hidden as soon as any reading arrives, including the setup
        // call.
        viewHolder.getProgressBar().setVisibility(View.INVISIBLE);

        // X position of the next bar, starting at 1, so sensor i sits at x = i + 1; a reading of
        // 57 for sensor 0 gives a bar at x 1 with height 5.7.
        float count2 = 1;
        if (data == null) {
            viewHolder.setupGraph(count);
        } else {
            for (int i = 0; count > i; i++) {
                BarDataSet set = (BarDataSet) data.getDataSetByIndex(i);
                float data1 = capacitanceValues[i];
                BarEntry entry = new BarEntry(count2, data1/10);
                count2++;
                List<BarEntry> barEntry = new ArrayList<>();
                barEntry.add(entry);
                set.setValues(barEntry);


            }
            // The data, then the chart, then the view are told of the change, so the ranges and
            // axes are recomputed before the redraw.
            data.notifyDataChanged();
            viewHolder.getBarChart().notifyDataSetChanged();
            viewHolder.getBarChart().invalidate();
        }

    }

    /**
     * Appends one point per sensor to that sensor's data set and keeps a sliding window of recent
     * points. As with the bar chart, the first call on a chart without data only creates count
     * data sets through setupGraph, and its values are not plotted.
     */
    private void refreshLinearGraph(LinearGraphListAdapter.ViewHolder viewHolder, int[] capacitanceValues) {
        int count = AppUtil.getSensorCount
                (capacitanceValues);
        LineData data = viewHolder.getLineChart().getData();

        viewHolder.getProgressBar().setVisibility(View.INVISIBLE);
        if (data == null) {
            viewHolder.setupGraph(count);
        } else {
            for (int i = 0; count > i; i++) {
                // The x value is the data set's current size plus the row's removal counter, so x
                // keeps rising after old points are dropped. With one sensor holding x 0..599 and
                // counter 0 the next point is x 600; after x 0 is removed and the counter is 1,
                // the set holds x 1..600 and the next point is x 601.
                Entry entry = new Entry(data.getDataSetByIndex(i).getEntryCount() + viewHolder
                        .getRemovalCounter(), capacitanceValues[i] / 10);
                data.addEntry(entry, i);
            }

            data.notifyDataChanged();
            // Shows at most 600 x units and scrolls to the x given by data.getEntryCount(), which
            // MPAndroidChart sums over all data sets.
            viewHolder.getLineChart().setVisibleXRangeMaximum(600);
            viewHolder.getLineChart().moveViewToX(data.getEntryCount());
            // Keep the chart to a sliding window by dropping the oldest entries
            if (data.getEntryCount() > 600) {
                for (int i = 0; count > i; i++) {
                    // Removes the point whose x equals the removal counter from every sensor's
                    // set, then advances the counter to the next oldest x. The threshold compares
                    // the total over all sets, so with four sensors trimming starts when the total
                    // reaches 604, at 151 points each.
                    data.removeEntry(viewHolder.getRemovalCounter(), i);

                }
                viewHolder.incrementRemovalCounter();
            }
            viewHolder.getLineChart().notifyDataSetChanged();
        }
    }


    /**
     * Forwards the connection flag to the row's view holder, which owns how it is shown.
     */
    private void refreshLinearGraph(LinearGraphListAdapter.ViewHolder viewHolder, boolean connection) {
        viewHolder.updateConnection(connection);
    }

    private void refreshBarGraph(BarGraphListAdapter.ViewHolder viewHolder, boolean connection) {
        viewHolder.updateConnection(connection);
    }


}
