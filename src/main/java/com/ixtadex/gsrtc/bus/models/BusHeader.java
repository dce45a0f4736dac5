/*
 * Immutable pair of a bus type name and a count, set only by the constructor and exposed through
 * getters and toString.
 */
package com.ixtadex.gsrtc.bus.models;

import java.io.Serializable;

public class BusHeader implements Serializable {

    private int count;
    private String busType;

    public BusHeader(int count, String busType) {
        this.count = count;
        this.busType = busType;
    }

    public int getCount() {
        return count;
    }

    public String getBusType() {
        return busType;
    }

    @Override
    public String toString() {
        return "BusHeader{" +
                "count=" + count +
                ", busType='" + busType + '\'' +
                '}';
    }
}
