/*
 * Ties ModelResponseHandler to the Station model by passing the callback and Station.class to the
 * base class.
 */
package com.ixtadex.gsrtc.bus.handlers.response;

import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.models.Station;

public class StationResponseHandler extends ModelResponseHandler<Station> {

    public StationResponseHandler(TaskHandler.ResponseHandler<Station> responseHandler) {
        super(responseHandler, Station.class);
    }
}
