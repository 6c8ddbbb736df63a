// Stand-in for MPAndroidChart's data set interface (see DataSet).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {

    int getEntryCount();

    T getEntryForIndex(int index);

    boolean addEntry(T entry);

    boolean removeEntry(float xValue);

    void setVisible(boolean visible);

    boolean isVisible();

    int getColor();
}
