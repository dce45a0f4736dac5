package com.ixtadex.gsrtc.bus.handlers.response;

import com.google.gson.Gson;
import com.ixtadex.gsrtc.bus.handlers.TaskHandler;

import org.json.JSONObject;

/**
 * Parses the reply into a model with Gson and hands it on; errors are passed on as they are.
 */
abstract class ModelResponseHandler<T> implements TaskHandler.JsonResponseHandler {

    private final TaskHandler.ResponseHandler<T> responseHandler;
    private final Class<T> modelClass;

    ModelResponseHandler(TaskHandler.ResponseHandler<T> responseHandler, Class<T> modelClass) {
        this.responseHandler = responseHandler;
        this.modelClass = modelClass;
    }

    /** Called with the parsed model before it is handed on. */
    void onParsed(T model) {
    }

    @Override
    public void onResponse(JSONObject response) {
        T model;
        try {
            model = new Gson().fromJson(response.toString(), modelClass);
        } catch (RuntimeException e) {
            responseHandler.onError(e.getMessage());
            return;
        }
        onParsed(model);
        responseHandler.onResponse(model);
    }

    @Override
    public void onError(String message) {
        responseHandler.onError(message);
    }
}
