/*
 * Handles the two buttons of the guest account dialog for an existing guest session. Both log an
 * analytics click and broadcast the session locally under the login success action. The cancel
 * path also runs AppUtils.handleLoginSuccess, while the ok path first opens AuthenActivity in
 * fast-login mode. Clicks on any other view do nothing.
 */
package com.brileren.internal

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.valraren.gamesdk.AuthenActivity
import com.valraren.gamesdk.core.SplayGameSDK
import com.valraren.gamesdk.models.SplaySession
import com.valraren.splay.R

class GuestLoginClickListener(val session: SplaySession) :
    ViewClickHandler {
    override fun onClick(view: View) {
        when (view.id) {
            // Logged as "cancel", yet the session is still broadcast as a successful login.
            R.id.btn_guest_login -> {
                Analytics.logEvent(
                    "guest_account_dialog",
                    "click",
                    "cancel",
                    0
                )
                val sessionIntent = Intent("com.brileren.login.success")
                val bundle = Bundle()
                bundle.putParcelable("com.valraren.gamesdk.user", session)
                sessionIntent.putExtras(bundle)
                val sdkActivity =
                    SplayGameSDK.currentActivity!!
                // LocalBroadcastManager delivers only to receivers registered with it in this
                // process.
                val broadcastManager = LocalBroadcastManager.getInstance(sdkActivity)
                broadcastManager.sendBroadcast(sessionIntent)
                AppUtils.handleLoginSuccess(SplayGameSDK.currentActivity, session.userName)
            }
            R.id.btn_ok -> {
                Analytics.logEvent(
                    "guest_account_dialog",
                    "click",
                    "ok",
                    0
                )
                val splayActivity =
                    SplayGameSDK.currentActivity!!
                val createIntent = Intent(
                    splayActivity,
                    AuthenActivity::class.java
                )
                val arg = Bundle()
                // AuthenActivity is started before the broadcast, and currentActivity!! throws if
                // no SDK activity is set.
                arg.putBoolean("com.valraren.gamesdk.create.fast_login", true)
                createIntent.putExtras(arg)
                val activity =
                    SplayGameSDK.currentActivity!!
                activity.startActivity(createIntent)
                val sessionIntent = Intent("com.brileren.login.success")
                val bundle = Bundle()
                bundle.putParcelable("com.valraren.gamesdk.user", session)
                sessionIntent.putExtras(bundle)
                val sdkActivity =
                    SplayGameSDK.currentActivity!!
                val broadcastManager = LocalBroadcastManager.getInstance(sdkActivity)
                // No handleLoginSuccess call follows on this path.
                broadcastManager.sendBroadcast(sessionIntent)
            }
        }
    }
}
