package com.priririx.wifilink.ui.base;

/**
 * Base interface that any view attached to a Presenter must implement.
 */
public interface MvpView {
}
