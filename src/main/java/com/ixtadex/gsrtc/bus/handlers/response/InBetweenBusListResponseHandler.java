package com.ixtadex.gsrtc.bus.handlers.response;

import com.ixtadex.gsrtc.bus.handlers.TaskHandler;

import org.json.JSONObject;

/**
 * The reply is the bus list itself ({"busDetailList": [...]}), which the caller parses.
 */
public class InBetweenBusListResponseHandler extends RawResponseHandler<JSONObject> {

    public InBetweenBusListResponseHandler(TaskHandler.ResponseHandler<JSONObject> responseHandler) {
        super(responseHandler);
    }

    @Override
    JSONObject convert(JSONObject response) {
        return response;
    }
}
