package com.brileren.internal

import com.android.volley.Response
import com.android.volley.VolleyError

/**
 * Handles a failed request without rethrowing. Any exception raised while reading the error fields
 * is caught inside this method.
 */
class PlayerDataErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        try {
            val messageTag = "o8" + "_onSendDataTimePlayerError"
            val messageLog = "onResponse message" + error.message
            val localizedMessageTag = "o8" + "_onSendDataTimePlayerError"
            val localizedMessageLog = "onResponse localizedMessage" + error.localizedMessage
            val networkTimeTag = "o8" + "_onSendDataTimePlayerError"
            val networkTimeLog = "onResponse networkTimeMs" + error.networkTimeMs
            
        } catch (e: Exception) {
            val exceptionLog = "onErrorResponse#Exception: ${e.message}"
        }
    
    }
}
