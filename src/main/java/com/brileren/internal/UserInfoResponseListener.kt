/*
 * Handles the JSON reply to a user-info request. It logs the raw reply and closes the sdk's
 * dialog. It then broadcasts a login success with the session, opens the sdk dialog with the
 * session, or records an analytics error. Exceptions raised while reading the reply are caught,
 * sent to analytics and printed.
 */
package com.brileren.internal

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.volley.Response
import com.valraren.gamesdk.core.SplayGameSDK
import com.valraren.gamesdk.models.SplaySession
import org.json.JSONObject

class UserInfoResponseListener(val sdk: SplayGameSDK, val session: SplaySession) : Response.Listener<JSONObject> {

    override fun onResponse(response: JSONObject) {
        // This call runs outside the try, so a null logger throws out of onResponse.
        sdk.logger!!.log(response.toString())
        sdk.closeDialog()
        try {
            // Missing fields read as false and 0, so a reply with no status takes the error
            // branch.
            val status = response.optBoolean("status")
            val errorCode = response.optInt("error_code")
            if (status && errorCode == 0) {
                Analytics.logEvent("api_user_info", "success", "success", 0L)
                // A missing data object makes the next line throw, and the catch below logs it.
                val userInfo = response.optJSONObject("data")
                val mobile = userInfo.optString("mobile")
                val email = userInfo.optString("email")
                val facebook_email = userInfo.optString("facebook_email")
                val google_email = userInfo.optString("google_email")
                // Missing strings read as empty; success needs a mobile number plus at least one
                // of the three emails.
                if (!TextUtils.isEmpty(mobile) && (!TextUtils.isEmpty(email) || !TextUtils.isEmpty(facebook_email) || !TextUtils.isEmpty(google_email))) {
                    //user da dang nhap. Send login success broadcast.
                    val intent = Intent("com.brileren.login.success")
                    val data = Bundle()
                    // The session is broadcast with its email set to empty.
                    session.email = ""
                    data.putParcelable("com.valraren.gamesdk.user", session)
                    intent.putExtras(data)
                    // A null current activity throws here, and the catch handles it.
                    LocalBroadcastManager.getInstance(SplayGameSDK.currentActivity!!).sendBroadcast(intent)
                    AppUtils.handleLoginSuccess(SplayGameSDK.currentActivity, session.userName)
                } else {
                    //can phai attach account
                    sdk.showDialog(session)
                }
            } else if (errorCode != -2) {
                // error code -2 is not reported
                val message = response.optString("message")
                Analytics.logEvent("api_user_info", "error", AppUtils.truncateTo100(message)!!, 0L)
            }
        } catch (ex: Exception) {
            // Exceptions without a message are printed only, not sent to analytics.
            if (!TextUtils.isEmpty(ex.message)) {
                Analytics.logEvent("api_user_info", "error", AppUtils.truncateTo100(ex.message)!!, 0L)
            }
            ex.printStackTrace()
        }

    }
}
