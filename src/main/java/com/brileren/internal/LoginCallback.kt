/*
 * Receives the Facebook login outcome and, on success, asks the Graph API for the user's profile,
 * with the reply handled by FacebookUserDataCallback. Cancellation does nothing and errors are
 * only logged.
 */
package com.brileren.internal

import android.os.Bundle
import android.util.Log
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult

class LoginCallback(private val loginFragment: LockedAccountDialog) : FacebookCallback<LoginResult> {
    override fun onSuccess(loginResult: LoginResult) {
        // Handle login success
        handleLoginResult(loginResult)
    }

    override fun onCancel() {
    }

    override fun onError(error: FacebookException) {
        Log.d("SplayGameSDK", "" + error)
    }

    private fun handleLoginResult(loginResult: LoginResult) {
        val loginMethod = loginFragment.getLoginMethod()
        Log.d("FacebookLogin", "loginResult = $loginResult")
        val request = GraphRequest.newMeRequest(
            loginResult.accessToken,
            FacebookUserDataCallback(loginFragment, loginResult)
        )
        val parameters = Bundle()
        // These field names are the ones FacebookUserDataCallback reads with optString; a field
        // the reply omits reaches it as an empty string.
        parameters.putString("fields", "id,email,gender,name,token_for_business")
        request.parameters = parameters
        request.executeAsync()
    }
}
