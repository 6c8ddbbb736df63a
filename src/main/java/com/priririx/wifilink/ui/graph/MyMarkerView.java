package com.priririx.wifilink.ui.graph;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;

/**
 * The chart's marker, drawn from the given layout.
 */
public class MyMarkerView extends MarkerView {

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
    }
}
