package com.ixtadex.gsrtc.bus.models;

import java.util.ArrayList;

/**
 * The stations and places a customer viewed recently.
 */
public class RecentViewHistories {

    private ArrayList<Station> stationList;
    private ArrayList<Place> placeList;

    public ArrayList<Station> getStationList() {
        return stationList;
    }

    public ArrayList<Place> getPlaceList() {
        return placeList;
    }
}
