/*
 * Dialog button handler that dismisses the dialog and then calls the SDK's logout with true.
 */
package com.brileren.internal

import android.content.DialogInterface
import com.valraren.gamesdk.core.SplayGameSDK

class LogoutClickListener(private val sdk: SplayGameSDK) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        sdk.logout(true)
    }
}
