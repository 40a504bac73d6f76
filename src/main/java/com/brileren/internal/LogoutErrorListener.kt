/*
 * Reports a failed logout: closes the SDK's dialog, logs an analytics event, and broadcasts the
 * failure to local receivers.
 */
package com.brileren.internal

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.volley.Response
import com.android.volley.VolleyError
import com.valraren.gamesdk.core.SplayGameSDK

/**
 * Handles a failed logout request: the session is kept and "com.brileren.logout.error" is
 * broadcast.
 */
class LogoutErrorListener(private val sdk: SplayGameSDK) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        sdk.closeDialog()
        // The cause's message is preferred as the analytics label; without a cause, or with an
        // empty message, the label is "connection_error".
        if (error.cause != null && !TextUtils.isEmpty(error.cause!!.message)) {
            Analytics.logEvent("api_log_out", "connection_error", AppUtils.truncateTo100(error.cause!!.message)!!)
        } else {
            Analytics.logEvent("api_log_out", "connection_error", "connection_error")
        }
        val intent = Intent("com.brileren.logout.error")
        val bundle = Bundle()
        // A null error message appears as "Connection_Error: null".
        bundle.putString("com.brileren.gamesdk.error", "Connection_Error: " + error.message)
        intent.putExtras(bundle)
        // Throws if no current activity is set.
        LocalBroadcastManager.getInstance(SplayGameSDK.currentActivity!!).sendBroadcast(intent)
    }
}
