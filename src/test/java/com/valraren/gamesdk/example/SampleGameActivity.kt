/*
 * Inits the SDK, subscribes to its local broadcasts and asks for the login form, all in onCreate
 * and in that order, so the receiver is in place before anything the login form leads to is
 * broadcast. The SDK starts its screens for a result, and onActivityResult passes each result back
 * to SplayGameSDK.handleActivityResult, which is how a finished login screen reaches the SDK.
 * onDestroy drops the receiver again. Everything received is printed with the "[game]" prefix.
 */
package com.valraren.gamesdk.example

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.valraren.gamesdk.core.SplayGameSDK
import com.valraren.gamesdk.core.SplayReceiver
import com.valraren.gamesdk.models.SplaySession
import com.valraren.gamesdk.models.SplayTransResult

/**
 * A game's part: init the SDK, listen to its broadcasts with a SplayReceiver, ask for the login
 * form, and hand the SDK the results of the screens it starts. Prints what it receives.
 */
class SampleGameActivity : FragmentActivity() {

    /**
     * Each callback only prints what it got; the session and result are nullable, so a missing one
     * prints its fields as "null".
     */
    private val receiver = object : SplayReceiver() {
        override fun onLoginSuccess(session: SplaySession?) =
            say("broadcast login.success: ${session?.userName} (user_id ${session?.userId}, access_token ${session?.accessToken})")
        override fun onLoginError(error: String?) = say("broadcast login.error: $error")
        override fun onLoginCancel() = say("broadcast login.cancel")
        override fun onLogoutSuccess() = say("broadcast logout.success")
        override fun onLogoutError(error: String?) = say("broadcast logout.error: $error")
        override fun onPurchaseFinished(error: String?, result: SplayTransResult?) = say("broadcast purchase.finished: $error ${result?.status}")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SplayGameSDK.init(this, "sample-app", "sample-device")
        val filter = IntentFilter()
        // Each short name gets the "com.brileren." prefix, so the filter matches actions such as
        // "com.brileren.login.success"; the receiver hears only these six actions.
        listOf("login.success", "login.error", "login.cancel", "logout.success", "logout.error", "purchase.finished")
            .forEach { filter.addAction("com.brileren.$it") }
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)
        // The !! throws if init did not leave an instance behind.
        SplayGameSDK.getInstance()!!.showLoginForm()
    }

    @Deprecated("the SDK starts its screens with startActivityForResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK prints as such; every other code, RESULT_FIRST_USER included, prints as
        // RESULT_CANCELED.
        say("result of request $requestCode: ${if (resultCode == RESULT_OK) "RESULT_OK" else "RESULT_CANCELED"}")
        SplayGameSDK.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in onCreate, so no
        // broadcast reaches the receiver of a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }

    companion object {
        /**
         * Shared with SampleGameExample through its import, so both the test's lines and the
         * activity's lines carry "[game]".
         */
        fun say(line: String) = println("[game] $line")
    }
}
