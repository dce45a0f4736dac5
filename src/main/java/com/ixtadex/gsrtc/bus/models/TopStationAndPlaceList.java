package com.ixtadex.gsrtc.bus.models;

import java.util.List;

/**
 * The store front: top stations and places, and whether and where shopping offers are shown.
 */
public class TopStationAndPlaceList {

    private List<Station> stationList;
    private List<Place> placeList;
    private boolean showDTashion;
    private String dtashionProductsBasePath;

    public List<Station> getStationList() {
        return stationList;
    }

    public List<Place> getPlaceList() {
        return placeList;
    }

    public boolean isShowDTashion() {
        return showDTashion;
    }

    public String getDtashionProductsBasePath() {
        return dtashionProductsBasePath;
    }
}
