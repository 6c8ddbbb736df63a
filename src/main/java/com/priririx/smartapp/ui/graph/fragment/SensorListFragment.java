/*
 * Shows one peripheral's sensors as a list of capacitance values, with a seek bar whose released
 * value is sent to the host activity as a filter setting for that peripheral. The list adapter is
 * created by the first updateCapacitance call, which sizes the list from that reading; later calls
 * rewrite the item texts in place. The host must implement OnSensorListInteractionListener. A
 * one-step tour runs after the first layout that happens once the fragment has been visible to the
 * user, until one run is finished.
 */
package com.priririx.smartapp.ui.graph.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.priririx.smartapp.R;
import com.priririx.smartapp.data.model.Peripheral;
import com.priririx.smartapp.data.model.SensorUIElement;
import com.priririx.smartapp.data.remote.GattServices;
import com.priririx.smartapp.ui.home.fragment.SensorRecyclerViewAdapter;
import com.priririx.smartapp.util.AppUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.droidparts.util.L;

public class SensorListFragment extends Fragment {
    private static final boolean GRID_LAYOUT = false;
    /**
     * Backing list for the adapter, created empty in onViewCreated and filled by the first
     * updateCapacitance call.
     */
    private List<SensorUIElement> items;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.filterText)
    TextView textSeekBar;

    @BindView(R.id.filtering)
    SeekBar filterSeekBar;

    private SensorRecyclerViewAdapter sensorRecyclerViewAdapter = null;

    OnSensorListInteractionListener mListener;

    public Peripheral getPeripheral() {
        return peripheral;
    }

    public void setPeripheral(Peripheral peripheral) {
        this.peripheral = peripheral;
    }

    /**
     * Read from the arguments in onViewCreated, which replaces any value given earlier through
     * setPeripheral.
     */
    Peripheral peripheral;

    /**
     * Stores the peripheral as a Serializable argument under "PERIPHERAL", which onViewCreated
     * reads back.
     */
    public static SensorListFragment newInstance(Peripheral peripheral) {
        SensorListFragment sensorListFragment = new SensorListFragment();
        Bundle args = new Bundle();
        args.putSerializable("PERIPHERAL", peripheral);
        sensorListFragment.setArguments(args);
        return sensorListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recyclerview, container, false);
    }

    /**
     * Set to true by setUserVisibleHint and never set back to false in this class, so it records
     * that the fragment has been shown at least once.
     */
    boolean isVisibleToUser = false;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        L.d(" Visible to User: " + isVisibleToUser);
        if (isVisibleToUser) {
            this.isVisibleToUser = isVisibleToUser;
        }
    }

    /**
     * Keeps the layout listener's tutorial check to at most one run per fragment instance.
     */
    boolean isListLoaded = false;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        peripheral = (Peripheral) getArguments().getSerializable("PERIPHERAL");
        items = new ArrayList<>();
        mRecyclerView.setLayoutManager(new LinearLayoutManager
                (getActivity()));
        mRecyclerView.addItemDecoration(new MaterialViewPagerHeaderDecorator());
        // Global layout fires on every layout pass; the check waits until the fragment has been
        // visible, then runs once and looks up the first fully visible row.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isVisibleToUser && !isListLoaded) {
                    isListLoaded = true;
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView
                            .getLayoutManager();
                    int viewPos = linearLayoutManager
                            .findFirstCompletelyVisibleItemPosition();
                    RecyclerView.ViewHolder view = mRecyclerView.findViewHolderForLayoutPosition
                            (viewPos);
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences
                            (getContext());
                    L.d(" Start Turorial : " + sharedPref.getBoolean(
                            "COMPLETED_ONBOARDING_SENSOR_LIST_TUTORIAL", false));
                    if (!sharedPref.getBoolean(
                            "COMPLETED_ONBOARDING_SENSOR_LIST_TUTORIAL", false)) {
                        startTutorial(view);
                    }
                }

            }
        });


        // Filter values range from 0 to 255; the label shows the starting progress until the bar
        // moves.
        filterSeekBar.setMax(255);
        filterSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

        int progressChangedValue = filterSeekBar.getProgress();
        textSeekBar.setText("Filtering: " + progressChangedValue);


    }

    @Override
    public void onResume() {
        super.onResume();
        L.d(" On Resume Called : ");

    }

    /**
     * Tracks the bar's value while it is dragged and sends it only when the touch ends, so one
     * drag produces one update.
     */
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar
            .OnSeekBarChangeListener
            () {
        // Last progress reported; stays 0 until onProgressChanged first fires.
        int selectedValue;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            textSeekBar.setText("Filtering: " + progress);
            selectedValue = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // More than 10 list items selects the 16-channel filter service, e.g. 16 sensors use
            // FILTER_16CHANNEL_SERVICE_UUID and 8 use FILTER_CHANNEL_SERVICE_UUID; before the
            // first reading the list is empty, so the plain one is used.
            if (items.size() > 10) {
                mListener.updateCharacteristics(peripheral, selectedValue, GattServices
                        .FILTER_16CHANNEL_SERVICE_UUID);
            } else {
                mListener.updateCharacteristics(peripheral, selectedValue, GattServices
                        .FILTER_CHANNEL_SERVICE_UUID);
            }
        }
    };

    /**
     * Shows a single tour step over the sensor list. Completion is stored under its own key,
     * separate from the graph tour, and only a finished sequence sets it.
     */
    void startTutorial(RecyclerView.ViewHolder view) {
        TapTargetSequence sequence = new TapTargetSequence(getActivity())
                .targets(
                        TapTarget.forView(mRecyclerView, "Tap on the list of sensors to show or " +
                                "hide them on graph.")
                                .dimColor(android.R.color.holo_blue_dark)
                                .outerCircleColor(R.color.slide_3)
                                .targetCircleColor(R.color.bright_pink)
                                .textColor(android.R.color.white)
                )
                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {
                        SharedPreferences.Editor sharedPref = PreferenceManager
                                .getDefaultSharedPreferences(getContext
                                        ()).edit();
                        sharedPref.putBoolean("COMPLETED_ONBOARDING_SENSOR_LIST_TUTORIAL", true);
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface; otherwise attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnSensorListInteractionListener) {
            mListener = (OnSensorListInteractionListener) context;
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


    public void updateConnection(boolean connection) {
    }

    /**
     * On the first call, builds count placeholder items reading 0.0 pF, with count from
     * AppUtil.getSensorCount, and attaches a new adapter; later readings reuse that list and do
     * not resize it. Each value is divided by 10 for display, e.g. 57 becomes 5.7 pF.
     */
    public void updateCapacitance(int[] capacitanceValue) {
        int count = AppUtil.getSensorCount(capacitanceValue);
        if (sensorRecyclerViewAdapter == null) {
            for (int i = 0; count > i; i++) {
                SensorUIElement element = new SensorUIElement();
                element.setCapacitanceValue("0.0 pF");
                element.setIndex(i);
                items.add(element);
            }

            sensorRecyclerViewAdapter = new SensorRecyclerViewAdapter(items, this, peripheral);
            sensorRecyclerViewAdapter.setmRecyclerView(mRecyclerView);
            mRecyclerView.setAdapter(sensorRecyclerViewAdapter);
            mRecyclerView.setNestedScrollingEnabled(false);
        }
        if (capacitanceValue != null) {
            // Each item is updated, and rows that are laid out get their text written directly,
            // because the adapter is not notified; rows not laid out are skipped here and keep
            // only the item value.
            for (int i = 0; count > i; i++) {
                float data1 = capacitanceValue[i];
                items.get(i).setCapacitanceValue(data1 / 10 + " pF");
                SensorRecyclerViewAdapter.ViewHolder viewHolder =
                        (SensorRecyclerViewAdapter.ViewHolder) mRecyclerView
                        .findViewHolderForAdapterPosition(i);
                if (viewHolder != null) {
                    viewHolder.textCapacitance.setText(data1 / 10 + " pF");
                }
            }
            sensorRecyclerViewAdapter.setViewLoaded(true);
        }
    }

    /**
     * Flips the Boolean tag on the row's card, turning it red when the tag becomes true and green
     * when it becomes false; the tag must already hold a Boolean and the position must be laid
     * out. SensorGraphFragment.modifyGraph reads the same tag, showing a data set when it is true
     * and hiding it when it is false.
     */
    public void updateSensorView(int position) {
        SensorRecyclerViewAdapter.ViewHolder viewHolder =
                (SensorRecyclerViewAdapter.ViewHolder) mRecyclerView
                        .findViewHolderForAdapterPosition(position);
        if (!(boolean) viewHolder.cardView.getTag()) {
            viewHolder.cardView.setTag(true);
            viewHolder.cardView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorRed));
        } else {
            viewHolder.cardView.setTag(false);
            viewHolder.cardView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color
                    .green));
        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnSensorListInteractionListener {


        /**
         * Called when the filter bar is released, with the peripheral, the value 0 to 255 and the
         * service UUID chosen by list size.
         */
        void updateCharacteristics(Peripheral peripheral, int progress, UUID uuid);
    }
}
