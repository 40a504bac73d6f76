/*
 * Handles a failed user-info request without failing the login. It closes the SDK dialog and logs
 * a connection error, using the cause's message truncated to 100 characters when there is one. It
 * then broadcasts login success with the session and calls AppUtils.handleLoginSuccess.
 */
package com.brileren.internal

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.android.volley.Response
import com.android.volley.VolleyError
import com.valraren.gamesdk.core.SplayGameSDK
import com.valraren.gamesdk.models.SplaySession

class UserInfoErrorListener(val sdk: SplayGameSDK, val session: SplaySession) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError) {
        sdk.closeDialog()
        // A null cause and a cause with an empty message are logged with the same fixed label.
        if (error.cause != null) {
            if (!TextUtils.isEmpty(error.cause!!.message)) {
                Analytics.logEvent("api_user_info", "connection_error", AppUtils.truncateTo100(error.cause!!.message)!!, 0L)
            } else {
                Analytics.logEvent("api_user_info", "connection_error", "connection_error", 0L)
            }
        } else {
            Analytics.logEvent("api_user_info", "connection_error", "connection_error", 0L)
        }
        // The login still counts as successful even though the user info request failed
        val intent = Intent("com.brileren.login.success")
        val extras = Bundle()
        extras.putParcelable("com.valraren.gamesdk.user", session)
        intent.putExtras(extras)
        // The broadcast reaches only receivers registered with LocalBroadcastManager, and
        // currentActivity must be non-null here.
        LocalBroadcastManager.getInstance(SplayGameSDK.currentActivity!!).sendBroadcast(intent)
        AppUtils.handleLoginSuccess(SplayGameSDK.currentActivity, session.userName)
    }
}
