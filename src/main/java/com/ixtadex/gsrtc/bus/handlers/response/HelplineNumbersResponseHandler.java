/*
 * Turns a helpline reply into a StationHelplineList model by Gson parsing and passes it, or any
 * error, to the caller's handler.
 */
package com.ixtadex.gsrtc.bus.handlers.response;

import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.models.StationHelplineList;

public class HelplineNumbersResponseHandler extends ModelResponseHandler<StationHelplineList> {

    public HelplineNumbersResponseHandler(TaskHandler.ResponseHandler<StationHelplineList> responseHandler) {
        super(responseHandler, StationHelplineList.class);
    }
}
