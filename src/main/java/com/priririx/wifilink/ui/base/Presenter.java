package com.priririx.wifilink.ui.base;

/**
 * Every presenter in the app must implement this interface
 * indicating the MvpView type that wants to be attached with.
 */
public interface Presenter<V extends MvpView> {

    /**
     * attachView and detachView bound the period during which the presenter may use the view.
     */
    void attachView(V mvpView);

    void detachView();

}
