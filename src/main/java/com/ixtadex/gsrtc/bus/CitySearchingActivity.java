package com.ixtadex.gsrtc.bus;

import android.content.Intent;

import com.ixtadex.gsrtc.bus.models.BusStop;

/**
 * The stop picker of the bus search: the same search, recent and popular stops as
 * SearchBusStopActivity, but a pick is returned to the caller (result code 100, extra BUS_STOP)
 * instead of opening the stop.
 */
public class CitySearchingActivity extends SearchBusStopActivity {

    @Override
    protected void chooseCity(BusStop item, boolean saveHistory) {
        if (item == null) {
            super.chooseCity(null, false);
            return;
        }
        if (saveHistory) {
            saveHistoryByObject(item);
        }
        setResult(100, new Intent().putExtra("BUS_STOP", item));
        finish();
    }
}
