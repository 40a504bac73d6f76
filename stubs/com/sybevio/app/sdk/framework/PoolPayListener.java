/*
 * Stand-in for the channel framework com.sybevio.app.sdk.framework (outside code that is not
 * served anywhere). Only the members PoolProxyChannel uses, plus what a host needs to fill them.
 */
package com.sybevio.app.sdk.framework;

/**
 * Told that a payment failed, with the caller's custom string.
 */
public interface PoolPayListener {
    void onPayFailed(String custom, String msg);
}
