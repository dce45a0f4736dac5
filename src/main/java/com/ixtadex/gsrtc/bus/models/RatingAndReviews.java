package com.ixtadex.gsrtc.bus.models;

import java.io.Serializable;
import java.util.List;

/**
 * The ratings of a station or a place: the totals, the caller's own rating and review, and one page of reviews.
 */
public class RatingAndReviews implements Serializable {

    private Rating tRating;
    private Rating userRating;
    private Review userReview;
    private List<Review> reviewList;

    public Rating getUserRating() {
        return userRating;
    }

    public Review getUserReview() {
        return userReview;
    }

    public List<Review> getReviewList() {
        return reviewList;
    }

    public Rating gettRating() {
        return tRating;
    }
}
