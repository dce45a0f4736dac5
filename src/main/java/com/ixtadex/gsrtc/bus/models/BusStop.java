/*
 * Mutable, Serializable stop record: id, title, code and a status flag are set and read through
 * plain accessors, and Serializable lets a stop be put into an Intent or Bundle.
 */
package com.ixtadex.gsrtc.bus.models;

import java.io.Serializable;

/**
 * A stop as search, history and the bus search know it: numeric id, title and code.
 */
public class BusStop implements Serializable {

    private int id;
    private String busStopTitle;
    private String busStopCode;
    /**
     * Defaults to false until setBusStopStatus is called.
     */
    private boolean busStopStatus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBusStopTitle() {
        return busStopTitle;
    }

    public void setBusStopTitle(String busStopTitle) {
        this.busStopTitle = busStopTitle;
    }

    public String getBusStopCode() {
        return busStopCode;
    }

    public void setBusStopCode(String busStopCode) {
        this.busStopCode = busStopCode;
    }

    public boolean isBusStopStatus() {
        return busStopStatus;
    }

    public void setBusStopStatus(boolean busStopStatus) {
        this.busStopStatus = busStopStatus;
    }
}
