package com.brileren.internal

import android.util.Log
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Receives the user-id token answer for mApi. Both outcomes are only logged.
 */
class UserIdTokenCallback(private val mApi: String) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Log.d("UserIdTokenRequester", "$mApi onFailure: ${e.message}")
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            Log.d("UserIdTokenRequester", "$mApi onResponse: ${it.code} ${it.body?.string()}")
        }
    }
}
