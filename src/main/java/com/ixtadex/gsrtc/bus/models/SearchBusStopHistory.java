/*
 * Mutable record pairing a BusStop with the text of when it was picked; searchedOn stays a raw
 * string, so callers parse it if they need a date.
 */
package com.ixtadex.gsrtc.bus.models;

/**
 * One recently picked stop, with when it was picked (Date.toString() text).
 */
public class SearchBusStopHistory {

    private int id;
    private BusStop busStop;
    private String searchedOn;

    public void setId(int id) {
        this.id = id;
    }

    public BusStop getBusStop() {
        return busStop;
    }

    public void setBusStop(BusStop busStop) {
        this.busStop = busStop;
    }

    public String getSearchedOn() {
        return searchedOn;
    }

    public void setSearchedOn(String searchedOn) {
        this.searchedOn = searchedOn;
    }
}
