/*
 * Serializable record of one thing a customer did: a numeric id, the activity type and time, a
 * text payload, and optional links to a Review, a Station and a Place. Each field has a plain
 * getter and setter, and toString prints them all.
 */
package com.ixtadex.gsrtc.bus.models;

import java.io.Serializable;

public class CustomerActivity implements Serializable {

    /**
     * Stays 0 until setId is called.
     */
    private long id;

    private String activityType;

    /**
     * Stored as text; no date or time format is checked here.
     */
    private String activityTime;

    /**
     * Raw text stored as given; nothing in this class parses it.
     */
    private String dataPayload;

    /**
     * Any of the three object links may be null. toString prints null for a missing link rather
     * than failing.
     */
    private Review uReviewObj;

    private Station stationObj;

    private Place placeObj;

    public CustomerActivity() {

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getActivityTime() {
        return activityTime;
    }

    public void setActivityTime(String activityTime) {
        this.activityTime = activityTime;
    }

    public String getDataPayload() {
        return dataPayload;
    }

    public void setDataPayload(String dataPayload) {
        this.dataPayload = dataPayload;
    }

    public Review getuReviewObj() {
        return uReviewObj;
    }

    public void setuReviewObj(Review uReviewObj) {
        this.uReviewObj = uReviewObj;
    }

    public Station getStationObj() {
        return stationObj;
    }

    public void setStationObj(Station stationObj) {
        this.stationObj = stationObj;
    }

    public Place getPlaceObj() {
        return placeObj;
    }

    public void setPlaceObj(Place placeObj) {
        this.placeObj = placeObj;
    }

    @Override
    public String toString() {
        return "CustomerActivity{" +
                "id=" + id +
                ", activityType='" + activityType + '\'' +
                ", activityTime='" + activityTime + '\'' +
                ", dataPayload='" + dataPayload + '\'' +
                ", uReviewObj=" + uReviewObj +
                ", stationObj=" + stationObj +
                ", placeObj=" + placeObj +
                '}';
    }
}
