/*
 * Callback pair for a social sign-in: it receives either the resolved Customer or an error
 * message.
 */
package com.ixtadex.gsrtc.bus.helpers.socialLogin;

import com.ixtadex.gsrtc.bus.models.Customer;

public interface AuthenticationResponse {
    void onResponse(Customer customer);
    void onError(String errorMsg);
}
