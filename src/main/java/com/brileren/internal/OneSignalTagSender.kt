/*
 * Sets user tags in OneSignal by sending a PUT with a JSON tags object to the
 * apps/key/users/userId URL. Each of the four methods first refreshes the shared
 * TagSettingsHolder.settings from SessionManager. It then builds the URL from that object's
 * onesignalKey and userId, creates its own OkHttpClient, sends the body and closes the response.
 * Calls are synchronous through execute(), so they block the calling thread and must run off
 * Android's main thread.
 */
package com.brileren.internal

import android.content.Context

import java.io.IOException

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

object OneSignalTagSender {
    @Throws(IOException::class)
    fun sendLoginTags(context: Context) {
        val httpClient = OkHttpClient()
        // Reassigning the holder on every call means the current session is always used; the !!
        // throws if getInstance returned null.
        TagSettingsHolder.settings = SessionManager.getInstance(context)
        val settings = TagSettingsHolder.settings!!
        // onesignalKey fills %1$s and userId fills %2$s, so a key abc and a user 42 give
        // .../apps/abc/users/42.
        val url = StringFormatter.format(
            arrayOf<Any?>(
                settings.onesignalKey,
                settings.userId
            ),
            2,
            "https://onesignal.com/api/v1/apps/%1\$s/users/%2\$s"
        )

        val MEDIA_TYPE = "application/json".toMediaTypeOrNull()
        // A null role name, server id, account id or login method becomes the text null through
        // toString() and is sent as that string.
        val roleName = settings.getRoleName()
        val serverId = settings.getServerId()
        val accountId = settings.userId
        val loginMethod = settings.loginMethod
        // Values are quoted so that they cannot break out of the JSON string
        val json = "{\"tags\":{\"role_name\":${JSONObject.quote(roleName.toString())},\"server_id\":${JSONObject.quote(serverId.toString())},\"account_id\":${JSONObject.quote(accountId.toString())},\"login_method\":${JSONObject.quote(loginMethod.toString())}}}"
        val body = json.toRequestBody(MEDIA_TYPE)
        val request = Request.Builder()
            .url(url)
            .put(body)
            .addHeader("accept", "text/plain")
            .addHeader("Content-Type", "application/json")
            .build()
        // execute() throws only on transport failure. HTTP error statuses return normally, and the
        // response is closed.
        val execute = httpClient.newCall(request).execute()
        execute.close()
    }

    @Throws(IOException::class)
    fun sendRoleLevelTag(context: Context, level: Int) {
        val httpClient = OkHttpClient()
        TagSettingsHolder.settings = SessionManager.getInstance(context)
        val settings = TagSettingsHolder.settings!!
        val url = StringFormatter.format(
            arrayOf<Any?>(
                settings.onesignalKey,
                settings.userId
            ),
            2,
            "https://onesignal.com/api/v1/apps/%1\$s/users/%2\$s"
        )

        val MEDIA_TYPE = "application/json".toMediaTypeOrNull()
        // The level is sent as a JSON string, so level 7 gives {"tags":{"role_level":"7"}}.
        val json = "{\"tags\":{\"role_level\":\"$level\"}}"
        val body = json.toRequestBody(MEDIA_TYPE)
        val request = Request.Builder()
            .url(url)
            .put(body)
            .addHeader("accept", "text/plain")
            .addHeader("Content-Type", "application/json")
            .build()
        val execute = httpClient.newCall(request).execute()
        // Closing the response releases its connection; the status and body are not read.
        execute.close()
    }

    @Throws(IOException::class)
    fun sendPurchaseTags(context: Context, purchaseTotal: Long, lastPaid: Long) {
        val httpClient = OkHttpClient()
        TagSettingsHolder.settings = SessionManager.getInstance(context)
        val settings = TagSettingsHolder.settings!!
        val url = StringFormatter.format(
            arrayOf<Any?>(
                settings.onesignalKey,
                settings.userId
            ),
            2,
            "https://onesignal.com/api/v1/apps/%1\$s/users/%2\$s"
        )

        val MEDIA_TYPE = "application/json".toMediaTypeOrNull()
        // Both amounts are written as JSON strings, so 5000 and 12345 give
        // "purchase":"5000","last_paid":"12345".
        val json = "{\"tags\":{\"purchase\":\"$purchaseTotal\",\"last_paid\":\"$lastPaid\"}}"
        val body = json.toRequestBody(MEDIA_TYPE)
        val request = Request.Builder()
            .url(url)
            .put(body)
            .addHeader("accept", "text/plain")
            .addHeader("Content-Type", "application/json")
            .build()
        val execute = httpClient.newCall(request).execute()
        // Closing the response releases its connection; the status and body are not read.
        execute.close()
    }

    @Throws(IOException::class)
    fun sendContactTags(context: Context, hasEmail: Int, hasPhone: Int) {
        val httpClient = OkHttpClient()
        TagSettingsHolder.settings = SessionManager.getInstance(context)
        val settings = TagSettingsHolder.settings!!
        val url = StringFormatter.format(
            arrayOf<Any?>(
                settings.onesignalKey,
                settings.userId
            ),
            2,
            "https://onesignal.com/api/v1/apps/%1\$s/users/%2\$s"
        )

        val MEDIA_TYPE = "application/json".toMediaTypeOrNull()
        // The two integers are sent as strings, so 1 and 0 give "user_email":"1","user_phone":"0".
        val json = "{\"tags\":{\"user_email\":\"$hasEmail\",\"user_phone\":\"$hasPhone\"}}"
        val body = json.toRequestBody(MEDIA_TYPE)
        val request = Request.Builder()
            .url(url)
            .put(body)
            .addHeader("accept", "text/plain")
            .addHeader("Content-Type", "application/json")
            .build()
        val execute = httpClient.newCall(request).execute()
        // Closing the response releases its connection; the status and body are not read.
        execute.close()
    }
}
