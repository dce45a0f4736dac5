package com.google.firebase.remoteconfig;

/** Stand-in for Firebase Remote Config's settings. */
public class FirebaseRemoteConfigSettings {
    public static class Builder {
        /** Every fetch here goes to the server: there is no interval to keep. */
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
