package com.ixtadex.gsrtc.bus.models;

import java.io.Serializable;

/**
 * Rating figures: the totals of a station or place (with the count of ratings), or one user's own rating.
 */
public class Rating implements Serializable {

    private int count;
    private double overallRating;
    private double cleanlinessRating;
    private double safetyRating;
    private double foodRating;
    private double staffRating;
    private double locationRating;

    public int getCount() {
        return count;
    }

    public double getOverallRating() {
        return overallRating;
    }

    public double getCleanlinessRating() {
        return cleanlinessRating;
    }

    public double getSafetyRating() {
        return safetyRating;
    }

    public double getFoodRating() {
        return foodRating;
    }

    public double getStaffRating() {
        return staffRating;
    }

    public double getLocationRating() {
        return locationRating;
    }
}
