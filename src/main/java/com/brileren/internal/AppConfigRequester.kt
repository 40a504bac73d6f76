/*
 * Sends one uncached POST for the app configuration and hands the JSON reply or the failure to the
 * two listeners given at construction, through the shared Volley request queue.
 */
package com.brileren.internal

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import org.json.JSONObject

class AppConfigRequester(private val nwHelper: ApiService, private val successListener: Response.Listener<JSONObject>, private val errorListener: Response.ErrorListener) : AppConfigFetcher {

    override fun fetchAppConfig(configURL: String?) {

        // This overwrites the helper's base URL, so the new value stays on nwHelper for any later
        // request built from it.
        nwHelper.baseUrl = configURL

        val endpoint = "%1\$s/appconfig/default.aspx?api_key=%2\$s".format(nwHelper.baseUrl, nwHelper.apiKey)

        val request = ConfigRequest(
                Request.Method.POST,
                endpoint,
                nwHelper.params,
                successListener,
                errorListener)

        // Each attempt times out after ten seconds, with Volley's default retry count and backoff
        // multiplier.
        request.retryPolicy = DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        request.setShouldCache(false)
        // Add the request to the RequestQueue.
        val requestQueue = VolleyManager.getRequestQueue()
        requestQueue!!.add(request)
    }
}
