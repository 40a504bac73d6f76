/*
 * Sends the user on from a login or device-check reply. If the app is older than the configured
 * minimum, it shows an update prompt. On success it saves the session, fetches purchases, and then
 * sends a login-success broadcast or shows a guest-account dialog. Error codes lead to a retry
 * dialog, a logout dialog or the authentication screen. Each UI step runs on the activity that
 * ActivityTracker reports as current. Any exception thrown on the way is caught, logged to
 * analytics and printed, so nothing escapes onResponse.
 */
package com.brileren.internal

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.volley.Response
import com.valraren.gamesdk.AuthenActivity
import com.valraren.gamesdk.core.SplayGameSDK
import com.valraren.splay.R
import org.json.JSONObject

class LoginResponseListener(private val sdk: SplayGameSDK) : Response.Listener<JSONObject> {

    override fun onResponse(response: JSONObject) {
        handleLoginResponse(response)
    }

    fun handleLoginResponse(response: JSONObject) {
        // The raw reply is logged and the SDK's dialog is closed before any branching, so both
        // happen on every path.
        sdk.logger!!.log(response.toString())
        sdk.closeDialog()

        try {
            // optBoolean gives false and optInt gives 0 when a key is missing. A reply without
            // status therefore falls into the error branch, while one without error_code counts as
            // code 0.
            val statusTest = response.optBoolean("status")
            val errCode = response.optInt("error_code")

            // Check for latest version
            if (sdk.configuration!!.minVersionAndroid > AppUtils.getAppVersionCode(ActivityTracker.currentActivity()!!)) {
                // If the configured minimum is above the installed version code (say 12 against
                // 10), only the update dialog is shown, and the session is neither saved nor
                // cleared.
                DialogHelper.showDialog(ActivityTracker.currentActivity()!!,
                        ActivityTracker.currentActivity()!!.resources.getString(R.string.title_register_err),
                        ActivityTracker.currentActivity()!!.resources.getString(R.string.message_error_update),
                        ConfirmListener())
            }

            else if (statusTest && errCode == 0) {
                Analytics.logEvent("api_check_device", "success", "success")

                val session = SessionParser.parseSession(response)!!
                if (session != null) {
                    sdk.preferenceHelper!!.saveSession(session)
                    sdk.networkHelper!!.requestPurchases(SplayGameSDK.TAG, sdk.preferenceHelper!!.accessToken, sdk.onGetPurchaseSuccess(), sdk.onGetPurchaseError())

                    // Account is FullAccount. Continue to LoginSuccess state
                    if (session.accountType == 0) {

                        //Send broadcast login success
                        val broadcastIntent = Intent("com.brileren.login.success")
                        val bundle = Bundle()
                        // The email is blanked on the session object after saveSession has been
                        // called with it and before it goes into the broadcast bundle.
                        session.email = ""
                        bundle.putParcelable("com.valraren.gamesdk.user", session)
                        broadcastIntent.putExtras(bundle)

                        LocalBroadcastManager.getInstance(ActivityTracker.currentActivity()!!).sendBroadcast(broadcastIntent)
                        AppUtils.handleLoginSuccess(ActivityTracker.currentActivity(), session.userName)

                    } else {
                        //Show guest account dialog
                        Analytics.logEvent("guest_account_dialog", "click", "show")
                        // Any accountType other than 0 gets the guest dialog, whose click handler
                        // holds this session.
                        DialogHelper.showGuestAccountDialog(ActivityTracker.currentActivity(), GuestLoginClickListener(session))
                    }

                }
            }

            // Unnormal Status. Need to verify with more details
            else {
                // Code -48 clears the stored session and shows the server's message with no title,
                // with RetryListener on the button.
                if (errCode == -48) {
                    Analytics.logEvent("api_check_device", "error", "error: -48")
                    sdk.preferenceHelper!!.clearSession()
                    DialogHelper.showDialog(ActivityTracker.currentActivity(), null, response.optString("message"), RetryListener(sdk))

                } else if (errCode == 234) {
                    Analytics.logEvent("api_check_device", "error", "error: 234")
                    sdk.preferenceHelper!!.clearSession()
                    // Code 234 also clears the session and then only offers a logout, through
                    // LogoutClickListener.
                    DialogHelper.showDialog(ActivityTracker.currentActivity()!!,
                                    ActivityTracker.currentActivity()!!.resources.getString(R.string.title_register_err),
                                    response.optString("message"),
                                    LogoutClickListener(sdk))

                } else {
                    // Go to create/login account for other error code
                    Analytics.logEvent("api_check_device", "error", "error: ${errCode}")
                    sdk.preferenceHelper!!.clearSession()

                    // Any other case, including status false with code 0, clears the session and
                    // opens AuthenActivity with the configured login methods.
                    val intent = Intent(ActivityTracker.currentActivity(), AuthenActivity::class.java)
                    val bundle = Bundle()
                    bundle.putStringArrayList("com.valraren.gamesdk.login.methods", sdk.configuration!!.loginMethods as ArrayList<String?>)
                    intent.putExtras(bundle)
                    // CLEAR_TOP with SINGLE_TOP reuses an AuthenActivity already in the task
                    // instead of stacking a new one, and its result comes back under request code
                    // 10024.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    ActivityTracker.currentActivity()!!.startActivityForResult(intent, 10024)
                }
            }
        } catch (e: Exception) {
            if (!TextUtils.isEmpty(e.message)){
                // The message is cut by truncateTo100 before it is logged; a null or empty message
                // is only printed.
                Analytics.logEvent("api_check_device", "error", AppUtils.truncateTo100("" + e.message)!!)
            }
            e.printStackTrace()
        }
    }
}
