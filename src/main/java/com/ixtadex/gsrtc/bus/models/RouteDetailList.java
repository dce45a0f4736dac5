/*
 * Read-only model of a trip's route. Fares, seats and distance are kept as strings, so any
 * arithmetic needs parsing by the caller, and routeList holds the trip's stops as RouteDetail
 * entries.
 */
package com.ixtadex.gsrtc.bus.models;

import java.util.List;

/**
 * The route details of a trip: fares, seats, distance, corporation and its stops.
 */
public class RouteDetailList {

    private String adultFare;
    private String childFare;
    private String seatsAvailable;
    private String totalDistance;
    private String corporation;
    private List<RouteDetail> routeList;

    public String getAdultFare() {
        return adultFare;
    }

    public String getChildFare() {
        return childFare;
    }

    public String getSeatsAvailable() {
        return seatsAvailable;
    }

    public String getTotalDistance() {
        return totalDistance;
    }

    public String getCorporation() {
        return corporation;
    }

    public List<RouteDetail> getRouteList() {
        return routeList;
    }
}
