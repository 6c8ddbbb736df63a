/*
 * Serializable holder for one sensor: the address is fixed by the constructor, while the name,
 * service UUID list and number can be set afterwards.
 */
package com.priririx.wifilink.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

/**
 * A sensor found in the scan. The unique number is its index among the connected peripherals.
 */
public class Peripheral implements Serializable {

    private String address;
    private String name;
    /**
     * Null until setServiceUUIDs is called.
     */
    private ArrayList<UUID> serviceUUIDs;
    /**
     * Defaults to 0 when never set, which is also the first index.
     */
    private int uniqueNumber;

    public Peripheral(String address, String name) {
        this.address = address;
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServiceUUIDs(ArrayList<UUID> serviceUUIDs) {
        this.serviceUUIDs = serviceUUIDs;
    }

    public int getUniqueNumber() {
        return uniqueNumber;
    }

    public void setUniqueNumber(int uniqueNumber) {
        this.uniqueNumber = uniqueNumber;
    }
}
