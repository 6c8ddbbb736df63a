// Stand-in for MPAndroidChart's transformer: maps between view pixels and chart values over the
// whole view, x across the data's range and y across the left axis.
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.YAxis;

public class Transformer {

    private final Chart<?> chart;

    public Transformer(Chart<?> chart) {
        this.chart = chart;
    }

    public MPPointD getValuesByTouchPoint(float x, float y) {
        YAxis axis = chart.getAxisLeft();
        return new MPPointD(
                chart.getXChartMin() + x / chart.getWidth() * (chart.getXChartMax() - chart.getXChartMin()),
                axis.getAxisMaximum() - y / chart.getHeight() * (axis.getAxisMaximum() - axis.getAxisMinimum()));
    }

    public MPPointD getPixelForValues(float x, float y) {
        YAxis axis = chart.getAxisLeft();
        return new MPPointD(
                (x - chart.getXChartMin()) / (chart.getXChartMax() - chart.getXChartMin()) * chart.getWidth(),
                (axis.getAxisMaximum() - y) / (axis.getAxisMaximum() - axis.getAxisMinimum()) * chart.getHeight());
    }
}
