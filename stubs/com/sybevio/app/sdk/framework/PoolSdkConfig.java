/*
 * Stand-in for the channel framework com.sybevio.app.sdk.framework (outside code that is not
 * served anywhere). Only the members PoolProxyChannel uses, plus what a host needs to fill them.
 */
package com.sybevio.app.sdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * The channel's settings ("apiKey", "sandboxApiKey", "logincheckurl", "createorderurl",
 * "shareFacebookLink", ...). The host puts them in {@link #configs}; a key missing there is read from
 * the system properties.
 */
public final class PoolSdkConfig {
    public static final Map<String, String> configs = new HashMap<String, String>();

    private PoolSdkConfig() {
    }

    public static String getConfigByKey(String key) {
        String value = configs.get(key);
        return value != null ? value : System.getProperty(key);
    }
}
