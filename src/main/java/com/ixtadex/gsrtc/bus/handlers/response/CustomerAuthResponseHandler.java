package com.ixtadex.gsrtc.bus.handlers.response;

import com.ixtadex.gsrtc.bus.database.CustomerTableAdapter;
import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.models.Customer;
import com.ixtadex.gsrtc.bus.utils.GlobalContext;
import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;

/**
 * The signed-in customer. The session is kept before the customer is handed on: the session
 * token, the customer's row and the current customer.
 */
public class CustomerAuthResponseHandler extends ModelResponseHandler<Customer> {

    public CustomerAuthResponseHandler(TaskHandler.ResponseHandler<Customer> responseHandler) {
        super(responseHandler, Customer.class);
    }

    @Override
    void onParsed(Customer customer) {
        PreferencesHelper.setSessionToken(customer.getSessionToken());
        new CustomerTableAdapter(GlobalContext.getInstance().getContext()).saveOrUpdateCustomerDetails(customer);
        Customer.setInstance(customer);
    }
}
