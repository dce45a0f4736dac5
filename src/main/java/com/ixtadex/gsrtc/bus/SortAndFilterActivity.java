/*
 * Shows a sort-order toggle and checkboxes for the bus types found in the passed bus list, and
 * returns the user's choice to the caller. The incoming list, previous type selection and sort
 * order come from intent extras. The set of types is built from the list before the checkbox
 * layout is created from it. Apply and Reset both finish with result code 100, carrying the
 * selected types, the sort order and a RESET flag.
 */
package com.ixtadex.gsrtc.bus;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtadex.gsrtc.bus.models.BusDetail;
import com.ixtadex.gsrtc.bus.models.BusTypeEnum;
import com.ixtadex.gsrtc.bus.widget.FilterBusTypeLinearLayout;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SortAndFilterActivity extends BaseActivity {

    /**
     * A TreeSet keeps each type once and in the enum's declaration order, so the checkboxes appear
     * in a stable order.
     */
    private Set<BusTypeEnum> busTypeEnums;
    private List<BusDetail> busDetailList;

    private TextView txvAsc, txvDesc;
    private boolean isAsc = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the window do not close it, so the screen ends only through Apply, Reset
        // or back.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_sort_and_filter);

        busDetailList = (List<BusDetail>) getIntent().getSerializableExtra("KEY_BUS_LIST");
        Set<BusTypeEnum> selectedBusTypeEnums = (Set<BusTypeEnum>) getIntent().getSerializableExtra("SELECTED_BUS_TYPES");
        isAsc = getIntent().getBooleanExtra("SORT_ORDER", true);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;
        LinearLayout parentLayout = findViewById(R.id.parentLayout);
        ViewGroup.LayoutParams params = parentLayout.getLayoutParams();
        // The panel width is set to the screen width minus 100 pixels; for example, a 1080 px
        // screen gives a 980 px panel.
        params.width = deviceWidth - 100;
        parentLayout.setLayoutParams(params);

        // This must run before the filter layout is built, because that layout is created from
        // busTypeEnums.
        getBusTypeList();

        LinearLayout llOptions = findViewById(R.id.ll_options);
        FilterBusTypeLinearLayout filterBusTypeLinearLayout = new FilterBusTypeLinearLayout(this, busTypeEnums);
        // Restores the checkbox state from the caller's previous selection.
        filterBusTypeLinearLayout.setCheckboxState(selectedBusTypeEnums);
        llOptions.addView(filterBusTypeLinearLayout);

        txvAsc = findViewById(R.id.txtAsc);
        txvDesc = findViewById(R.id.txtDesc);
        TextView txvApply = findViewById(R.id.txtApply);

        TextView txvReset = findViewById(R.id.txtReset);

        // Restyles only when the order actually changes, using the same colours that updateUIState
        // applies.
        txvAsc.setOnClickListener(v -> {
            if (!isAsc) {
                isAsc = true;
                txvAsc.setTextColor(getResources().getColor(R.color.white));
                txvAsc.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

                txvDesc.setTextColor(getResources().getColor(R.color.black));
                txvDesc.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
            }
        });

        txvDesc.setOnClickListener(v -> {
            if (isAsc) {
                isAsc = false;
                txvDesc.setTextColor(getResources().getColor(R.color.white));
                txvDesc.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

                txvAsc.setTextColor(getResources().getColor(R.color.black));
                txvAsc.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
            }
        });

        txvApply.setOnClickListener(v -> {
            Set<BusTypeEnum> busTypeEnumSet = filterBusTypeLinearLayout.getSelectedBusTypes();
            Intent in = new Intent();
            in.putExtra("SELECTED_BUS_TYPES", (Serializable) busTypeEnumSet);
            in.putExtra("SORT_ORDER", isAsc);
            in.putExtra("RESET", false);
            // Apply and Reset both use result code 100, so the caller tells them apart by the
            // RESET extra.
            setResult(100, in);
            finish();
        });

        // Reset sets ascending order and clears every checkbox. It then returns the now-empty
        // selection with RESET true, using the same extras as Apply.
        txvReset.setOnClickListener(v -> {
            isAsc = true;
            filterBusTypeLinearLayout.setCheckboxState(new HashSet<BusTypeEnum>());
            updateUIState();

            Set<BusTypeEnum> busTypeEnumSet = filterBusTypeLinearLayout.getSelectedBusTypes();
            Intent in = new Intent();
            in.putExtra("SELECTED_BUS_TYPES", (Serializable) busTypeEnumSet);
            in.putExtra("SORT_ORDER", isAsc);
            in.putExtra("RESET", true);
            setResult(100, in);
            finish();
        });

        updateUIState();
    }

    /**
     * Gives the active sort button white text on the primary dark colour and the other button
     * black text on button_background.
     */
    private void updateUIState() {
        if (isAsc) {
            txvAsc.setTextColor(getResources().getColor(R.color.white));
            txvAsc.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

            txvDesc.setTextColor(getResources().getColor(R.color.black));
            txvDesc.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));

        } else {
            txvDesc.setTextColor(getResources().getColor(R.color.white));
            txvDesc.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

            txvAsc.setTextColor(getResources().getColor(R.color.black));
            txvAsc.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
        }
    }

    /**
     * Collects the distinct bus types in the list. Names that BusTypeEnum.parse returns null for
     * are skipped, and a null or empty list gives an empty set.
     */
    private void getBusTypeList() {
        busTypeEnums = new TreeSet<>();

        if (busDetailList != null && busDetailList.size() > 0) {
            BusTypeEnum busTypeEnum;
            for (BusDetail busDetail : busDetailList) {
                busTypeEnum = BusTypeEnum.parse(busDetail.getBusTypeName());
                if (busTypeEnum != null) {
                    busTypeEnums.add(busTypeEnum);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
