/*
 * Calls sendRoleLevelTag on AsyncTask's background thread and ignores the outcome; doInBackground
 * always returns an empty string.
 */
package com.brileren.internal

import android.app.Activity
import android.content.Context
import android.os.AsyncTask

class RoleLevelTagTask(activity: Activity?, private val roleLevel: Int) : AsyncTask<Void?, Void?, String>() {
    private val context: Context? = activity

    private fun sendTag(vararg voids: Void?) {
        try {
            // A null activity makes `context!!` throw, the catch swallows it, and no tag is sent.
            OneSignalTagSender.sendRoleLevelTag(context!!, roleLevel)
        } catch (ex: Exception) {
            // failures are ignored
        }
    }

    override fun doInBackground(vararg params: Void?): String {
        sendTag(*params)
        return ""
    }

    override fun onPostExecute(result: String) {
    }
}
