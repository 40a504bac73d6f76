/*
 * Runs off the main thread to read the device advertising ID, store it in the SDK preferences, and
 * then start two Firebase lookups whose listeners save the installation ID and, when it changed,
 * the messaging token. doInBackground returns the ID, or an empty string when none could be read,
 * and onPostExecute ignores the result. The companion functions run later as completion listeners,
 * so they may fire after doInBackground has already returned.
 */
package com.brileren.internal

import android.app.Activity
import android.os.AsyncTask
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.tasks.Task
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import com.valraren.gamesdk.core.SplayGameSDK
import java.io.IOException

class AdvertIdTask(private val activity: Activity) : AsyncTask<Void, Void, String>() {

    override fun doInBackground(vararg voids: Void?): String {
        // Stays null if any of the three caught Play Services or I/O errors occurs, and the null
        // check below then turns that into an early empty return.
        var adInfo: AdvertisingIdClient.Info? = null
        try {
            // Reads through ActivityTracker's current activity rather than the activity passed to
            // the constructor.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ActivityTracker.currentActivity()!!
            )
        } catch (e: GooglePlayServicesNotAvailableException) {
            e.printStackTrace()
        } catch (e: GooglePlayServicesRepairableException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Get advertising id
        val advertId = try {
            adInfo!!.id!!
        } catch (e: NullPointerException) {
            e.printStackTrace()
            // Returning early skips the preference write and both Firebase requests, so neither
            // listener runs when no ID was read.
            return ""
        }

        try {
            Log.d(SplayGameSDK.TAG, "advertId = $advertId")
            // A null SDK instance or preference helper throws here and is caught below, which also
            // skips both Firebase requests.
            SplayGameSDK.getInstance()!!.preferenceHelper!!.helperGoogleAdvertising = advertId

            FirebaseInstallations.getInstance().getId()
                .addOnCompleteListener { onInstallationIdComplete(it) }

            val firebaseTokenTask = FirebaseMessaging.getInstance().getToken()
            firebaseTokenTask
                .addOnCompleteListener { onTokenComplete(activity, it) }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        return advertId
    }

    override fun onPostExecute(adsId: String) {}

    companion object {
        fun onInstallationIdComplete(task: Task<String>) {
            if (task.isSuccessful) {
                Log.d("Splay", "Installation ID: ${task.result}")
                SplayGameSDK.getInstance()!!.preferenceHelper!!.instanceId = task.result.toString()

            } else {
                // A failed lookup overwrites any earlier stored installation ID with an empty
                // string.
                SplayGameSDK.getInstance()!!.preferenceHelper!!.instanceId = ""
            }
        }

        fun onTokenComplete(activity: Activity, task: Task<String>) {
            if (!task.isSuccessful) {
                task.exception
                return
            }

            // Get new Instance ID token
            val token = task.result
            Log.d("Splay", "Current token = $token")

            // Đọc token đã lưu
            val cachedToken = PreferenceHelperFactory.getInstance(activity)?.tokenFirebase

            // Chỉ lưu khi token thay đổi
            if (token != null && token != cachedToken) {
                PreferenceHelperFactory.getInstance(activity)?.tokenFirebase = (token)
            }
        }
    }
}
