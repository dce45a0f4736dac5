package com.google.android.gms.common.api;

/** Stand-in for Google Play services' Api: a name for an API a client asks for. */
public class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
