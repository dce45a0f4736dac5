/*
 * Wraps the Facebook LoginManager for one activity. signIn starts a login that asks for
 * public_profile and email. The activity must forward its onActivityResult here so the
 * CallbackManager can pass the outcome to a CustomFacebookCallback built with the caller's
 * AuthenticationResponse.
 */
package com.ixtadex.gsrtc.bus.helpers.socialLogin;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

import java.util.Arrays;

public class FacebookAuthentication {

    private CallbackManager callbackManager;
    private Activity activity;

    public FacebookAuthentication(Activity activity) {
        this.activity = activity;
        callbackManager = CallbackManager.Factory.create();
    }

    public void signIn(AuthenticationResponse response) {
        // Logging out first drops any cached session, so each sign-in starts fresh.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile","email"));
        LoginManager.getInstance().registerCallback(callbackManager, new CustomFacebookCallback(activity, response));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void signOut() {
        LoginManager.getInstance().logOut();
    }
}
