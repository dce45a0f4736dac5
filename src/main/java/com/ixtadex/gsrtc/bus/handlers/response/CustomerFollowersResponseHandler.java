/*
 * Parses a followers reply into a CustomerFollowers model and passes it, or a parse or request
 * error, to the caller's handler.
 */
package com.ixtadex.gsrtc.bus.handlers.response;

import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.models.CustomerFollowers;

public class CustomerFollowersResponseHandler extends ModelResponseHandler<CustomerFollowers> {

    public CustomerFollowersResponseHandler(TaskHandler.ResponseHandler<CustomerFollowers> responseHandler) {
        super(responseHandler, CustomerFollowers.class);
    }
}
