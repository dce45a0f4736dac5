/*
 * Lists a place's open states with their integer codes: 1 for open, 0 for closed and -1 for not
 * available.
 */
package com.ixtadex.gsrtc.bus.models;

public enum PlaceOpenStatus {
    OPEN(1), CLOSED(0), NOT_AVAILABLE(-1);

    private int statusCode;
    PlaceOpenStatus(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
