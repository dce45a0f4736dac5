package com.ixtadex.gsrtc.bus.models;

/**
 * One cached BusListing row; data is the listing JSON, null when no row matched.
 */
public class BusListingDatabaseModel {

    private int id;
    private String currentDate;
    private String data;

    public void setId(int id) {
        this.id = id;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
