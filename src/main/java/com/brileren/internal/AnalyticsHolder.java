/*
 * Holds analytics state in static fields: a FirebaseAnalytics reference, the time of the last
 * event and an on/off flag. The time and flag have plain getters and setters with no
 * synchronization.
 */
package com.brileren.internal;

import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class AnalyticsHolder {
    public static FirebaseAnalytics analytics;
    public static long lastEventTime;
    public static boolean enabled;

    static {
        // Runs once, when the class is first initialized, before any of these fields or accessors
        // can be used.
        new AppUtils();
    }

    public static final long getLastEventTime() {
        return lastEventTime;
    }

    public static final boolean isEnabled() {
        return enabled;
    }

    public static final void setLastEventTime(long time) {
        lastEventTime = time;
    }

    public static final void setEnabled(boolean value) {
        enabled = value;
    }
}
