/*
 * Parses a place rating-and-reviews reply into PlaceRatingAndReviews with Gson and hands the
 * model, or any error, to the caller.
 */
package com.ixtadex.gsrtc.bus.handlers.response;

import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.models.PlaceRatingAndReviews;

public class PlaceRatingAndReviewsResponseHandler extends ModelResponseHandler<PlaceRatingAndReviews> {

    public PlaceRatingAndReviewsResponseHandler(TaskHandler.ResponseHandler<PlaceRatingAndReviews> responseHandler) {
        super(responseHandler, PlaceRatingAndReviews.class);
    }
}
