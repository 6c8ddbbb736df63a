/*
 * Chart value formatter that ignores the entry and data set index and formats only the float.
 */
package com.priririx.wifilink.ui.graph.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.text.DecimalFormat;

/**
 * Shows chart values with one decimal.
 */
public class MyValueFormatter implements IValueFormatter {

    /**
     * Always one decimal with grouping, e.g. 1234.56 gives 1,234.6 and 0.04 gives 0.0; the
     * separators follow the default locale.
     */
    private final DecimalFormat mFormat = new DecimalFormat("###,###,##0.0");

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex) {
        return mFormat.format(value);
    }
}
