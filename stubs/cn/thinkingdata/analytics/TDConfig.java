/*
 * Stand-in for cn.thinkingdata.analytics.TDConfig (ThinkingData SDK, which Maven Central does not
 * serve here). Only the members the project calls.
 */
package cn.thinkingdata.analytics;

import android.content.Context;

/**
 * A ThinkingData project: its app id and the server it reports to.
 */
public final class TDConfig {
    private final String appId;
    private final String serverUrl;

    private TDConfig(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(appId, serverUrl);
    }

    @Override
    public String toString() {
        return "TDConfig{appId=" + appId + ", serverUrl=" + serverUrl + "}";
    }
}
