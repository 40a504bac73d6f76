/*
 * On a dialog click, turns analytics off through AnalyticsHolder, dismisses the dialog, then calls
 * the SDK's logout(false).
 */
package com.brileren.internal

import android.content.DialogInterface
import com.valraren.gamesdk.core.SplayGameSDK

class LogoutDialogListener : DialogInterface.OnClickListener {

  override fun onClick(dialog: DialogInterface, which: Int) {
    AnalyticsHolder.setEnabled(false)
    dialog.dismiss()
    SplayGameSDK.getInstance()!!.logout(false)
  }
}
