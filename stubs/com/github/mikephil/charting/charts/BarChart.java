// Stand-in for MPAndroidChart's bar chart (see Chart).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends Chart<BarData> {

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    @Override
    public float getXChartMin() {
        return super.getXChartMin() - 0.5f;
    }

    @Override
    public float getXChartMax() {
        return super.getXChartMax() + 0.5f;
    }
}
