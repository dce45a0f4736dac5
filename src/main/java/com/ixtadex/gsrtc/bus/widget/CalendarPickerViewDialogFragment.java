/*
 * Wraps a platform DatePickerDialog that opens on today and blocks earlier days, then turns the
 * picked day into a Date for the listener set through setCalendarPickerInstance.
 */
package com.ixtadex.gsrtc.bus.widget;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a journey date, today or later, and hands it to the ICalendarPicker.
 */
public class CalendarPickerViewDialogFragment extends DialogFragment {

    public interface ICalendarPicker {
        void selectedDate(Date date);
    }

    private ICalendarPicker calendarPicker;

    public void setCalendarPickerInstance(ICalendarPicker calendarPicker) {
        this.calendarPicker = calendarPicker;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), (view, year, month, dayOfMonth) -> {
            // Starts from now, so the Date keeps the current time of day and only the date fields
            // change.
            Calendar picked = Calendar.getInstance();
            picked.set(year, month, dayOfMonth);
            // If no listener is set, the pick is dropped.
            if (calendarPicker != null) calendarPicker.selectedDate(picked.getTime());
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // One second before now, so that today itself stays selectable.
        dialog.getDatePicker().setMinDate(today.getTimeInMillis() - 1000);
        return dialog;
    }
}
