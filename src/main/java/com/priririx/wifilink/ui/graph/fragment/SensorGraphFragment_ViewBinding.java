/*
 * Connects SensorGraphFragment to its layout through ButterKnife: the constructor finds the record
 * button, play button and chart list by id and stores them in the fragment's fields, and unbind
 * sets those fields back to null.
 */
package com.priririx.wifilink.ui.graph.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priririx.wifilink.R;

public class SensorGraphFragment_ViewBinding implements Unbinder {
    private SensorGraphFragment target;

    @UiThread
    public SensorGraphFragment_ViewBinding(SensorGraphFragment target, View source) {
        this.target = target;

        // A missing id or a view of another type makes this throw while binding, so layout changes
        // fail here instead of later.
        target.imgRecord = Utils.findRequiredViewAsType(source, R.id.record, "field 'imgRecord'", ImageView.class);
        target.imgPlay = Utils.findRequiredViewAsType(source, R.id.play, "field 'imgPlay'", ImageView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.listGraphView, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SensorGraphFragment target = this.target;
        // Calling unbind a second time throws, because the first call clears the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgRecord = null;
        target.imgPlay = null;
        target.mRecyclerView = null;
    }
}
