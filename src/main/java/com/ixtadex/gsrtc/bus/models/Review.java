package com.ixtadex.gsrtc.bus.models;

import java.io.Serializable;

/**
 * One user's review. userPic carries the reviewer's customer token (the screens open the profile with it); userPicAbsolute is the picture URL.
 */
public class Review implements Serializable {

    private long id;
    private String userId;
    private String userName;
    private String userPic;
    private String userPicAbsolute;
    private String gender;
    private String reviewDate;
    private String reviewText;
    private double overallRating;

    public long getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPic() {
        return userPic;
    }

    public String getUserPicAbsolute() {
        return userPicAbsolute;
    }

    public String getGender() {
        return gender;
    }

    public String getReviewDate() {
        return reviewDate;
    }

    public String getReviewText() {
        return reviewText;
    }

    public double getOverallRating() {
        return overallRating;
    }
}
