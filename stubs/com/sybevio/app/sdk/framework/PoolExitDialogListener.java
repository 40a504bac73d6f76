/*
 * Stand-in for the channel framework com.sybevio.app.sdk.framework (outside code that is not
 * served anywhere). Only the members PoolProxyChannel uses, plus what a host needs to fill them.
 */
package com.sybevio.app.sdk.framework;

/**
 * Told the answer of the exit dialog (1: exit, -1: cancelled).
 */
public interface PoolExitDialogListener {
    void onDialogResult(int code, String msg);
}
