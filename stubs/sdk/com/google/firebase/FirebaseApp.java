package com.google.firebase;

import android.content.Context;

/** Stand-in for Firebase's FirebaseApp: there is no cloud project to connect to. */
public class FirebaseApp {
    private static FirebaseApp instance;

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) instance = new FirebaseApp();
        return instance;
    }
}
