/*
 * Mutable record of a past bus search, linking the from and to BusStop objects with the journey
 * date string. id and searchOrder are plain ints that default to 0 and the other fields default to
 * null, so an instance left unset has no stops and zero ids, which is the state that marks an ad
 * slot.
 */
package com.ixtadex.gsrtc.bus.models;

/**
 * One searched pair of stops with its journey date. An empty instance marks an ad slot in the history list.
 */
public class SearchBusHistory {

    private int id;
    private BusStop busStopFrom;
    private BusStop busStopTo;
    private String journeyDate;
    private int searchOrder;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public BusStop getBusStopFrom() {
        return busStopFrom;
    }

    public void setBusStopFrom(BusStop busStopFrom) {
        this.busStopFrom = busStopFrom;
    }

    public BusStop getBusStopTo() {
        return busStopTo;
    }

    public void setBusStopTo(BusStop busStopTo) {
        this.busStopTo = busStopTo;
    }

    public String getJourneyDate() {
        return journeyDate;
    }

    public void setJourneyDate(String journeyDate) {
        this.journeyDate = journeyDate;
    }

    public int getSearchOrder() {
        return searchOrder;
    }

    public void setSearchOrder(int searchOrder) {
        this.searchOrder = searchOrder;
    }
}
