/*
 * Empty implementation of NotificationTextBuilder, adding no methods or state.
 */
package com.priririx.wifilink.ui.notification;

public class DefaultTextBuilder implements NotificationTextBuilder{
}
