/*
 * Parses a customer-details reply into a Customer with Gson and passes it, or any error, to the
 * caller's handler.
 */
package com.ixtadex.gsrtc.bus.handlers.response;

import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.models.Customer;

public class CustomerDetailResponseHandler extends ModelResponseHandler<Customer> {

    public CustomerDetailResponseHandler(TaskHandler.ResponseHandler<Customer> responseHandler) {
        super(responseHandler, Customer.class);
    }
}
