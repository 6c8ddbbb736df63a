/*
 * Looks up the graph screen's pager and email button in the source view and stores them in the
 * activity's fields; unbind nulls them and may run only once.
 */
package com.priririx.wifilink.ui.graph;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.florent37.materialviewpager.MaterialViewPager;
import com.priririx.wifilink.R;

/**
 * Binds the pager and the feedback button of the graph screen.
 */
public class SensorGraphActivity_ViewBinding implements Unbinder {
  private SensorGraphActivity target;

  @UiThread
  public SensorGraphActivity_ViewBinding(SensorGraphActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, naming
    // the field in the message.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.materialViewPager, "field 'mViewPager'", MaterialViewPager.class);
    target.fabEmail = Utils.findRequiredViewAsType(source, R.id.fabemail, "field 'fabEmail'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SensorGraphActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.fabEmail = null;
  }
}
