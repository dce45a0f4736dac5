/*
 * Serializable holder for a list of BusStop objects, with a getter and no setter.
 */
package com.ixtadex.gsrtc.bus.models;

import java.io.Serializable;
import java.util.List;

public class BusStops implements Serializable {
    private List<BusStop> busStops;

    public List<BusStop> getBusStops() {
        return busStops;
    }
}
