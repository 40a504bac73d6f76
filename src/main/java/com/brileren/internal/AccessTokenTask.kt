package com.brileren.internal

import android.app.Activity
import android.content.Context
import android.os.AsyncTask

class AccessTokenTask(activity: Activity?, private val signInForUpdateAuto: Int) : AsyncTask<Void?, Void?, String>() {
    private val context: Context? = activity

    private fun requestAccessToken(vararg voids: Void?) {
        try {
            TokenManager.sendRoleLevelTag(context!!, signInForUpdateAuto)
        } catch (ex: Exception) {
            // failures are ignored
        }
    }

    override fun doInBackground(vararg params: Void?): String {
        requestAccessToken(*params)
        return ""
    }

    override fun onPostExecute(adsId: String) {
    }
}
