/*
 * Ties ModelResponseHandler to the TabbedProductsResponse model by passing the caller's callback
 * and TabbedProductsResponse.class to the base, which holds all the behaviour.
 */
package com.ixtadex.gsrtc.bus.handlers.response;

import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.models.TabbedProductsResponse;

public class TabbedProductsResponseHandler extends ModelResponseHandler<TabbedProductsResponse> {

    public TabbedProductsResponseHandler(TaskHandler.ResponseHandler<TabbedProductsResponse> responseHandler) {
        super(responseHandler, TabbedProductsResponse.class);
    }
}
