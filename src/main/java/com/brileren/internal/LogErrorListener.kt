package com.brileren.internal

import com.android.volley.Response
import com.android.volley.VolleyError

/**
 * Error handler with no side effects: nothing is thrown, retried or passed back to the caller.
 */
class LogErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        // Messages are built but not emitted
        val tag = "o8" + "_onGetPartnerLoginError"
        val messageLine = "onResponse message" + error.message
        val localizedMessageLine = "onResponse localizedMessage" + error.localizedMessage
        val networkTimeLine = "onResponse networkTimeMs" + error.networkTimeMs
    }
}
