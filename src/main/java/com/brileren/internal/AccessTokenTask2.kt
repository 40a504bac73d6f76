package com.brileren.internal

import android.app.Activity
import android.content.Context
import android.os.AsyncTask

/**
 * Runs sendPurchaseTags off the main thread for this app and user. The result string is always
 * empty.
 */
class AccessTokenTask2(activity: Activity, private val appId: Long, private val userId: Long) : AsyncTask<Void, Void, String>() {
    private val context: Context = activity

    override fun doInBackground(vararg params: Void): String? {
        requestAccessToken(*params)
        return ""
    }

    override fun onPostExecute(adsId: String) {
        // the result is not used
    }

    private fun requestAccessToken(vararg params: Void) {
        // Any exception is swallowed, so the background task never crashes.
        try {
            val sessionManager = SessionManager.instance
            TokenManager.sendPurchaseTags(context, appId, userId)
        } catch (e: Exception) {
            // failures are ignored
        }
    }

}
