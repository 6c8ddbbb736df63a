/*
 * Callback that receives the raw bytes returned from a characteristic read.
 */
package com.priririx.wifilink.bluetooth.gatt;

public interface GattCharacteristicReadCallback {
	void call(byte[] data);
}
