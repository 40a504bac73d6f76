package com.brileren.internal

import android.content.DialogInterface
import com.valraren.gamesdk.core.SplayGameSDK

/**
 * Dialog listener to logout a current session
 */
class LogoutClickListener2(val sdk: SplayGameSDK) : DialogInterface.OnClickListener {

    /**
     * Dismisses the dialog, then logs out, whichever button was pressed.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        sdk.logout(true)
    }
}
