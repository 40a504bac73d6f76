/*
 * Stand-in for the channel framework com.sybevio.app.sdk.framework (outside code that is not
 * served anywhere). Only the members PoolProxyChannel uses, plus what a host needs to fill them.
 */
package com.sybevio.app.sdk.framework;

import android.content.Context;

import java.util.Map;

/**
 * The framework's entry points that the channel calls.
 */
public final class PoolSdkHelper {
    /**
     * Set by the channel once its SDK init has started.
     */
    public static boolean hasInit = false;

    private PoolSdkHelper() {
    }

    public static void trackEvent(Context context, String eventType, Map<String, Object> value) {
        PoolSdkLog.logInfo("trackEvent " + eventType + " " + value);
    }
}
