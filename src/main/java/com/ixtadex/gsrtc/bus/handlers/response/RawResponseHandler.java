package com.ixtadex.gsrtc.bus.handlers.response;

import com.ixtadex.gsrtc.bus.handlers.TaskHandler;

import org.json.JSONObject;

/**
 * Hands the reply on as it is, for callers that read the JSON themselves or only need to know
 * that the call went through.
 */
abstract class RawResponseHandler<T> implements TaskHandler.JsonResponseHandler {

    private final TaskHandler.ResponseHandler<T> responseHandler;

    RawResponseHandler(TaskHandler.ResponseHandler<T> responseHandler) {
        this.responseHandler = responseHandler;
    }

    abstract T convert(JSONObject response);

    @Override
    public void onResponse(JSONObject response) {
        responseHandler.onResponse(convert(response));
    }

    @Override
    public void onError(String message) {
        responseHandler.onError(message);
    }
}
