/*
 * Scoped @PerActivity, this subcomponent is obtained from
 * ConfigPersistentComponent.activityComponent with an ActivityModule.
 */
package com.priririx.wifilink.injection.component;

import com.priririx.wifilink.injection.PerActivity;
import com.priririx.wifilink.injection.module.ActivityModule;
import com.priririx.wifilink.ui.splash.SplashScreenActivity;

import dagger.Subcomponent;

/**
 * This component injects dependencies into activities
 */
@PerActivity
@Subcomponent(modules = ActivityModule.class)
public interface ActivityComponent {

    /**
     * Fills the splash screen activity's injected members from this component's bindings.
     */
    void inject(SplashScreenActivity splashScreenActivity);

}
