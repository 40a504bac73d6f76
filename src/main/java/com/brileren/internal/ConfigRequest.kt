/*
 * Volley turns the map from getParams into the request body, decodes the reply in
 * parseNetworkResponse, and hands the parsed object to deliverResponse, which passes it to the
 * listener.
 */
package com.brileren.internal

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import org.json.JSONException
import org.json.JSONObject
import java.nio.charset.Charset

/**
 * A Volley request that posts [params] as a form and reads the answer as a JSONObject.
 */
class ConfigRequest(
    method: Int,
    url: String,
    private val params: Map<String, String>,
    private val listener: Response.Listener<JSONObject>?,
    errorListener: Response.ErrorListener?
) : Request<JSONObject>(method, url, errorListener) {

    override fun getParams(): Map<String, String> {
        return params
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
        return try {
            // The charset comes from the Content-Type header, falling back to utf-8 when the
            // header names none.
            val json = String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "utf-8")))
            Response.success(JSONObject(json), HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: JSONException) {
            // Malformed JSON becomes a ParseError, so the errorListener runs instead of the
            // listener.
            Response.error(ParseError(e))
        }
    }

    override fun deliverResponse(response: JSONObject) {
        // With a null listener, a successful response is dropped without notice.
        listener?.onResponse(response)
    }
}
