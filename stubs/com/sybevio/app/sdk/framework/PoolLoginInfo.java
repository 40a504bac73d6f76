/*
 * Stand-in for the channel framework com.sybevio.app.sdk.framework (outside code that is not
 * served anywhere). Only the members PoolProxyChannel uses, plus what a host needs to fill them.
 */
package com.sybevio.app.sdk.framework;

/**
 * A login to check: the SDK's token and user, and the game's custom string.
 */
public class PoolLoginInfo {
    private String token;
    private String timestamp;
    private String openId;
    private String custom;
    private String userName;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
