/*
 * Signs the customer out everywhere the app keeps them: both social sign-in helpers, the customer
 * table, the stored auth and session tokens with the auth flag, and the in-memory Customer.
 */
package com.ixtadex.gsrtc.bus.helpers;

import android.app.Activity;

import com.ixtadex.gsrtc.bus.MainActivity;
import com.ixtadex.gsrtc.bus.database.CustomerTableAdapter;
import com.ixtadex.gsrtc.bus.helpers.socialLogin.FacebookAuthentication;
import com.ixtadex.gsrtc.bus.helpers.socialLogin.GooglePlusAuthentication;
import com.ixtadex.gsrtc.bus.models.Customer;
import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;

public class LoginHelper {

    public static void removeCustomerInstance(Activity activity, FacebookAuthentication facebookAuthentication,
                                              GooglePlusAuthentication googlePlusAuthentication, CustomerTableAdapter customerTableAdapter) {
        facebookAuthentication.signOut();
        googlePlusAuthentication.signOut();
        customerTableAdapter.deleteCustomers();
        PreferencesHelper.setAuthToken("");
        PreferencesHelper.setSessionToken("");
        PreferencesHelper.setAuthSuccessful(false);
        Customer.clearCustomerInstance();
        // The UI refresh runs last, after all state is cleared, and only when the caller is
        // MainActivity, so the menu and user details show the signed-out state.
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = ((MainActivity)activity);
            mainActivity.showOrHideNavigationViewMenu();
            mainActivity.showUserDetails();
        }
    }
}
