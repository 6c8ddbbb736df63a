/*
 * Screen contract on top of MvpView with two display requests, one for past connections and one
 * for reports.
 */
package com.priririx.wifilink.ui.home;

import com.priririx.wifilink.ui.base.MvpView;

public interface HomeView extends MvpView {
    void showPastConnections();
    void showReports();
}
