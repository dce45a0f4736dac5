/*
 * Builds the sheet from layout_exit_sheet, adds a medium-rectangle AdView to its
 * fragment_container and starts loading the ad as soon as the view is created. The exit button
 * dismisses the sheet and then finishes the activity hosting it, closing that screen.
 */
package com.ixtadex.gsrtc.bus.promotion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ixtadex.gsrtc.bus.R;

/**
 * The sheet shown on back from the home screen: an ad, and the way out of the app.
 */
public class ExitAdBottomSheet extends BottomSheetDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_exit_sheet, container, false);
        AdView adView = new AdView(requireContext());
        adView.setAdUnitId("ca-app-pub-0000000000000000/4444444444");
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        ((ViewGroup) view.findViewById(R.id.fragment_container)).addView(adView);
        // Runs on every creation of the view, so each showing of the sheet requests a fresh ad.
        adView.loadAd(new AdRequest.Builder().build());
        view.findViewById(R.id.btnExit).setOnClickListener(v -> {
            dismiss();
            requireActivity().finish();
        });
        return view;
    }
}
