/*
 * Handles a Volley error response without doing anything with it.
 */
package com.brileren.internal

import com.android.volley.Response
import com.android.volley.VolleyError

class LogErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
    }
}
