/*
 * Static alpha-fade helpers for views, plus a ViewFlipper field that AnimationUtil_ViewBinding
 * fills from a layout.
 */
package com.priririx.wifilink.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import butterknife.BindView;

import com.priririx.wifilink.R;

public abstract class AnimationUtil extends Context {

    @BindView(R.id.wallPaper_Flipper)
    ViewFlipper WallPaper;

    /**
     * Builds but does not start an alpha 0-to-1 animator, so the caller must call start();
     * duration is in milliseconds, so 300 gives a 0.3 s fade.
     */
    public static ObjectAnimator fade_in_animator(View view, int duration){
        ObjectAnimator f_in = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        f_in.setDuration(duration);
        return f_in;
    }

    /**
     * Fades the view out: starts an animator that takes alpha from 1 to 0 over duration
     * milliseconds.
     */
    public static void fade_out_animator(View view, int duration){
        ObjectAnimator f_out = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
        f_out.setDuration(duration);
        f_out.start();
    }




}
