/*
 * Ties ModelResponseHandler to the TopStationAndPlaceList model: the constructor passes the
 * caller's callback and TopStationAndPlaceList.class to the base class, which holds all the
 * behaviour.
 */
package com.ixtadex.gsrtc.bus.handlers.response;

import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.models.TopStationAndPlaceList;

public class TopStationAndPlaceListResponseHandler extends ModelResponseHandler<TopStationAndPlaceList> {

    public TopStationAndPlaceListResponseHandler(TaskHandler.ResponseHandler<TopStationAndPlaceList> responseHandler) {
        super(responseHandler, TopStationAndPlaceList.class);
    }
}
