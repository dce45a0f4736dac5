package com.ixtadex.gsrtc.bus.models;

import java.io.Serializable;

/**
 * One image of a station, in small and zoom variants.
 */
public class StationImage implements Serializable {

    private String imageSmall;
    private String imageZoom;
    private boolean isThumb;

    public String getImageSmall() {
        return imageSmall;
    }

    public String getImageZoom() {
        return imageZoom;
    }

    public boolean isThumb() {
        return isThumb;
    }
}
