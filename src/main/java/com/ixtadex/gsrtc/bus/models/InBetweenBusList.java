/*
 * Pairs a list of BusDetail trips with the cookie header text that came with them; both are fixed
 * at construction.
 */
package com.ixtadex.gsrtc.bus.models;

import java.io.Serializable;
import java.util.List;

public class InBetweenBusList implements Serializable {

    private List<BusDetail> busDetailList;
    /**
     * The raw header string, stored and returned unchanged.
     */
    private String cookieHeader;

    public InBetweenBusList(List<BusDetail> busDetailList, String cookieHeader) {
        this.busDetailList = busDetailList;
        this.cookieHeader = cookieHeader;
    }

    public List<BusDetail> getBusDetailList() {
        return busDetailList;
    }

    public String getCookieHeader() {
        return cookieHeader;
    }

    @Override
    public String toString() {
        return "InBetweenBusList{" +
                "busDetailList=" + busDetailList +
                ", cookieHeader='" + cookieHeader + '\'' +
                '}';
    }
}
