/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics, which Maven
 * Central does not serve here). Only the members the project calls. It logs what it is given
 * (android.util.Log, tag "FirebaseAnalytics") and sends nothing.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * The Firebase Analytics tracker.
 */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "logEvent " + name + " " + params);
    }
}
