package com.brileren.internal

import com.android.volley.Response
import com.android.volley.VolleyError

/**
 * Handles a failed request without rethrowing.
 */
class PlayerDataErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
    }
}
