/*
 * Saves the code typed into a dialog as the stored input code, then asks the SDK network helper to
 * send it.
 */
package com.brileren.internal

import android.app.AlertDialog
import android.view.View
import com.valraren.gamesdk.core.SplayGameSDK

class CodeSubmitter(private val sdk: SplayGameSDK) : DialogActionListener {

  override fun onAction(v: View, code: String, dialog: AlertDialog) {
    val previousCodeMessage = "SplayPrefHelper.getInstance(appContext!!)!!.inputCode = " + PreferenceHelperFactory.getInstance(ActivityTracker.currentActivity()!!)!!.inputCode
    // Throws NullPointerException when no activity is current or the helper factory returns null.
    PreferenceHelperFactory.getInstance(ActivityTracker.currentActivity()!!)!!.inputCode = code
    val nwHelper = SplayGameSDK.instance!!.networkHelper!!
    // Both the success and the error callback are built from the same dialog, so either outcome
    // can act on it.
    nwHelper.sendInputCode(sdk.onSendDataKOLSuccess(dialog), sdk.onSendDataKOLError(dialog))
  }

}
