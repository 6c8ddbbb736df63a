/*
 * Home screen presenter bound to HomeView, with no behavior beyond BasePresenter and marked with
 * the ConfigPersistent scope.
 */
package com.priririx.wifilink.ui.home;

import com.priririx.wifilink.injection.ConfigPersistent;
import com.priririx.wifilink.ui.base.BasePresenter;

@ConfigPersistent
public class HomePresenter extends BasePresenter<HomeView> {
}
