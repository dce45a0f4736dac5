/*
 * Callback an observer implements to fetch the next batch of items.
 */
package com.ixtadex.gsrtc.bus.helpers;

public interface PageIndexInterface {

    void loadMore();
}
