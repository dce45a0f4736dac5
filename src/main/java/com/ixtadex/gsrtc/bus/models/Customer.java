/*
 * Holds a customer's profile and, in a static field, the process-wide signed-in customer.
 * getInstance loads that customer from the local Customer table on first use when a session token
 * is saved, setInstance replaces it and clearCustomerInstance drops it; all three synchronize on
 * the class, so the lazy load runs once at a time. The other members are plain accessors.
 */
package com.ixtadex.gsrtc.bus.models;

import com.ixtadex.gsrtc.bus.database.CustomerTableAdapter;
import com.ixtadex.gsrtc.bus.utils.GlobalContext;
import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A customer's profile. The signed-in customer is kept here: getInstance() reads it once from the
 * Customer table by the saved session token, and it stays until clearCustomerInstance().
 */
public class Customer implements Serializable {

    /**
     * Null means nobody is signed in, the customer has not been loaded yet, or it was cleared.
     */
    private static Customer instance;

    private long customerId;
    private String customerName, email, gender, customerPic, website, bio, sessionToken;
    private int followersCount, followingsCount, reviewsCount;
    private long createdAt, updatedAt;
    private boolean followedByMe;
    /**
     * Only getters exist for these lists, so they stay null unless something outside these
     * accessors fills them.
     */
    private ArrayList<CustomerActivity> activities;
    private ArrayList<Customer> followings;

    /**
     * The signed-in customer, or null when no session token is saved.
     */
    public static synchronized Customer getInstance() {
        // Loads only when nothing is cached and a token is saved; with no token it returns
        // whatever is cached, which is null unless setInstance stored a customer.
        if (instance == null && !Utils.isNullOrEmpty(PreferencesHelper.getSessionToken())) {
            // If readCustomerDetails yields null, instance stays null and the next call reads the
            // table again.
            instance = new CustomerTableAdapter(GlobalContext.getInstance().getContext()).readCustomerDetails();
        }
        return instance;
    }

    /**
     * Replaces only the cached object, not the saved token or the table; passing null has the same
     * effect as clearCustomerInstance.
     */
    public static synchronized void setInstance(Customer customer) {
        instance = customer;
    }

    /**
     * After clearing, the next getInstance reloads from the table while a session token is still
     * saved, so a sign-out must clear the token too to stay signed out.
     */
    public static synchronized void clearCustomerInstance() {
        instance = null;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCustomerPic() {
        return customerPic;
    }

    public void setCustomerPic(String customerPic) {
        this.customerPic = customerPic;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public int getFollowingsCount() {
        return followingsCount;
    }

    public void setFollowingsCount(int followingsCount) {
        this.followingsCount = followingsCount;
    }

    public int getReviewsCount() {
        return reviewsCount;
    }

    public void setReviewsCount(int reviewsCount) {
        this.reviewsCount = reviewsCount;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isFollowedByMe() {
        return followedByMe;
    }

    public void setFollowedByMe(boolean followedByMe) {
        this.followedByMe = followedByMe;
    }

    public ArrayList<CustomerActivity> getActivities() {
        return activities;
    }

    public ArrayList<Customer> getFollowings() {
        return followings;
    }
}
