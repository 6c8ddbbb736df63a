package com.priririx.wifilink.ui.home.fragment;

/**
 * Implemented by views that redraw the sensor graph on request.
 */
public interface SensorView {
    //Update sensor graph
    void setupGraph();
}
