/*
 * Stand-in for cn.thinkingdata.analytics.TDAnalytics (ThinkingData SDK, which Maven Central does
 * not serve here). Only the members the project calls. It logs what it is given
 * (android.util.Log, tag "TDAnalytics") and sends nothing.
 */
package cn.thinkingdata.analytics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * The ThinkingData tracker.
 */
public final class TDAnalytics {
    private static final String TAG = "TDAnalytics";

    private TDAnalytics() {
    }

    public static void init(Context context, String appId, String serverUrl) {
        Log.i(TAG, "init appId=" + appId + " serverUrl=" + serverUrl);
    }

    public static void init(TDConfig config) {
        Log.i(TAG, "init " + config);
    }

    public static void enableAutoTrack(int autoTrackEventType) {
        Log.i(TAG, "enableAutoTrack " + autoTrackEventType);
    }

    public static void track(String eventName, JSONObject properties) {
        Log.i(TAG, "track " + eventName + " " + properties);
    }

    public static void logout() {
        Log.i(TAG, "logout");
    }
}
