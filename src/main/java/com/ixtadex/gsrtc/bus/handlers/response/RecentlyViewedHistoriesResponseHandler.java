/*
 * Ties the generic ModelResponseHandler to the RecentViewHistories model: the constructor hands
 * the caller's callback and the model class to the base, which does all the work.
 */
package com.ixtadex.gsrtc.bus.handlers.response;

import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.models.RecentViewHistories;

public class RecentlyViewedHistoriesResponseHandler extends ModelResponseHandler<RecentViewHistories> {

    public RecentlyViewedHistoriesResponseHandler(TaskHandler.ResponseHandler<RecentViewHistories> responseHandler) {
        super(responseHandler, RecentViewHistories.class);
    }
}
