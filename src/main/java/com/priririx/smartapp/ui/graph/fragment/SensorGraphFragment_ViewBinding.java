/*
 * ButterKnife binding that assigns the fragment's record button, play button and graph list from
 * the inflated view by id, and clears them again on unbind.
 */
package com.priririx.smartapp.ui.graph.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priririx.smartapp.R;

public class SensorGraphFragment_ViewBinding implements Unbinder {
  private SensorGraphFragment target;

  @UiThread
  public SensorGraphFragment_ViewBinding(SensorGraphFragment target, View source) {
    this.target = target;

    // Each lookup throws an exception that names the field if the id is missing or the view has
    // another type.
    target.imgRecord = Utils.findRequiredViewAsType(source, R.id.record, "field 'imgRecord'", ImageView.class);
    target.imgPlay = Utils.findRequiredViewAsType(source, R.id.play, "field 'imgPlay'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.listGraphView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SensorGraphFragment target = this.target;
    // A second unbind throws, because the first one has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgRecord = null;
    target.imgPlay = null;
    target.mRecyclerView = null;
  }
}
