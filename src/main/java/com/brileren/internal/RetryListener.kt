/*
 * Dismisses the error dialog first, then reopens the login form through the given SplayGameSDK
 * instance.
 */
package com.brileren.internal

import android.content.DialogInterface
import com.valraren.gamesdk.core.SplayGameSDK

/**
 * Retries the login (device check) after error -48.
 */
class RetryListener(private val sdk: SplayGameSDK) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        sdk.showLoginForm()
    }
}
