/*
 * Read-only pair of a station's name and its helpline number, both kept as strings.
 */
package com.ixtadex.gsrtc.bus.models;

/**
 * A station's helpline number.
 */
public class StationHelpline {

    private String stationName;
    private String stationHelplineNo;

    public String getStationName() {
        return stationName;
    }

    public String getStationHelplineNo() {
        return stationHelplineNo;
    }
}
