package com.ixtadex.gsrtc.bus.models;

import java.util.List;

/**
 * The helpline numbers of all stations.
 */
public class StationHelplineList {

    private List<StationHelpline> helplineList;

    public List<StationHelpline> getHelplineList() {
        return helplineList;
    }
}
