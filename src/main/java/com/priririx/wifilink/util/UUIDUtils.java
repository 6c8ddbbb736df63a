/*
 * Builds UUIDs either from a string's raw characters or by expanding 16- or 32-bit short codes
 * with a fixed suffix.
 */
package com.priririx.wifilink.util;

import java.util.UUID;

public class UUIDUtils {
    public static final String baseBluetoothUuidPostfix = "7374-7265-7563-6873656e7365";
    public static final String standardBaseUUID = "0000-1000-8000-00805f9b34fb";

    public static UUID stringToUUID(String uuidString) {
        long msb = 0;
        long lsb = 0;
        // The first 8 characters fill the high 64 bits at 8 bits each and the rest fill the low
        // half; fewer than 8 characters throws.
        for (int i = 0; i < 8; i++)
            msb = (msb << 8) | uuidString.charAt(i);
        for (int i = 8; i < uuidString.length(); i++)
            lsb = (lsb << 8) | uuidString.charAt(i);
        return new UUID(msb, lsb);
    }

    public static UUID uuidFromShortCode32(String identifier) {
        return UUID.fromString(identifier + "-" + baseBluetoothUuidPostfix);
    }

    public static UUID uuidFromShortCode16(String identifier) {
        // A 16-bit code is padded with "0000", so "180d" becomes "0000180d-" followed by the
        // suffix.
        return UUID.fromString("0000" + identifier + "-" + baseBluetoothUuidPostfix);
    }

    public static UUID uuidFromShortCode16Standard(String identifier) {
        // Same padding as above, but the suffix is standardBaseUUID.
        return UUID.fromString("0000" + identifier + "-" + standardBaseUUID);
    }
}
