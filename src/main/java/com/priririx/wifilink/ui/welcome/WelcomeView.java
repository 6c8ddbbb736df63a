/*
 * View contract with two display callbacks, one for reports and one for past connections.
 */
package com.priririx.wifilink.ui.welcome;

import com.priririx.wifilink.ui.base.MvpView;

public interface WelcomeView extends MvpView{

    void showReports();

    void showPastConnections();
}
