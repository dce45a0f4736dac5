package com.google.android.gms.ads.initialization;

/** Stand-in for Google Mobile Ads' InitializationStatus. */
public class InitializationStatus {
    @Override
    public String toString() {
        return "ad service stand-in ready";
    }
}
