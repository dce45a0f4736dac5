package com.ixtadex.gsrtc.bus.handlers.response;

import com.ixtadex.gsrtc.bus.handlers.TaskHandler;

import org.json.JSONObject;

/**
 * Hands on the server's message about a follow or unfollow.
 */
public class CustomerProfileActionResponseHandler extends RawResponseHandler<String> {

    public CustomerProfileActionResponseHandler(TaskHandler.ResponseHandler<String> responseHandler) {
        super(responseHandler);
    }

    @Override
    String convert(JSONObject response) {
        return response.optString("message");
    }
}
