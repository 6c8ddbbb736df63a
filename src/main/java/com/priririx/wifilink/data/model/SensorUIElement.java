/*
 * A mutable holder that pairs a capacitance reading, kept as a String, with an integer index; the
 * two start as null and 0 until set.
 */
package com.priririx.wifilink.data.model;

public class SensorUIElement {
    private String capacitanceValue;
    private int index;

    public String getCapacitanceValue() {
        return capacitanceValue;
    }

    public void setCapacitanceValue(String capacitanceValue) {
        this.capacitanceValue = capacitanceValue;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
