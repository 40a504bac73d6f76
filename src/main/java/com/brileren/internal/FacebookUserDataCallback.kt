/*
 * Handles the Graph API reply for the signed-in Facebook user and passes the profile fields, with
 * the login access token, to the host dialog's network helper for a Facebook login call. The
 * profile comes from the callback's user object or, failing that, from the response JSON. A Graph
 * error is only logged and does not stop the flow. The login call is made only when the network is
 * up and some profile data exists; otherwise a network-error toast is shown. Any exception thrown
 * along the way is logged and swallowed.
 */
package com.brileren.internal

import android.util.Log
import android.widget.Toast
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginResult
import com.valraren.splay.R
import org.json.JSONException
import org.json.JSONObject

class FacebookUserDataCallback(
    private val loginFragment: LockedAccountDialog,
    private val loginResult: LoginResult
) : GraphRequest.GraphJSONObjectCallback {

    override fun onCompleted(user: JSONObject?, response: GraphResponse?) {
        try {
            // Ưu tiên user param; nếu null thì lấy trong response.jsonObject
            val userData = user ?: response?.jsonObject

            Log.d(
                "FacebookLogin",
                "user = $user, response = $response, userData = $userData"
            )

            response?.error?.let { facebookError ->
                Log.e(
                    "FacebookLogin",
                    "GraphRequest error: ${facebookError.errorMessage}, code: ${facebookError.errorCode}"
                )
            }

            val mFirebaseAnalytics = AnalyticsHolder.analytics

            // Kiểm tra mạng
            if (AppUtils.isNetworkConnected(loginFragment.hostContext) && userData != null) {


                // optString gives an empty string for a missing field, so an account without an
                // email or gender still goes through with those values empty.
                loginFragment.networkHelper
                    .loginWithFacebook(
                        loginFragment.getLoginMethod(),
                        userData.optString("id"),
                        userData.optString("email"),
                        userData.optString("name"),
                        userData.optString("name"), // displayName = name
                        userData.optString("gender"),
                        userData.optString("token_for_business"),
                        loginResult.accessToken.token,
                        LockedAccountDialog.getLanguage(loginFragment),
                        LockedAccountDialog.getCountry(loginFragment),
                        loginFragment.createLoginListener(),
                        loginFragment.createErrorListener(
                            "api_login_facebook",
                            loginFragment.getString(R.string.maintain_error_message)
                        )
                    )
            } else {
                // Both causes end in the same network-error toast, and this log line records the
                // connectivity state so the two can be told apart.
                Log.d(
                    "FacebookLogin",
                    "Login Facebook failed: userData is null, network=${
                        AppUtils.isNetworkConnected(

                            loginFragment.hostContext
                        )
                    }"
                )
                Toast.makeText(
                    loginFragment.hostContext,
                    loginFragment.getString(R.string.network_error_message),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (e: IllegalStateException) {
            Log.e("FacebookLogin", "registerCallback#Exception = ${e.message}")
        } catch (e: JSONException) {
            Log.e("FacebookLogin", "registerCallback#Exception = ${e.message}")
        } catch (e: Exception) {
            // The general Exception catch also covers errors from the network helper call, so no
            // exception leaves this callback.
            Log.e("FacebookLogin", "registerCallback#Exception = ${e.message}")
        }
    }
}
