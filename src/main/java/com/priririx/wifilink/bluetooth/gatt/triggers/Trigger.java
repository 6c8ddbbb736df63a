/*
 * Holds the string key that names the GATT connection-state-change trigger.
 */
package com.priririx.wifilink.bluetooth.gatt.triggers;

public abstract class Trigger {
    public static final String TRIGGER_CONNECTION_STATE_CHANGED  = "trigger_connection_state_changed";
}
