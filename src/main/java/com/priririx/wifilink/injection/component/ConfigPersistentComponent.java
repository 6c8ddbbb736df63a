package com.priririx.wifilink.injection.component;

import com.priririx.wifilink.injection.ConfigPersistent;
import com.priririx.wifilink.injection.module.ActivityModule;

import dagger.Component;

/**
 * A dagger component whose objects persist across configuration changes.
 */
@ConfigPersistent
@Component(dependencies = ApplicationComponent.class)
public interface ConfigPersistentComponent {

    /**
     * Each call builds a new per-activity subcomponent bound to the given module.
     */
    ActivityComponent activityComponent(ActivityModule activityModule);

}
