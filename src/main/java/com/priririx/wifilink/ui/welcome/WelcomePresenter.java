/*
 * Presenter for WelcomeView with no members of its own; its behavior comes from BasePresenter.
 */
package com.priririx.wifilink.ui.welcome;

import com.priririx.wifilink.injection.ConfigPersistent;
import com.priririx.wifilink.ui.base.BasePresenter;

@ConfigPersistent
public class WelcomePresenter extends BasePresenter<WelcomeView>{
}
