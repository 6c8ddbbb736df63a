/*
 * Supplies a RecyclerView with one live line-chart row per peripheral in the list passed in. Each
 * holder builds its chart, two seek bars that bound the left axis, and a connection label when it
 * is created. onBindViewHolder writes nothing, so callers fill rows by keeping holders and calling
 * setupGraph, updateConnection and the chart accessors themselves. Every holder reads colours,
 * fonts and the marker view through the adapter's current activity, so that activity must be set
 * before the first row is inflated. The two seek-bar listeners share the minimum and maximum
 * fields and apply them to the left axis only when the range is wider than 5.
 */
package com.priririx.wifilink.ui.graph.adapter;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.priririx.wifilink.R;
import com.priririx.wifilink.data.model.Peripheral;
import com.priririx.wifilink.ui.graph.MyMarkerView;
import com.priririx.wifilink.ui.graph.formatter.MyValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LinearGraphListAdapter extends
        RecyclerView.Adapter<LinearGraphListAdapter.ViewHolder> {

    /**
     * Layout resource inflated for every row, passed unchanged to LayoutInflater.
     */
    private int itemLayout;
    private List<Peripheral> peripheralList;
    /**
     * Keeps only the most recently created holder; each call to onCreateViewHolder overwrites it.
     */
    private ViewHolder holder;
    /**
     * Read by every ViewHolder constructor for resources, assets and the marker view, so a null
     * here makes holder creation throw.
     */
    private Activity currentActivity;

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    // Pass in the peripheral list into the constructor
    public LinearGraphListAdapter(List<Peripheral> peripherals, int itemLayout, Activity activity) {
        this.itemLayout = itemLayout;
        this.peripheralList = peripherals;
        this.currentActivity = activity;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent still
        // supplies the layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        this.holder = new ViewHolder(v);
        return this.holder;
    }

    /**
     * The position is not used to push peripheral data into the row; rows are filled through the
     * holder's own methods instead.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        // One row per peripheral; the list is stored as given and its current size is read on
        // every call.
        return peripheralList.size();
    }


    /**
     * A non-static inner class, so it can reach the adapter's activity. It builds and styles one
     * chart per row and acts as that chart's gesture listener, with every gesture callback left
     * empty.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements OnChartGestureListener {
        private TypedArray sensorMarker;
        /**
         * Colour ints from R.array.sensor_line, indexed by sensor number in getDataSet; the
         * sensorCount passed to setupGraph must not exceed its length.
         */
        private int sensorLineMarker[];
        private LineChart lineChart;
        private ProgressBar progressBar;
        private SeekBar maxScaleLineSeekBar;
        /**
         * Starting upper bound of the left axis and start position of the maximum seek bar, equal
         * to maximumScale's initial value, so the first applied range matches the drawn axis.
         */
        public static final int VISIBLE_COUNT = 600;

        private SeekBar minScaleLineSeekBar;
        private TextView textMinScale;
        private TextView textMaxScale;
        private ImageView imgConnection;
        private TextView textConnection;
        private final String[] labels = {
                "Sensor ", "Sensor ",
                "Sensor ", "Sensor ",
                "Sensor ", "Sensor ",
                "Sensor ", "Sensor ",
                "Sensor ", "Sensor ",
                "Sensor ", "Sensor ",
                "Sensor ", "Sensor ",
                "Sensor ", "Sensor ",
                "Sensor "
        };

        public Peripheral getPeripheral() {
            return peripheral;
        }

        public void setPeripheral(Peripheral peripheral) {
            this.peripheral = peripheral;
        }

        public Peripheral peripheral;


        /**
         * Starts at zero and only grows by one per incrementRemovalCounter call; within this class
         * only the getter reads it.
         */
        private long removalCounter = 0;

        /**
         * Shared by both seek-bar listeners: each onProgressChanged writes its own bound, and
         * either onStopTrackingTouch applies the pair.
         */
        private int minimumScale = 0;
        private int maximumScale = VISIBLE_COUNT;
        private YAxis leftAxis;

        /**
         * Field initializers run after super(itemView) but before the rest of the constructor
         * body, so this listener already exists when the constructor registers it.
         */
        SeekBar.OnSeekBarChangeListener seekBarMinChangeListener = new SeekBar.OnSeekBarChangeListener() {
            int selectedValue;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label and field change on every move even if the range is later rejected, so
                // the text can show a bound the axis is not using.
                textMinScale.setText("Minimum: " + progress);
                minimumScale = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // only apply the new range if it is wide enough
                if ((maximumScale - minimumScale) > 5) {
                    // Example: minimum 300 and maximum 304 differ by 4, so the axis keeps its
                    // previous bounds; minimum 300 and maximum 306 differ by 6 and become the new
                    // range.
                    leftAxis.setAxisMaximum(maximumScale);
                    leftAxis.setAxisMinimum(minimumScale);
                    lineChart.invalidate();
                }
            }
        };
        SeekBar.OnSeekBarChangeListener seekBarMaxChangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textMaxScale.setText("Maximum: " + progress);
                maximumScale = progress;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same check as the minimum listener, so releasing either bar re-applies both
                // stored bounds together; a minimum above the maximum gives a negative difference
                // and is likewise ignored.
                if ((maximumScale - minimumScale) > 5) {
                    leftAxis.setAxisMaximum(maximumScale);
                    leftAxis.setAxisMinimum(minimumScale);
                    lineChart.invalidate();
                }
            }
        };

        public ViewHolder(View itemView) {
            super(itemView);
            lineChart = itemView.findViewById(R.id.chart);
            progressBar = itemView.findViewById(R.id.indeterminateBar);
            maxScaleLineSeekBar = itemView.findViewById(R.id.scaleLinearXMaximumSeek);
            minScaleLineSeekBar = itemView.findViewById(R.id.scaleLinearXMinimumSeek);
            textMinScale = itemView.findViewById(R.id.scaleLinearXMinimumText);
            textMaxScale = itemView.findViewById(R.id.scaleLinearXMaximumText);
            imgConnection = itemView.findViewById(R.id.imgLinearConnection);
            textConnection = itemView.findViewById(R.id.textLinearConnection);
            // The maximum bar spans 0 to 2000 and the minimum bar 0 to 500, so crossed positions
            // such as minimum 400 with maximum 200 are reachable and rely on the width check.
            maxScaleLineSeekBar.setMax(2000);
            maxScaleLineSeekBar.setProgress(VISIBLE_COUNT);
            minScaleLineSeekBar.setMax(500);
            minScaleLineSeekBar.setProgress(0);
            maxScaleLineSeekBar.setOnSeekBarChangeListener(seekBarMaxChangeListener);
            minScaleLineSeekBar.setOnSeekBarChangeListener(seekBarMinChangeListener);

            progressBar.setVisibility(View.VISIBLE);
            sensorMarker = getCurrentActivity().getResources().obtainTypedArray(R.array.sensor_marker);
            sensorMarker.recycle();
            sensorLineMarker = getCurrentActivity().getResources().getIntArray(R.array.sensor_line);
            lineChart.setDrawGridBackground(false);

            // no description text
            lineChart.getDescription().setEnabled(false);
            // Drag and scale are on but pinch zoom is off, so the chart scales the x and y axes
            // separately.
            lineChart.setOnChartGestureListener(this);
            lineChart.setTouchEnabled(true);

            lineChart.setDragEnabled(true);
            lineChart.setScaleEnabled(true);
            lineChart.setPinchZoom(false);

            // Shown until setupGraph gives the chart data.
            lineChart.setNoDataText("Please wait while we get data from sensor...");

            MyMarkerView mv = new MyMarkerView(getCurrentActivity(), R.layout.custom_marker_view);

            // Set the marker to the chart
            mv.setChartView(lineChart);
            lineChart.setMarker(mv);

            // The font is loaded from the activity's assets for every holder and used by both
            // axes.
            Typeface tf = Typeface.createFromAsset(getCurrentActivity().getAssets(), "OpenSans-Regular.ttf");

            XAxis xAxis = lineChart.getXAxis();
            xAxis.enableGridDashedLine(10f, 10f, 0f);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setLabelRotationAngle(-90f);
            xAxis.setTextColor(Color.WHITE);
            xAxis.setLabelCount(10);
            xAxis.setGranularity(1f);
            xAxis.setTextSize(14f);
            xAxis.setTypeface(tf);


            // Returns a single space for every x value, so x labels stay hidden while the label
            // count, rotation and size settings still reserve room for them.
            xAxis.setValueFormatter(new IndexAxisValueFormatter() {


                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return " ";
                }

            });
            leftAxis = lineChart.getAxisLeft();
            leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
            // Matches the initial seek-bar positions of 0 and VISIBLE_COUNT.
            leftAxis.setAxisMaximum(VISIBLE_COUNT);
            leftAxis.setAxisMinimum(0f);
            leftAxis.setDrawZeroLine(false);
            // Left-axis values go through XAxisValueFormatter below.
            leftAxis.setValueFormatter(new XAxisValueFormatter());

            // limit lines are drawn behind data (and not on top)
            leftAxis.setDrawLimitLinesBehindData(true);
            leftAxis.setTextColor(Color.WHITE);
            leftAxis.setTextSize(10f);
            leftAxis.setTypeface(tf);
            YAxis rightAxis = lineChart.getAxisRight();
            // Only the left axis is drawn; every data set from getDataSet depends on it.
            rightAxis.setEnabled(false);

            Legend l = lineChart.getLegend();
            l.setEnabled(false);

            lineChart.getAxisLeft().setDrawGridLines(false);
            lineChart.getXAxis().setDrawGridLines(false);


        }

        /**
         * Replaces the chart's data with sensorCount data sets, each holding one point at x 0, y
         * 0. For example, sensorCount 3 gives "DataSet 0" to "DataSet 2", coloured by the first
         * three sensor_line entries; sensorCount 0 gives an empty LineData.
         */
        public void setupGraph(int sensorCount) {

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            for (int i = 0, k = 0; sensorCount > i; i++) {
                // i and k advance together, so index and dataSetIndex are always equal here.
                LineDataSet ds = getDataSet(0.0f, i, k);
                k++;
                dataSets.add(ds); // add the data sets
            }

            // create a data object with the data sets
            LineData data = new LineData(dataSets);
            data.setValueTextColor(Color.WHITE);
            // set data
            lineChart.setData(data);
        }


        private LineDataSet getDataSet(float value, int index, int dataSetIndex) {

            ArrayList<Entry> values = new ArrayList<Entry>();
            values.add(new Entry(0, value));

            // create a dataset and give it a type
            LineDataSet dataSet = new LineDataSet(values, "DataSet " + dataSetIndex);

            // Smooth curves with mild rounding; circles are off, so the radius and circle colour
            // set below apply only if circles are switched on later.
            dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            dataSet.setCubicIntensity(0.2f);
            dataSet.setDrawCircles(false);
            dataSet.setLineWidth(1f);

            dataSet.setCircleRadius(4f);
            dataSet.setCircleColor(Color.WHITE);
            dataSet.setHighLightColor(Color.rgb(244, 117, 117));

            // Throws ArrayIndexOutOfBoundsException when index is at or beyond the length of
            // sensorLineMarker.
            dataSet.setColor(sensorLineMarker[index]);
            dataSet.setFillColor(Color.WHITE);
            dataSet.setFillAlpha(100);
            dataSet.setDrawHorizontalHighlightIndicator(false);


            dataSet.setValueFormatter(new MyValueFormatter());
            dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

            return dataSet;
        }


        @Override
        public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

        }

        @Override
        public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

        }

        @Override
        public void onChartLongPressed(MotionEvent me) {

        }

        @Override
        public void onChartDoubleTapped(MotionEvent me) {

        }

        @Override
        public void onChartSingleTapped(MotionEvent me) {

        }

        @Override
        public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

        }

        @Override
        public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

        }

        @Override
        public void onChartTranslate(MotionEvent me, float dX, float dY) {

        }

        public class XAxisValueFormatter implements IAxisValueFormatter {

            private DecimalFormat mFormat;

            public XAxisValueFormatter() {
                // Groups thousands and always shows one decimal digit: 1234.56 formats as 1,234.6
                // and 0 as 0.0, using the default locale's separators.
                mFormat = new DecimalFormat("###,###,###,##0.0");
            }

            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                // Adds the pF unit to every left-axis label.
                return mFormat.format(value) + " pF";
            }
        }

        public LineChart getLineChart() {
            return lineChart;
        }

        public void setLineChart(LineChart lineChart) {
            // Replaces the reference only: the new chart gets none of the constructor's styling,
            // marker or listeners, while leftAxis still refers to the axis obtained in the
            // constructor.
            this.lineChart = lineChart;
        }


        public ProgressBar getProgressBar() {
            return progressBar;
        }

        public void setProgressBar(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public long getRemovalCounter() {
            return removalCounter;
        }

        public void incrementRemovalCounter() {
            this.removalCounter = this.removalCounter + 1;
        }

        /**
         * When connected, shows a green icon and "Streaming to address:port", where the port is
         * port_start plus index: port_start 5000 with index 2 shows 5002. Otherwise it shows a red
         * icon and "Disconnected", and address and port are not used.
         */
        public void updateConnection(boolean connection, int index, String address, int port_start) {
            if (connection) {
                imgConnection.setImageResource(R.drawable.ic_power_settings_new_green_24dp);
                textConnection.setText("Streaming to " + address + ":" + (port_start + index));
            } else {
                imgConnection.setImageResource(R.drawable.ic_power_settings_new_red_24dp);
                textConnection.setText("Disconnected");
            }
        }
    }
}
