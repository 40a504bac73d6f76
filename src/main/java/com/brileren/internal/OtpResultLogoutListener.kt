package com.brileren.internal

import android.app.Activity
import android.view.View
import com.valraren.gamesdk.core.SplayGameSDK

internal class OtpResultLogoutListener(private val fragment: ForgotPasswordOtpFragment) :
    ViewClickHandler {
    /**
     * The host finishes with RESULT_OK before logout runs. Any exception is swallowed.
     */
    override fun onClick(v: View) {
        try {
            fragment.requireActivity().setResult(Activity.RESULT_OK)
            fragment.requireActivity().finish()
            SplayGameSDK.getInstance()!!.logout(true)
        } catch (e: Exception) {
        }
    }
}
