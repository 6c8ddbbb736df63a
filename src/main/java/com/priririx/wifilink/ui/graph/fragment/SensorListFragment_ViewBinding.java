/*
 * Connects SensorListFragment to its layout through ButterKnife, filling five fields: a sensor
 * list, a filtering seek bar and a frequency seek bar, each with its own text label. The
 * constructor looks every view up by id in the inflated layout. unbind clears the target reference
 * and the five fields.
 */
package com.priririx.wifilink.ui.graph.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priririx.wifilink.R;

public class SensorListFragment_ViewBinding implements Unbinder {
    private SensorListFragment target;

    @UiThread
    public SensorListFragment_ViewBinding(SensorListFragment target, View source) {
        this.target = target;

        // Each lookup requires the view to exist with the stated type; if not, binding throws and
        // names the field in the message.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.filterSeekBar = Utils.findRequiredViewAsType(source, R.id.filtering, "field 'filterSeekBar'", SeekBar.class);
        target.textSeekBarFilter = Utils.findRequiredViewAsType(source, R.id.filterText, "field 'textSeekBarFilter'", TextView.class);
        target.frequencySeekBar = Utils.findRequiredViewAsType(source, R.id.frequency, "field 'frequencySeekBar'", SeekBar.class);
        target.textSeekBarFrequency = Utils.findRequiredViewAsType(source, R.id.frequencyText, "field 'textSeekBarFrequency'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SensorListFragment target = this.target;
        // Clearing the target first means a repeated unbind throws instead of clearing the fields
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.filterSeekBar = null;
        target.textSeekBarFilter = null;
        target.frequencySeekBar = null;
        target.textSeekBarFrequency = null;
    }
}
