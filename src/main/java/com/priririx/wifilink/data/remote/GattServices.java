package com.priririx.wifilink.data.remote;

import com.priririx.wifilink.util.UUIDUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Methods related to retrieving service and characteristic UUID's used by the app
 */

public abstract class GattServices {

    /**
     * Must be assigned before either lookup method runs, because both read it without a null
     * check. Maps a service UUID to the triggers it supports.
     */
    public static Map<UUID, String[]> mServicesToTriggers;

    /**
     * Standard Client Characteristic Configuration descriptor, written out in full on the
     * Bluetooth base UUID.
     */
    public static final UUID PERIPHERAL_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // base scan services
    public static final UUID CHANNEL_SERVICE_UUID = UUIDUtils.uuidFromShortCode16("1701");
    public static final UUID DATA_CHANNEL_SERVICE_UUID = UUIDUtils.uuidFromShortCode16("1702");
    public static final UUID FILTER_CHANNEL_SERVICE_UUID = UUIDUtils.uuidFromShortCode16("1706");
    public static final UUID FREQUENCY_CHANNEL_SERVICE_UUID = UUIDUtils.uuidFromShortCode16("1705");
    public static final UUID DATA_16CHANNEL_SERVICE_UUID = UUIDUtils.uuidFromShortCode16("1902");
    public static final UUID ACKNOWLEDGEMENT_SERVICE_UUID = UUIDUtils.uuidFromShortCode16("1905");

    // 16 channel data communication
    public static final UUID FILTER_16CHANNEL_SERVICE_UUID = UUIDUtils.uuidFromShortCode16("1920");
    public static final UUID STATE_MACHINE_CHARACTERISTIC = UUIDUtils.uuidFromShortCode16("1921");
    public static final UUID FREQUENCY_16CHANNEL_SERVICE_UUID = UUIDUtils.uuidFromShortCode16("1922");
    public static final UUID WIRELESS_JAMSYNC_SERVICE_UUID = UUIDUtils.uuidFromShortCode16("1923");
    public static final UUID SDCARD_FILE_NAME_16CHANNEL_SERVICE_UUID = UUIDUtils.uuidFromShortCode16("1925");
    public static final UUID SDCARD_CONTROL_16CHANNEL_SERVICE_UUID = UUIDUtils.uuidFromShortCode16("1926");

    // battery
    public static final UUID BATTERY_SERVICE = UUIDUtils.uuidFromShortCode16Standard("180F");
    /**
     * Standard Battery Level characteristic inside the standard Battery service above.
     */
    public static final UUID BATTERY_CHARACTERISTIC = UUIDUtils.uuidFromShortCode16Standard("2A19");

    // device info
    public static final UUID DEVICE_INFO_SERVICE = UUIDUtils.uuidFromShortCode16Standard("180A");
    public static final UUID SERIAL_CHARACTERISTIC = UUIDUtils.uuidFromShortCode16Standard("2A25");
    public static final UUID FW_CHARACTERISTIC = UUIDUtils.uuidFromShortCode16Standard("2A26");
    /**
     * Built with the custom base like the channel UUIDs, unlike its standard device info
     * neighbours.
     */
    public static final UUID TIMECODE_CHARACTERISTIC = UUIDUtils.uuidFromShortCode16("1928");

    /**
     * Returns an array of supported triggers to a particular service UUID
     *
     * @param uuid Service UUID
     * @return Array of supported triggers
     */
    public static String[] getTriggersForServiceUUID(UUID uuid) {
        // An unknown UUID falls through to an empty array, so callers never get null.
        if (mServicesToTriggers.containsKey(uuid))
            return mServicesToTriggers.get(uuid);

        // Empty rather than null, so results can be iterated or merged without a check.
        return new String[]{};


    }

    /**
     * Gets an array of supported triggers from a list of service identifiers
     *
     * @param uuids Service UUIDs
     * @return Array of supported triggers
     */
    public static String[] getTriggersForServiceUUIDs(ArrayList<UUID> uuids) {
        // The set removes triggers shared by several services. The result order is unspecified,
        // and an empty list gives an empty array.
        Set<String> triggers = new HashSet<>();
        for (UUID uuid : uuids) {
            triggers.addAll(Arrays.asList(getTriggersForServiceUUID(uuid)));
        }
        return triggers.toArray(new String[triggers.size()]);
    }
}
