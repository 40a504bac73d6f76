/*
 * Stand-in for the channel framework com.sybevio.app.sdk.framework (outside code that is not
 * served anywhere). Only the members PoolProxyChannel uses, plus what a host needs to fill them.
 */
package com.sybevio.app.sdk.framework;

import android.util.Log;

/**
 * The framework's log (android.util.Log, tag "PoolSdk").
 */
public final class PoolSdkLog {
    private static final String TAG = "PoolSdk";

    private PoolSdkLog() {
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }
}
