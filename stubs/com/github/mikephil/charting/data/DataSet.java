// Stand-in for MPAndroidChart's data set: holds its entries in order of x, its colour and whether it
// is shown; the other style setters keep nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies the given entries and keeps only them, the colour and visibility; the label, highlight
 * colour, formatter and axis dependency are dropped, whereas MPAndroidChart stores each of them.
 */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    private List<T> values;
    private boolean visible = true;
    private int color;

    public DataSet(List<T> values, String label) {
        this.values = new ArrayList<>(values);
    }

    public void setValues(List<T> values) {
        this.values = new ArrayList<>(values);
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return values.get(index);
    }

    @Override
    public boolean addEntry(T entry) {
        return values.add(entry);
    }

    @Override
    public boolean removeEntry(float xValue) {
        for (T entry : values) {
            if (entry.getX() == xValue) {
                return values.remove(entry);
            }
        }
        return false;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setHighLightColor(int color) {
    }

    public void setValueFormatter(IValueFormatter formatter) {
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
    }
}
