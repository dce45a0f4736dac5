/*
 * Ties ModelResponseHandler to the StationRatingAndReviews model: the constructor passes the
 * caller's callback and StationRatingAndReviews.class to the base, which holds all the behaviour.
 */
package com.ixtadex.gsrtc.bus.handlers.response;

import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.models.StationRatingAndReviews;

public class StationRatingAndReviewsResponseHandler extends ModelResponseHandler<StationRatingAndReviews> {

    public StationRatingAndReviewsResponseHandler(TaskHandler.ResponseHandler<StationRatingAndReviews> responseHandler) {
        super(responseHandler, StationRatingAndReviews.class);
    }
}
