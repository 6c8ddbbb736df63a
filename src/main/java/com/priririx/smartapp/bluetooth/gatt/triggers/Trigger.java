/*
 * Holds the string key that names the connection-state-changed trigger.
 */
package com.priririx.smartapp.bluetooth.gatt.triggers;

public abstract class Trigger {
    public static final String TRIGGER_CONNECTION_STATE_CHANGED = "trigger_connection_state_changed";
}
