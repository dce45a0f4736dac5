package com.ixtadex.gsrtc.bus.adapters;

import android.view.View;

/**
 * Common interface to be used with recycler view click listeners.
 *
 */
public interface IRecyclerViewClickListener {
    /**
     * Receives the clicked view and its row position.
     */
    void onClick(View view, int position);
}
