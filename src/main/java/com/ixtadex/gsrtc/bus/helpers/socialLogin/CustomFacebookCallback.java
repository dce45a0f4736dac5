/*
 * Bridges Facebook's login callback to the app's AuthenticationResponse, so each of the three
 * Facebook outcomes (success, cancel, error) ends in a call on the response object handed in at
 * construction.
 */
package com.ixtadex.gsrtc.bus.helpers.socialLogin;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.models.Customer;

/**
 * Facebook sign-in that sends the access token to authenticateUser under the "FACEBOOK" type. A
 * cancelled sign-in is reported as an error with an empty message.
 */
public class CustomFacebookCallback implements FacebookCallback<LoginResult> {

    private final Activity activity;
    private final AuthenticationResponse response;

    public CustomFacebookCallback(Activity activity, AuthenticationResponse response) {
        this.activity = activity;
        this.response = response;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // Only the token string leaves this class; a fresh TaskHandler runs the server sign-in,
        // and its Customer or error message is forwarded to response unchanged.
        TaskHandler.newInstance().authenticateUser(activity, "FACEBOOK", loginResult.getAccessToken().getToken(), new TaskHandler.ResponseHandler<Customer>() {
            @Override
            public void onResponse(Customer customer) {
                response.onResponse(customer);
            }

            @Override
            public void onError(String message) {
                response.onError(message);
            }
        });
    }

    @Override
    public void onCancel() {
        response.onError("");
    }

    @Override
    public void onError(FacebookException error) {
        // The exception's message is passed as is, so onError can receive null when the exception
        // carries no message.
        response.onError(error.getMessage());
    }
}
