/*
 * Fills the WallPaper field of an AnimationUtil by looking up its id in the source view, and
 * clears it on unbind.
 */
package com.priririx.wifilink.util;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priririx.wifilink.R;

public class AnimationUtil_ViewBinding implements Unbinder {
  private AnimationUtil target;

  @UiThread
  public AnimationUtil_ViewBinding(AnimationUtil target, View source) {
    this.target = target;

    // Butter Knife's findRequiredViewAsType throws if the id is absent or the view is not a
    // ViewFlipper.
    target.WallPaper = Utils.findRequiredViewAsType(source, R.id.wallPaper_Flipper, "field 'WallPaper'", ViewFlipper.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnimationUtil target = this.target;
    // Unbinding works only once: the first call nulls target, so any second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.WallPaper = null;
  }
}
