package com.google.android.gms.common.api;

/** Stand-in for Google Play services' Status. */
public class Status {
    private final boolean success;

    public Status(boolean success) {
        this.success = success;
    }
}
