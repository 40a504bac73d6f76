/*
 * Posts a JSON body to a user-id token endpoint with OkHttp. The call returns right away, and the
 * response is handled asynchronously by a UserIdTokenCallback built with mApi.
 */
package com.brileren.internal

import android.content.Context

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

object UserIdTokenRequester {

    fun requestUserIdToken(mApi: String, context: Context, body: JSONObject) {
        // A new client is created for each call.
        val client = OkHttpClient()
        PreferenceHelperFactory.getInstance(context)
        val api = "https://sb-user-id-service.xsolla.com/api/v1/user-id/token"

        val mediaType = "application/json".toMediaTypeOrNull()

        val requestBody = body.toString().toRequestBody(mediaType)
        val request = Request.Builder()
            .url(api)
            .post(requestBody)
            .addHeader("accept", "*/*")
            .addHeader("Content-Type", "application/json")
            .build()

        // mApi is not sent with the request. It goes only to the callback that handles the
        // response or failure.
        client.newCall(request).enqueue(UserIdTokenCallback(mApi))
    }

}
