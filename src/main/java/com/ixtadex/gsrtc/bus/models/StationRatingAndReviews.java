package com.ixtadex.gsrtc.bus.models;

/**
 * The ratings of a station: the totals, the caller's own rating and review, and one page of reviews.
 */
public class StationRatingAndReviews extends RatingAndReviews {
}
