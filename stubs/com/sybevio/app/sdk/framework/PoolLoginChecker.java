/*
 * Stand-in for the channel framework com.sybevio.app.sdk.framework (outside code that is not
 * served anywhere). Only the members PoolProxyChannel uses, plus what a host needs to fill them.
 */
package com.sybevio.app.sdk.framework;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Checks a login with the backend: posts token, openId, timestamp, userName and custom to the
 * "logincheckurl" setting and tells the listener on the main thread.
 */
public class PoolLoginChecker {
    private final PoolLoginInfo loginInfo;
    private final PoolLoginListener listener;

    public PoolLoginChecker(PoolLoginInfo loginInfo, PoolLoginListener listener) {
        this.loginInfo = loginInfo;
        this.listener = listener;
    }

    public void startCheck() {
        String url = PoolSdkConfig.getConfigByKey("logincheckurl");
        if (url == null) {
            listener.onLoginFailed("logincheckurl is not set");
            return;
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", loginInfo.getToken());
        params.put("openId", loginInfo.getOpenId());
        params.put("timestamp", loginInfo.getTimestamp());
        params.put("userName", loginInfo.getUserName());
        params.put("custom", loginInfo.getCustom());
        PoolHttp.post(url, params, new PoolHttp.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                listener.onLoginSuccess(loginInfo);
            }

            @Override
            public void onFailed(String msg) {
                listener.onLoginFailed(msg);
            }
        });
    }
}
