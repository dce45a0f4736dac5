/*
 * Hands each response JSONObject to the callback unchanged: convert returns its argument typed as
 * Object, so no model object is built and callers get raw JSON.
 */
package com.ixtadex.gsrtc.bus.handlers.response;

import com.ixtadex.gsrtc.bus.handlers.TaskHandler;

import org.json.JSONObject;

public class ShoppingOfferLogResponseHandler extends RawResponseHandler<Object> {

    public ShoppingOfferLogResponseHandler(TaskHandler.ResponseHandler<Object> responseHandler) {
        super(responseHandler);
    }

    @Override
    Object convert(JSONObject response) {
        return response;
    }
}
