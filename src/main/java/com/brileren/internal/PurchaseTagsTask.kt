package com.brileren.internal

import android.app.Activity
import android.content.Context
import android.os.AsyncTask

/**
 * Runs sendPurchaseTags off the main thread for this purchase total and payment time. The result
 * string is always empty.
 */
class PurchaseTagsTask(activity: Activity, private val purchaseTotal: Long, private val lastPaid: Long) : AsyncTask<Void, Void, String>() {
    private val context: Context = activity

    override fun doInBackground(vararg params: Void): String? {
        sendTags(*params)
        return ""
    }

    override fun onPostExecute(result: String) {
        // the result is not used
    }

    private fun sendTags(vararg params: Void) {
        // Any exception is swallowed, so the background task never crashes.
        try {
            OneSignalTagSender.sendPurchaseTags(context, purchaseTotal, lastPaid)
        } catch (e: Exception) {
            // failures are ignored
        }
    }

}
