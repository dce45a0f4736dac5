package com.ixtadex.gsrtc.bus.models;

import java.io.Serializable;

/**
 * One stop of a trip's route: its city, landmark and departure time ("dd/MM/yyyy HH:mm:ss").
 */
public class RouteDetail implements Serializable {

    private String city;
    private String landmark;
    private String departureTime;

    public RouteDetail(String city, String landmark, String departureTime) {
        this.city = city;
        this.landmark = landmark;
        this.departureTime = departureTime;
    }

    public String getCity() {
        return city;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getDepartureTime() {
        return departureTime;
    }
}
