/*
 * Callback that receives the raw bytes returned from a descriptor read.
 */
package com.priririx.wifilink.bluetooth.gatt;

public interface GattDescriptorReadCallback {
	void call(byte[] data);
}
