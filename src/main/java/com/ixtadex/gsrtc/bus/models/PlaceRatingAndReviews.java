package com.ixtadex.gsrtc.bus.models;

/**
 * The ratings of a place: the totals, the caller's own rating and review, and one page of reviews.
 */
public class PlaceRatingAndReviews extends RatingAndReviews {
}
