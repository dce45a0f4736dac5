/*
 * Ties ModelResponseHandler to the TabbedCategoryProductsResponse model: the constructor passes
 * the caller's callback and that model's class to the base class, which holds all the behaviour.
 */
package com.ixtadex.gsrtc.bus.handlers.response;

import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.models.TabbedCategoryProductsResponse;

public class TabbedCategoryProductsResponseHandler extends ModelResponseHandler<TabbedCategoryProductsResponse> {

    public TabbedCategoryProductsResponseHandler(TaskHandler.ResponseHandler<TabbedCategoryProductsResponse> responseHandler) {
        super(responseHandler, TabbedCategoryProductsResponse.class);
    }
}
