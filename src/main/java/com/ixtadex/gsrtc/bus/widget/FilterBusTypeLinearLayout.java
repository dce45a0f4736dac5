/*
 * Builds one checkbox per bus type given at construction and remembers which box belongs to which
 * type. It converts between the boxes and a set of selected types in both directions.
 */
package com.ixtadex.gsrtc.bus.widget;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ixtadex.gsrtc.bus.models.BusTypeEnum;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A checkbox for each bus type offered.
 */
public class FilterBusTypeLinearLayout extends LinearLayout {

    /**
     * LinkedHashMap keeps the boxes in the order availableTypes gave them, which matches their
     * order on screen.
     */
    private final Map<BusTypeEnum, CheckBox> checkBoxes = new LinkedHashMap<>();

    public FilterBusTypeLinearLayout(Context context, Set<BusTypeEnum> availableTypes) {
        super(context);
        setOrientation(VERTICAL);
        for (BusTypeEnum type : availableTypes) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setText(type.typeName());
            checkBoxes.put(type, checkBox);
            addView(checkBox);
        }
    }

    /**
     * Checks exactly the given types; null checks none.
     */
    public void setCheckboxState(Set<BusTypeEnum> selected) {
        for (Map.Entry<BusTypeEnum, CheckBox> entry : checkBoxes.entrySet()) {
            // Types in the set that have no box are ignored.
            entry.getValue().setChecked(selected != null && selected.contains(entry.getKey()));
        }
    }

    public Set<BusTypeEnum> getSelectedBusTypes() {
        // Returns a new set on each call, so changing it doesn't touch the boxes.
        HashSet<BusTypeEnum> selected = new HashSet<>();
        for (Map.Entry<BusTypeEnum, CheckBox> entry : checkBoxes.entrySet()) {
            if (entry.getValue().isChecked()) selected.add(entry.getKey());
        }
        return selected;
    }
}
