/*
 * Handles the install referrer service's answer. On OK it reads the referrer URL, the click time
 * and the install-begin time from the client held in referrerClientRef. It logs them as an
 * install_from_GG event, but only when Analytics has both an app context and a dev key. Other
 * response codes log nothing, and the connection is ended in every case.
 */
package com.brileren.internal

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse
import com.android.installreferrer.api.InstallReferrerStateListener
import com.facebook.FacebookSdk
import kotlin.jvm.internal.Ref

/**
 * referrerClientRef is read only when the callback runs, so the client can be assigned after this
 * listener is created.
 */
class InstallReferrerListener(private val referrerClientRef: Ref.ObjectRef<InstallReferrerClient?>) :
    InstallReferrerStateListener {

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        try {
            when (responseCode) {
                InstallReferrerResponse.OK -> {
                    val referrerClient = referrerClientRef.element
                        ?: throw UninitializedPropertyAccessException("lateinit property referrerClient has not been initialized")
                    val response = referrerClient.installReferrer
                    val referrerUrl = response.installReferrer
                    val referrerClickTime = response.referrerClickTimestampSeconds
                    val appInstallTime = response.installBeginTimestampSeconds

                    val eventValues = HashMap<String, Any>()
                    eventValues["referrerUrl"] = referrerUrl
                    eventValues["referrerClickTime"] = referrerClickTime
                    eventValues["appInstallTime"] = appInstallTime

                    // Only reported once the analytics logger has been set up
                    if (Analytics.appContext != null && Analytics.devKey != null) {
                        Analytics.appsFlyer!!.logEvent(FacebookSdk.getApplicationContext(), "install_from_GG", eventValues)
                    }
                }
            }
        } finally {
            // Every answer, not only OK, ends the connection to the referrer service.
            referrerClientRef.element?.endConnection()
        }
    }

    override fun onInstallReferrerServiceDisconnected() {
    }
}
