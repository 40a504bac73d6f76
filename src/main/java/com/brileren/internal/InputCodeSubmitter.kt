package com.brileren.internal

import android.app.AlertDialog
import android.view.View
import com.valraren.gamesdk.core.SplayGameSDK

/**
 * Class for submitting an input code to the SplayGameSDK.
 *
 * @property gameSdk The SplayGameSDK instance to interact with.
 */
class InputCodeSubmitter(private val gameSdk: SplayGameSDK) : DialogActionListener{
    override fun onAction(v: View, code: String, dialog: AlertDialog) {
        // Logs the code stored so far, before the new one overwrites it.
        LogUtil.d(SplayGameSDK.TAG, "SplayPrefHelper.getInstance(appContext!!)!!.inputCode = " + SessionManager.getInstance(
            ActivityTracker.currentActivity()!!).inputCode
        )
        // The code is saved in the session before sendInputCode is called. That call receives only
        // the dialog's success and error listeners, not the code.
        SessionManager.getInstance(ActivityTracker.currentActivity()!!).inputCode = code
        SplayGameSDK.instance!!.networkHelper!!.sendInputCode(
            gameSdk.onSendDataKOLSuccess(dialog),
            gameSdk.onSendDataKOLError(dialog)
        )
    }
}
