package com.brileren.internal

import android.app.Activity
import android.view.View
import com.valraren.gamesdk.core.SplayGameSDK

internal class LogoutClickListener4(private val mActivity: ForgotPasswordOtpFragment) :
    ViewClickHandler {
    /**
     * The host finishes with RESULT_OK before logout runs. Any exception is swallowed after
     * logTag.
     */
    override fun onClick(v: View) {
        try {
            mActivity.requireActivity().setResult(Activity.RESULT_OK)
            mActivity.requireActivity().finish()
            SplayGameSDK.getInstance()!!.logout(true)
        } catch (e: Exception) {
            mActivity.logTag
            val message = "#onResetPassByEmailSuccess#Exception: " + e.message
        }
    }
}
