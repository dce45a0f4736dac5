/*
 * Ties ModelResponseHandler to the RouteDetailList model by passing the caller's callback and
 * RouteDetailList.class to the base class, which holds all the behaviour.
 */
package com.ixtadex.gsrtc.bus.handlers.response;

import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.models.RouteDetailList;

public class RouteDetailListResponseHandler extends ModelResponseHandler<RouteDetailList> {

    public RouteDetailListResponseHandler(TaskHandler.ResponseHandler<RouteDetailList> responseHandler) {
        super(responseHandler, RouteDetailList.class);
    }
}
