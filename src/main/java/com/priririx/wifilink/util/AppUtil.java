/*
 * Static helpers for raw sensor bytes: hex encoding, folding byte pairs into big-endian 16-bit
 * readings, and picking a channel count.
 */
package com.priririx.wifilink.util;

public final class AppUtil {

    public static String bytesToHex(byte[] bytes) {
        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = null;
        if (bytes != null) {
            hexChars = new char[bytes.length * 2];
            for (int j = 0; j < bytes.length; j++) {
                // Masking with 0xFF turns a negative byte into 0-255, so -1 becomes 255 and
                // encodes as FF instead of giving a negative index.
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
        }

        // Null input returns null, and an empty array returns an empty string.
        return hexChars != null ? new String(hexChars) : null;
    }

    // Combines each pair of bytes into one 16-bit value, skipping the last sub_packet_offset values
    public static int[] convertBytetoArray(byte[] dataBytes,int sub_packet_offset) {
        int buffersize = dataBytes.length;
        String[] arr_string_hex_data = new String[buffersize];
        // The result length is buffersize/2 - sub_packet_offset; for 8 bytes and offset 1 that is
        // 3 values from the first 6 bytes, and a negative result throws
        // NegativeArraySizeException.
        String[] array_capacitance_string = new String[buffersize / 2-sub_packet_offset];

        int[] array_capacitance_int = new int[buffersize / 2-sub_packet_offset];
        int i = 0;

        for (byte b : dataBytes) {
            arr_string_hex_data[i++] = String.format("%02x", b);
        }

        for (i = 0; i < buffersize / 2-sub_packet_offset; i++) {
            // The first byte of each pair is the high byte: 0x01 and 0x2C give "012c", which
            // parses to 300.
            array_capacitance_string[i] = arr_string_hex_data[i * 2] + arr_string_hex_data[i * 2 + 1];
            array_capacitance_int[i] = Integer.parseInt(array_capacitance_string[i], 16);
        }

        return array_capacitance_int;
    }

    public static int getSensorCount(int[] sensorData) {

        // Exactly 10 readings give a count of 10; any other length gives 16.
        int count = 16;
        if (sensorData.length == ApplicationConstants.COUNT_10CHANNEL) {
            count = ApplicationConstants.COUNT_10CHANNEL;
        } else {
            count = 16;
        }

        return count;
    }

}
