/*
 * Builds RecyclerView rows that each show a bar chart of per-sensor readings, with two seek bars
 * that set the vertical axis range and an icon with text for the streaming status. The adapter
 * inflates one row per peripheral. Each ViewHolder sets up its chart, axes and formatters in its
 * constructor, using the adapter's activity for resources, fonts and dialogs. Callers then use
 * setupGraph to create one zero-valued bar data set per sensor and updateConnection to show the
 * link state. Axis labels come from a per-holder label array, and a double tap on the chart
 * renames one entry through an input dialog.
 */
package com.priririx.wifilink.ui.graph.adapter;

import android.app.Activity;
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.MPPointD;
import com.priririx.wifilink.R;
import com.priririx.wifilink.data.model.Peripheral;
import com.priririx.wifilink.ui.graph.MyMarkerView;
import com.priririx.wifilink.ui.graph.formatter.MyValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.droidparts.util.L;

public class BarGraphListAdapter extends RecyclerView.Adapter<BarGraphListAdapter.ViewHolder> {

    /**
     * The size of this list alone decides how many rows the RecyclerView shows.
     */
    private List<Peripheral> peripheralList;
    private int itemLayout;

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    /**
     * Each ViewHolder constructor reads this through getCurrentActivity, so replacing it with
     * setCurrentActivity affects only holders created afterwards; it must be non-null before the
     * first onCreateViewHolder call.
     */
    private Activity currentActivity;


    public BarGraphListAdapter(List<Peripheral> peripherals, int itemLayout, Activity activity) {
        this.itemLayout = itemLayout;
        this.peripheralList = peripherals;
        this.currentActivity = activity;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout's params are resolved.
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        // The new holder is also stored in the holder field, which therefore always refers to the
        // most recently created one.
        holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return peripheralList.size();
    }

    /**
     * Overwritten on every onCreateViewHolder call; earlier holders are not tracked here.
     */
    private ViewHolder holder;

    public class ViewHolder extends RecyclerView.ViewHolder implements OnChartGestureListener {
        public Peripheral peripheral;

        private BarChart barChart;
        private ProgressBar progressBar;

        private SeekBar maxScaleLineSeekBar;
        private SeekBar minScaleLineSeekBar;
        private TextView textMinScale;
        private TextView textMaxScale;

        private ImageView imgConnection;
        private TextView textConnection;

        private YAxis leftAxis;

        /**
         * Holds one color per sensor from the sensor_line array resource; getBarDataSet indexes it
         * by sensor number, so totalSensor must not exceed its length.
         */
        private int[] sensorLineMarker;
        /**
         * Has seventeen entries, one per x index 0 to 16. The x-axis formatter reads them on every
         * draw and the double-tap dialog overwrites single entries.
         */
        private final String[] labels = {"Sensor ", "Sensor ", "Sensor ", "Sensor ", "Sensor ", "Sensor ", "Sensor ", "Sensor ", "Sensor ", "Sensor ", "Sensor ", "Sensor ", "Sensor ", "Sensor ", "Sensor ", "Sensor ", "Sensor "};

        /**
         * These start values match the seek bar defaults and the initial left-axis range of 0 to
         * 600 set in the constructor.
         */
        private int minimumScale = 0, maximumScale = 600;

        SeekBar.OnSeekBarChangeListener seekBarMinChangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the text and the stored minimum follow the thumb continuously; the axis
                // itself changes once the user lets go.
                textMinScale.setText("Minimum: " + progress);
                minimumScale = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            int selectedValue;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // only rescale when the range stays wider than 5
                if (maximumScale - minimumScale > 5) {
                    // Both bounds are reapplied because the other seek bar may have changed its
                    // value earlier; invalidate redraws the chart with the new range.
                    leftAxis.setAxisMaximum(maximumScale);
                    leftAxis.setAxisMinimum(minimumScale);
                    barChart.invalidate();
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
                // Same rule as the minimum listener: with minimum 300 and maximum 304 the gap is
                // 4, so the texts update but the axis keeps its old range.
                if (maximumScale - minimumScale > 5) {
                    leftAxis.setAxisMaximum(maximumScale);
                    leftAxis.setAxisMinimum(minimumScale);
                    barChart.invalidate();
                }
            }
        };

        public ViewHolder(View itemView) {
            super(itemView);
            barChart = itemView.findViewById(R.id.chart);
            progressBar = itemView.findViewById(R.id.indeterminateBar);

            maxScaleLineSeekBar = itemView.findViewById(R.id.scaleBarXMaximumSeek);
            minScaleLineSeekBar = itemView.findViewById(R.id.scaleBarXMinimumSeek);
            textMinScale = itemView.findViewById(R.id.scaleBarXMinimumText);
            textMaxScale = itemView.findViewById(R.id.scaleBarXMaximumText);
            imgConnection = itemView.findViewById(R.id.imgBarConnection);
            textConnection = itemView.findViewById(R.id.textBarConnection);

            // The maximum can go up to 2000 and the minimum up to 500, so the two ranges overlap.
            // A maximum below the minimum gives a negative gap, which fails the check on release
            // and leaves the axis unchanged.
            maxScaleLineSeekBar.setMax(2000);
            maxScaleLineSeekBar.setProgress(600);

            minScaleLineSeekBar.setMax(500);
            minScaleLineSeekBar.setProgress(0);

            maxScaleLineSeekBar.setOnSeekBarChangeListener(seekBarMaxChangeListener);
            minScaleLineSeekBar.setOnSeekBarChangeListener(seekBarMinChangeListener);

            // Starts visible; nothing in this class hides it again, and getProgressBar exposes it
            // to callers.
            progressBar.setVisibility(View.VISIBLE);

            // Depends on the adapter's activity already being set, since the holder has no other
            // context for resources.
            sensorLineMarker = getCurrentActivity().getResources().getIntArray(R.array.sensor_line);

            barChart.setDrawGridBackground(false);

            barChart.getDescription().setEnabled(false);
            barChart.setOnChartGestureListener(this);

            // enable touch gestures
            barChart.setTouchEnabled(true);
            // Zooming is turned off for double tap so that the gesture opens the rename dialog in
            // onChartDoubleTapped without also zooming.
            barChart.setDoubleTapToZoomEnabled(false);

            // enable scaling and dragging
            barChart.setDragEnabled(true);
            barChart.setScaleEnabled(true);

            // if disabled, scaling can be done on x- and y-axis separately
            barChart.setPinchZoom(true);
            // This text stays on screen until chart data is set, for example by setupGraph.
            barChart.setNoDataText("Please wait while we get data from sensor...");

            MyMarkerView mv = new MyMarkerView(getCurrentActivity(), R.layout.custom_marker_view);

            // set the marker to the chart
            mv.setChartView(barChart);
            barChart.setMarker(mv);

            // Loads the font from the app's assets folder; the same typeface is shared by both
            // axes.
            Typeface tf = Typeface.createFromAsset(getCurrentActivity().getAssets(), "OpenSans-Regular.ttf");

            XAxis xAxis = barChart.getXAxis();
            xAxis.enableGridDashedLine(10f, 10f, 0f);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setLabelRotationAngle(-90f);
            xAxis.setTextColor(Color.WHITE);

            // Granularity 1 keeps labels on whole x values, so each label maps to one slot of the
            // labels array.
            xAxis.setLabelCount(20);
            xAxis.setGranularity(1f);
            xAxis.setTextSize(14f);
            xAxis.setTypeface(tf);
            xAxis.setValueFormatter(new IndexAxisValueFormatter() {

                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // The range check uses the rounded value, while the array index is the
                    // truncated value. For x = 3 the label is labels[3], a space, then 3. Any
                    // value that rounds outside 0 to 16 gets an empty label.
                    if (Math.round(value) >= 0 && Math.round(value) <= 16) {
                        return labels[(int) value] + " " + Math.round(value);
                    } else {
                        return "";
                    }
                }
            });

            leftAxis = barChart.getAxisLeft();
            leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
            leftAxis.setAxisMaximum(600f);
            leftAxis.setAxisMinimum(0f);
            leftAxis.enableGridDashedLine(10f, 10f, 0f);
            leftAxis.setDrawZeroLine(false);

            // The left axis shows its values with one decimal place and a pF suffix, using the
            // formatter class declared at the end of this holder.
            leftAxis.setValueFormatter(new XAxisValueFormatter());

            // limit lines are drawn behind data (and not on top)
            leftAxis.setDrawLimitLinesBehindData(true);
            leftAxis.setTextColor(Color.WHITE);
            leftAxis.setTextSize(10f);
            leftAxis.setTypeface(tf);


            YAxis rightAxis = barChart.getAxisRight();
            // Only the left axis carries values, and the legend is hidden, leaving the per-sensor
            // colors unexplained on the chart itself.
            rightAxis.setEnabled(false);
            Legend l = barChart.getLegend();
            l.setEnabled(false);
        }

        public Peripheral getPeripheral() {
            return peripheral;
        }

        public void setPeripheral(Peripheral peripheral) {
            this.peripheral = peripheral;
        }

        /**
         * Replaces the chart data with totalSensor data sets, each holding one bar of value 0 at x
         * = 1 and colored by its sensor index. With zero sensors the chart gets an empty BarData.
         */
        public void setupGraph(int totalSensor) {
            int totalRef = 0;
            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();

            for (int index = 0; totalSensor > index; index++) {
                BarDataSet dataSet = getBarDataSet(0f, index, totalRef);
                // totalRef rises in step with index, so set n is named "DataSet n".
                totalRef++;
                dataSets.add(dataSet);
            }
            BarData sensordata = new BarData(dataSets);
            sensordata.setValueFormatter(new MyValueFormatter());
            // With eleven or more sensors the value text drops to 8.5; exactly ten sensors still
            // get size 10.
            if(totalSensor > 10) {
                sensordata.setValueTextSize(8.5f);
            } else {
                sensordata.setValueTextSize(10f);
            }
            sensordata.setBarWidth(0.9f);

            sensordata.setValueTextColor(Color.WHITE);
            barChart.setData(sensordata);
        }

        /**
         * Builds a single-entry set: value is the bar height, index picks the color from
         * sensorLineMarker, and dataSetIndex only names the set.
         */
        private BarDataSet getBarDataSet(float value, int index, int dataSetIndex) {
            ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
            entries.add(new BarEntry(1, value));

            BarDataSet barDataSet = new BarDataSet(entries, "DataSet " + dataSetIndex);

            barDataSet.setValueFormatter(new MyValueFormatter());
            barDataSet.setHighLightColor(Color.rgb(244, 117, 117));

            barDataSet.setColor(sensorLineMarker[index]);
            barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            return barDataSet;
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
            float x = me.getX();
            float y = me.getY();
            // Converts the touch pixel into chart coordinates on the left-axis scale, so x becomes
            // the data x value under the finger.
            MPPointD tappedPoint = barChart.getTransformer(YAxis.AxisDependency.LEFT).getValuesByTouchPoint(x, y);
            L.d("tapped at: " + tappedPoint.x + "," + tappedPoint.y);
            // Flooring maps a tap at x = 2.7 to slot 2, and slot 0 is moved to 1.
            int index = (int) Math.floor(tappedPoint.x);
            if(index == 0) {
                index = 1;
            }
            // The index is copied to a final local so that the dialog callback, which runs later,
            // can use it.
            final int finalIndex = index;
            new MaterialDialog.Builder(getCurrentActivity())
                    .title("Please enter the label for this sensor.")
                    .input("Enter Sensor Lable", "", new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                            // Stores the text in this holder's labels array; the chart shows the
                            // new text only after its next redraw.
                            labels[finalIndex] = input.toString();
                        }
                    })
                    .negativeText("Cancel")
                    .positiveText("Ok")
                    .show();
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

        public BarChart getBarChart() {
            return barChart;
        }

        public void setBarChart(BarChart barChart) {
            this.barChart = barChart;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }

        public void setProgressBar(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        /**
         * The shown port is port_start plus the index, so port_start 5000 and index 2 appear as
         * the address followed by :5002.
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
        /**
         * Applied to the left axis. Values are formatted with grouping and exactly one decimal
         * place in the default locale, so 1234.5 becomes "1,234.5 pF" and 0 becomes "0.0 pF".
         */
        public class XAxisValueFormatter implements IAxisValueFormatter {

            private DecimalFormat mFormat;

            public XAxisValueFormatter() {
                mFormat = new DecimalFormat("###,###,###,##0.0");
            }

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return mFormat.format(value) + " pF";
            }
        }

    }
}
