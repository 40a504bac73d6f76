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
            ActivityTracker.getCurrentActivity()!!)!!.getInputCode()
        )
        // The code is saved in the session before sendKolCode is called. That call receives only
        // the dialog's success and error listeners, not the code.
        SessionManager.getInstance(ActivityTracker.getCurrentActivity()!!)!!.setInputCode(code)
        SplayGameSDK.instance!!.getNwHelper()!!.sendKolCode(
            gameSdk.kolSuccessListener(dialog),
            gameSdk.onSendDataKOLError(dialog)
        )
    }
}
