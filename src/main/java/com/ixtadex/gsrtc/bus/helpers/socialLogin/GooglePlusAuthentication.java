/*
 * Signs a user in with Google and exchanges the returned ID token for a Customer through
 * TaskHandler.authenticateUser with the provider name "GOOGLE". The constructor builds a
 * GoogleApiClient that is auto-managed by the given FragmentActivity and requests email plus an ID
 * token for the server client id taken from resources. signIn stores the callback and launches the
 * Google sign-in screen. The activity must then pass its onActivityResult here, which sends the
 * RC_SIGN_IN result to handleSignInResult and finally to the stored AuthenticationResponse.
 */
package com.ixtadex.gsrtc.bus.helpers.socialLogin;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixtadex.gsrtc.bus.R;
import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.models.Customer;

public class GooglePlusAuthentication implements GoogleApiClient.OnConnectionFailedListener {
    GoogleApiClient mGoogleApiClient;
    FragmentActivity mInstance;
    /**
     * Request code that ties the sign-in result back to this class; onActivityResult ignores
     * results with any other code.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Set by signIn and read when the result arrives. Every use is null-checked, so a result that
     * arrives with no callback is dropped.
     */
    private AuthenticationResponse iResponse;

    public GooglePlusAuthentication(FragmentActivity activity) {
        this.mInstance = activity;

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(mInstance.getString(R.string.server_client_id))
                .requestEmail()
                .build();

        // enableAutoManage ties connecting and disconnecting to the activity's lifecycle and
        // reports failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    public void signIn(AuthenticationResponse iResponse) {
        this.iResponse = iResponse;
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        mInstance.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            // getSignInResultFromIntent turns the returned Intent into a GoogleSignInResult that
            // handleSignInResult can check for success.
            handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            // The ID token is requested by requestIdToken in the constructor; it is what the
            // backend checks.
            String authToken = acct.getIdToken();

            // authenticate the user with the Google id token
            TaskHandler.newInstance().authenticateUser(mInstance, "GOOGLE", authToken, new TaskHandler.ResponseHandler<Customer>() {
                @Override
                public void onError(String errorMessage) {
                    if (iResponse != null) {
                        iResponse.onError(errorMessage);
                    }
                }

                @Override
                public void onResponse(Customer obj) {
                    if (iResponse != null) {
                        iResponse.onResponse(obj);
                    }
                }
            });
        } else if (iResponse != null) {
            // Cancelled or failed: the caller is told, with no message.
            iResponse.onError("");
        }
    }

    public void signOut() {
        // Sign-out runs only while the client is connected; its result callback takes no action.
        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(status -> {

            });
        }
    }

    public void stopGoogleClient() {
        if (mGoogleApiClient != null) {
            // Only a connected client is detached: first from the activity's auto-management, then
            // disconnected. Any other client is left as it is.
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.stopAutoManage(mInstance);
                mGoogleApiClient.disconnect();
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
