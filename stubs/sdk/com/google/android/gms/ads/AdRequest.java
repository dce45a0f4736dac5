package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdRequest; it carries nothing. */
public class AdRequest {
    /** Delay after which a load reports its result, as a network round trip would. */
    public static final long LOAD_DELAY_MS = 500;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
